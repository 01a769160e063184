/*
 * Turns a fullerene text file into a MolecularSS with one timestep holding atom positions and
 * single bonds. The text and path overloads each wrap their source in a BufferedReader and hand it
 * to the reader overload, which does all the parsing and closes the reader. Each atom line gives a
 * symbol, a 1-based id, coordinates and up to three neighbour ids. Neighbours are gathered into a
 * per-atom string so each bond is emitted once, then turned into Bond objects in ascending id
 * order.
 */
package com.prilenex.molecularssfileconverter.client.parsers.fullerene;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.prop.FileAttached;
import com.prilenex.molecularss.timestep.Bond;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;
import com.prilenex.molecularssfileconverter.client.util.AtomProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.util.TreeMap;

/**
 * Reads the fullerene file and parses the coordinates of the molecular group.
 */
public class FullereneFileParser {
	
	/**
	 * Parses the Fullerene file content and returns the molecular structure.
	 * @param fileAsString Content of the file from which the data has to be parsed.
	 * @param fileName    Name of the file.
	 * @param folderName  Name of the folder (not used).
	 * @return            MolecularSS object.
	 * @throws Exception  Exception will be thrown when error occurs while parsing the data from the file.
	 */
	public Object parseFile ( String fileAsString, String fileName, String folderName ) throws Exception {
		BufferedReader br = null;
		// The bytes kept on the attached property are the text encoded with the platform default
		// charset.
		br = new BufferedReader(new StringReader(fileAsString));
		return this.parseFile( br, fileAsString.getBytes(), fileName, folderName );
	}

	public Object parseFile ( String fileName ) throws Exception {
		BufferedReader br = null;
		br = new BufferedReader(new FileReader(fileName));
		// Reading straight from disk gives no raw bytes or folder, so both are passed as null.
		return this.parseFile( br, null, fileName, null );
	}

	public Object parseFile ( BufferedReader br, byte[] fileAsBytes,
				      String   fileName,
				      String   folderName ) throws Exception {
		try {
			MolecularSS mG = new MolecularSS();
			FileAttached fa = new FileAttached();
			fa.fileAsBytes = fileAsBytes;
			fa.fileName = fileName;
			fa.fileType = "fullerene";
			Timestep t = new Timestep();
			// The first line must be the atom count; a missing or non-numeric line fails here and
			// is rewrapped by the outer catch. A count of zero or less yields an empty timestep.
			int numAtoms = Integer.parseInt(br.readLine().trim());
			Atom a;
			Point3D p;
			Bond b;
			TreeMap<Integer,String> idToSet = new TreeMap<Integer,String>();

			if ( numAtoms > 0 ) {
				String line;
				String atDat[];
				int atomId;
				int atomTypeId;
				int order1;
				int order2;
				int order3;
				StringBuffer order;
				for ( int i = 0; i < numAtoms; i++ ) {
					line = br.readLine().trim();
					// Whitespace-separated columns: symbol, id, x, y, z, an unread fifth column,
					// then neighbour ids in columns six to eight.
					atDat = line.split("\\s+");
					a = new Atom();
					a.atomicNumber = AtomProperties.getAtomicNumber(  atDat[0].trim() );
					// Atoms are appended in line order and bonds later look them up by id minus
					// one, so ids are expected to run 1, 2, 3 in file order.
					mG.vAtom.add( a );

					try {
						p = new Point3D();
						p.x = Float.parseFloat( atDat[2].trim() );
						p.y = Float.parseFloat( atDat[3].trim() );
						p.z = Float.parseFloat( atDat[4].trim() );
						t.hmAtomPosition.put( a, p );
					} catch ( NumberFormatException npe ) {
						throw new Exception ("FullereneFileParser - Error while reading atom coordinates", npe);
					}

					try {
						atomId = Integer.parseInt( atDat[1].trim() );
						// Absent neighbour columns become -1 so the checks below skip them.
						order1 = atDat.length > 6 ? Integer.parseInt( atDat[6].trim() ) : -1;
						order2 = atDat.length > 7 ? Integer.parseInt( atDat[7].trim() ) : -1;
						order3 = atDat.length > 8 ? Integer.parseInt( atDat[8].trim() ) : -1;
					} catch ( NumberFormatException npe ) {
						throw new Exception ("FullereneFileParser - Error while reading atom coordinates", npe);
					}
					// Record each bond only once: skip neighbours that already list this atom
					order = new StringBuffer();
					// Stored values wrap every id in its own commas, e.g. ",2,,5,", so searching
					// for ",2," cannot match 12. If atom 1 stored ",2,", atom 2 listing neighbour
					// 1 finds ",2," there and does not add 1 again.
					String idToSetResult;
					if ( order1 >= 0 ) {
						idToSetResult = idToSet.get(order1);
						if( idToSetResult != null ) {
						    if( idToSetResult.contains( "," + atomId + ",") == false ) {
							order.append( "," );
							order.append( order1 );
							order.append( "," );
						    }
						} else {
						  order.append( "," );
						    order.append( order1 );
						    order.append( "," );
						}
					}

					if ( order2 >= 0 ) {
						idToSetResult = idToSet.get(order2);
						if ( idToSetResult != null ) {
						    if ( idToSetResult.contains( "," + atomId + ",") == false) {
						 	order.append( "," );
							order.append( order2 );
							order.append( "," );
						    }
						} else {
						    order.append( "," );
						    order.append( order2 );
						    order.append( "," );
						}

					}

					if ( order3 >= 0 ) {
						idToSetResult = idToSet.get(order3);
						if( idToSetResult != null ) {
						    if( idToSetResult.contains( "," + atomId + ",") == false ) {
							order.append( "," );
							order.append( order3 );
							order.append( "," );
						    }
						} else {
						    order.append( "," );
						    order.append( order3 );
						    order.append( "," );
						}

					}
					// Atoms whose bonds were all already recorded by a neighbour get no entry.
					if ( !order.toString().equals("") )
						idToSet.put( atomId, order.toString());
				}

				// TreeMap keys come out ascending, so bonds are added by increasing first-atom id.
				Object keys[] = idToSet.keySet().toArray();
				for ( int i=0; i<keys.length; i++ ) {
					atomId = (Integer)keys[i];
					// Splitting ",2,,5," yields empty pieces between adjacent commas, which are
					// skipped below.
					String list[] = idToSet.get( atomId ).split(",");
					for ( int j=0; j<list.length; j++ ) {
						if ( !list[j].equals("") ) {
							atomTypeId = Integer.parseInt( list[j] );
							b = new Bond();
							b.atom1 = mG.vAtom.get( atomId - 1 ) ;
							b.atom2 = mG.vAtom.get( atomTypeId - 1 );
							b.bondType = 1;
							t.vBond.add( b );
						}
					}
				}
			}
			mG.vTimestep.add( t );
			mG.vProperty.add( fa );
			return mG;
		} catch ( Exception e ) {
			// Every failure inside, including the coordinate errors above, reaches the caller
			// wrapped once more.
			throw new Exception ("FullereneFileParser - Error while reading general structure", e);
		} finally {
			try {
				// Runs whether parsing succeeded or failed, releasing the underlying reader.
				br.close();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses a fixed local file and discards the result; only failures are printed.
	 */
	public static void main( String[] argv )
	{
		FullereneFileParser nglParser = new FullereneFileParser();
		String fileName = "C:\\Alex\\data\\fullerene\\Fullerene1.txt";
		try {
			nglParser.parseFile( fileName );
			System.out.println();

		} catch ( Exception e ) {
			e.printStackTrace();
		}

	}
 
}
