/*
 * Reads a Gaussian input file in Cartesian coordinate form into a MolecularSS with a single
 * Timestep. Parsing follows a fixed order: it skips ahead to the first line starting with "#",
 * gathers the route section up to a blank line, skips the title block, reads the charge and
 * multiplicity line, then the atom lines, then the connectivity lines. Route, charge and
 * multiplicity text goes into an info buffer that is added as a property. Atoms go into vAtom and
 * the timestep's position map, and bonds go into the timestep's bond vector.
 */
package com.prilenex.molecularssfileconverter.client.parsers.gaussian;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.timestep.Bond;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;
import com.prilenex.molecularssfileconverter.client.util.AtomProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class GaussianInputParser {
  
	public final static String SPACE_DELIM = "\\s+";
	public final static String COMMA_DELIM = ",";
	public final static String COMMENT_CH = "!";
	
	
	
	/**
	 * Opens the file at filePath and hands the reader to the overload below, which does not use
	 * fileAsString or fileName.
	 */
	public Object parseFile ( String filePath, String fileAsString, String fileName ) throws Exception {

		BufferedReader br;
		
		File f = new File( filePath );
		br = new BufferedReader(new FileReader( f ));

		return this.parseFile( br, fileAsString, fileName );
	}
	
	public Object parseFile ( BufferedReader br, String fileAsString, String fileName ) throws Exception {
		
		try{
			
			MolecularSS molecularSS = new MolecularSS();
			StringBuffer info = new StringBuffer();
		   
			// Insert the information about the parse process at the start
			info.append("Molecular group derived from Gaussian Input File.\n");
			// Marks the spot just after the header line, so the warning added at the end appears
			// before the route and charge lines.
			int index = info.length();
	
			Timestep timestep = new Timestep();
			molecularSS.vTimestep.add(timestep);
	
			String line =  br.readLine() ;
	
			// Check the Route section
			while( line != null ){
				// Lines before the first "#" are ignored. If no such line exists, line ends up
				// null, every later section is skipped, and only the warning check runs.
				if( line.trim().startsWith("#") ){
					StringBuffer routeSection = new StringBuffer() ;
					routeSection.append(line.trim() );
					line = br.readLine() ;
					// Route continuation lines are appended with no separator until the first
					// blank or whitespace-only line.
					while( line != null && !line.trim().equals("") ){
					   	routeSection.append(line) ;
					    line = br.readLine() ;
					}
					if( !routeSection.toString().equals("") ){
						info.append("Route Section: " + routeSection.toString());
						info.append("\n");
					}
					break;
				} else {
					line =  br.readLine() ;
				}
			}
			
			// The title block runs until the next line that is exactly empty. A line holding only
			// spaces counts as title text here.
			if( line != null && line.trim().equals("") ) { // skip the title section up to the next blank line
				line =  br.readLine();
				while( line != null && !line.equals("") ){
					line =  br.readLine() ;
				}
			
				line = br.readLine() ; // charge and multiplicity line
			
				// Works for only Cartisian Co-ordinate format, if the structure is z-matrix then it is not parsable
			
				//charge multiplicity/////
				String atomData[] ;
				
				// Splits on commas if the line has any, otherwise on whitespace, so "0 1" gives
				// charge 0 and multiplicity 1.
				atomData = line.split(line.contains(COMMA_DELIM)?COMMA_DELIM:SPACE_DELIM);
				
				// If there is only one token, reading atomData[1] throws and the exception is
				// swallowed, so the charge is kept and no multiplicity is recorded.
				try{
					if( atomData.length > 0 ){
						if( atomData[0]!= null && !atomData[0].equals("") ){
							info.append("Charge: " + atomData[0].trim());
							info.append("\n");
						}
						if( atomData[1]!= null && !atomData[1].equals("") ){
							info.append("Multiplicity: " + atomData[1].trim());
							info.append("\n");
						}
					}
				} catch(Exception e){
					//Do nothing
				}
				
				//charge multiplicity/////
				
				
				line = br.readLine();
			
				molecularSS.vAtom = new Vector<Atom>();
				molecularSS.vTimestep.lastElement().hmAtomPosition = new HashMap<Atom, Point3D>();
				while ( line != null && !line.equals("")) {
					line = line.trim();
					atomData = line.split(line.contains(COMMA_DELIM)?COMMA_DELIM:SPACE_DELIM);
					// An atom line needs exactly four tokens, for example "C 0.0 1.2 -0.5". Other
					// lines are passed over, and lines with bad numbers are skipped after printing
					// the trace.
					if( atomData.length == 4 ){
						Atom atom = new Atom();
						String atomSymbol = atomData[0].trim();
						try {
							
							Point3D point3D = new Point3D();
							point3D.x = Float.parseFloat(atomData[1].trim());
							point3D.y = Float.parseFloat(atomData[2].trim());
							point3D.z = Float.parseFloat(atomData[3].trim());
						
							atom.atomicNumber = AtomProperties.getAtomicNumber(atomSymbol);
							timestep.hmAtomPosition.put(atom, point3D);
							
							// The order of vAtom sets the 1-based atom numbers that the
							// connectivity lines refer to.
							molecularSS.vAtom.add( atom );
										
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					
					line = br.readLine();
				}
				
				line = br.readLine();
				
				timestep.vBond = new Vector<Bond>();
				// Bonds are read only if at least one atom was parsed.
				while ( line != null && !molecularSS.vAtom.isEmpty() && !line.equals("")) {
					line = line.trim();
					atomData = line.split(line.contains(COMMA_DELIM)?COMMA_DELIM:SPACE_DELIM);
					// A connectivity line is an atom number followed by pairs of partner and
					// order. For "1 2 1.0 3 2.0", ct takes the values 3 and 5 and yields the bond
					// 1-2 of order 1 and the bond 1-3 of order 2. A lone "4" is skipped.
					if( atomData.length > 2 && atomData.length%2 == 1 ) {
						int firstCentralAtom;
						try {	
							
							firstCentralAtom = Integer.parseInt( atomData[0].trim() );
							int ct = 3;
							while( ct <= atomData.length ){
								
								int secondCentralAtom = Integer.parseInt( atomData[ct-2].trim());
								String strOrder = atomData[ct-1].trim();
								int order = getBondOrder( strOrder );
								Bond bond = new Bond();
								bond.atom1 = molecularSS.vAtom.get(firstCentralAtom - 1);
								bond.atom2 = molecularSS.vAtom.get(secondCentralAtom - 1);
								bond.bondType = order;
								timestep.vBond.add(bond);
								ct+=2;
							}
						} catch (NumberFormatException e2) {
							e2.printStackTrace();
						}
					}
					line = br.readLine();
				}
			}
			if( molecularSS.vAtom.isEmpty() ) {
				// The warning goes in at the saved index, right after the header line.
				info.insert(index, "WARNING: Could not parse the Gaussian Input file. Currently, only parsing of Cartesian Coordinate format is supported.");
			}
			molecularSS.vProperty.add(info);
			
			return molecularSS;
	
		} catch (IOException e) {
			throw new Exception("Gaussian Input Parser - Error while parsing Gaussian Input File", e);
		}
	}

	
	/**
	 * Matches exact strings only, so "1.5" gives 4, while "1.50" or any other text gives 0.
	 */
	public int getBondOrder( String orderString ) {
		if ( "1.0".equals(orderString) || "1".equals(orderString) ) 
			return 1;
		else if ( "2.0".equals(orderString) || "2".equals(orderString) )
			return 2;				
		else if ( "3.0".equals(orderString) || "3".equals(orderString) )
			return 3;
		else if ( "1.5".equals(orderString) )
			return 4;
		return 0;
	}

	/**
	 * Parses one fixed file and prints two marker lines. The parsed result is not used.
	 */
	public static void main(String[] args) {
		try {

			GaussianInputParser hammonParser = new GaussianInputParser();
			MolecularSS molecularSS = (MolecularSS)hammonParser.parseFile( "N:\\1111111\\c2809690m3b6.inp", "c2809690m3b6", "c2809690m3b6" );
			System.out.println("************* FRom molecule ***************");
			System.out.println("************* End molecule ***************");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
