/*
 * Parses TRIPOS MOL2 text, which may hold several molecules, into MolecularSS objects. The file is
 * scanned line by line. A MOLECULE header closes the previous molecule and starts new state, and
 * the ATOM and BOND sections that follow fill that state's atoms, positions, optional charges and
 * bonds. The current molSS, timestep, description buffer and Identification are shared across loop
 * iterations and stay in use until the next MOLECULE header or the end of input. Bonds refer to
 * atoms by their position in the current atom list, so an ATOM section must come before its BOND
 * section.
 */
package com.prilenex.molecularssfileconverter.client.parsers.mol;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.prop.Identification;
import com.prilenex.molecularss.timestep.Bond;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;
import com.prilenex.molecularss.timestep.prop.electronicstructure.atomiccharges.AtomicCharges;
import com.prilenex.molecularssfileconverter.client.util.AtomProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * MOL2 file parser.
 * 
 * <pre>
 * Only the MOLECULE, ATOM and BOND sections are parsed.
 * 
 * Each MOLECULE section starts a new molecule; a single molecule is returned
 * directly, several are returned as a Vector.
 * 
 * Atomic charges are optional: they are taken from the last column of an
 * atom line when present and non-zero.
 * </pre>
 */

public class Mol2Parser {
	/**
	 * Section tags are matched with startsWith after each line is trimmed, so indentation before a
	 * tag is accepted.
	 */
	private static final String MOL2_MOLECULE_START = "@<TRIPOS>MOLECULE";
	private static final String MOL2_ATOM_START = "@<TRIPOS>ATOM";
	private static final String MOL2_BOND_START = "@<TRIPOS>BOND";

	/**
	 * The reader and the byte array are both built from the same text. The bytes, name and
	 * extension arguments are not read by parseMol2File itself.
	 */
	public Object parseFile(String textToParse, String fileToSave, String outFormat) throws Exception {

		return parseMol2File(new BufferedReader(new StringReader(textToParse)), textToParse.getBytes(), fileToSave, outFormat);
	}

	public Object parseMol2File(BufferedReader br, byte[] fileBytes, String fileToSave, String fileExtension) throws Exception {
		try {
			// Finished molecules are collected here. One is added at each later MOLECULE header
			// and one more after the input ends.
			Vector<MolecularSS> molecules = new Vector<MolecularSS>();
			MolecularSS molSS;
			
			Timestep timestep = new Timestep();
			
			String line;
			StringBuffer propStrBuff;
			
			// The loop reads its next line at the end of each iteration. The section handlers
			// consume their own body lines in between, so those lines are never tested as tags.
			line = br.readLine();
			
			propStrBuff = new StringBuffer();
            
			propStrBuff.append("Molecular group derived from MOL2 file.\n");
            
			Identification idProp = null;//NULL at this point!!!

			int atomCount = 0, bondCount = 0;
            
            molSS = null;
			while (line != null) {
				
				line = line.trim();
				
				if (line.startsWith(MOL2_MOLECULE_START)) {//@<TRIPOS>MOLECULE

					if (molSS != null) {//Final steps in the end of molecule processing!!!
						molSS.vProperty.add(idProp);
						molSS.vProperty.add(propStrBuff);
						molSS.vTimestep.add(timestep);
						molecules.add(molSS);
						
					}
					
					// A new timestep, description and Identification are created for each
					// molecule, so nothing carries over from the previous one.
					molSS = new MolecularSS();
					
					timestep = new Timestep();
					
					propStrBuff = new StringBuffer();
					
					idProp = new Identification();
					
					propStrBuff.append("Molecular group derived from MOL2 file.\n");
					
					// The line after the header is taken as the molecule name and stored both as
					// the user label and in the description.
					line = br.readLine().trim();
					
					if (line != null && !line.equals("")) {
						idProp.userLabel = line;
						propStrBuff.append("Chemical Name:  " + line + "\n");
					}
					
					// The first token of the next line is the atom count and the second is the
					// bond count. For example, "12 11 1 0 0" gives 12 atoms and 11 bonds. If there
					// is no second token, the bond count is set to 0.
					line = br.readLine();
					
					StringTokenizer tk = new StringTokenizer(line);

                    try {
                        atomCount = Integer.parseInt(tk.nextToken());
					} catch (NumberFormatException e) {
						throw new Exception("Mol2Parser - Error while reading atom count from MOLECULE block",e); 
					}
                    if (tk.hasMoreTokens()) {
                        try {
                    		bondCount = Integer.parseInt(tk.nextToken());
						} catch (NumberFormatException e) {
							throw new Exception("Error while reading atom and bond counts",e);
						}
                    } else {
                        bondCount = 0;
                    }

				} else if (line.startsWith(MOL2_ATOM_START)) {//@<TRIPOS>ATOM
					
					// These collections are replaced whenever an ATOM section is seen, so a
					// repeated ATOM section in one molecule discards the atoms read before it.
					molSS.vAtom = new Vector<Atom>();
					timestep.hmAtomPosition = new HashMap<Atom, Point3D>();
					timestep.vProperty = new Vector<Object>();
					AtomicCharges atomicCharges = new AtomicCharges();

					Atom atom;
					Point3D point3D;
					// Exactly atomCount lines are read without checking for the next tag, so the
					// count in the MOLECULE block must match the number of atom lines.
					for (int i = 0; i < atomCount; i++) {
						atom = new Atom();
						point3D = new Point3D();
						line = br.readLine().trim();
						StringTokenizer tk = new StringTokenizer(line);
                        
                        // The atom line columns are id (skipped), name, x, y and z, followed by
                        // optional atom type, substructure fields and charge.
                        tk.nextToken();
                        String atName = tk.nextToken().trim();
                        String x = tk.nextToken();
                        String y = tk.nextToken();
                        String z = tk.nextToken();
                        String charge = null;
                        
                        try {
							// Consuming the atom type means a six-token line leaves nothing to
							// read as a charge. A five-token line throws here, and the exception
							// is ignored.
							tk.nextToken();
						} catch (Exception e) {
							//Do nothing. No throwing of exception.
							//It might be there is no 6th param specifying atom type!!!
						}
                        
                        try {
                            if (atName!=null) {
                            	// The split breaks the name at whitespace, digits, '*' and '+',
                            	// and the first non-empty piece of the first two is used. For
                            	// example, "C12" gives "C", and "1H" splits into "" and "H" to
                            	// give "H". If neither piece is non-empty, an empty string is
                            	// passed.
                            	String[] tp = atName.split("[\\s*+\\d*+]");
                            	
                            	atom.atomicNumber = AtomProperties.getAtomicNumber((tp.length > 0 && (tp[0] != null && !tp[0].equals("")) ? tp[0] : (tp.length > 1 && (tp[1] != null && !tp[1].equals("")) ? tp[1] : "")));
                            }

							point3D.x = Float.parseFloat(x);
							point3D.y = Float.parseFloat(y);
							point3D.z = Float.parseFloat(z);
							
							timestep.hmAtomPosition.put(atom, point3D);
							molSS.vAtom.add(atom);
							
						} catch (NumberFormatException e) {
							throw new Exception("Mol2Parser - Error while reading atom coordinates",e); 
						}
						
                        // The last remaining token is taken as the charge. For example, "... C.3 1
                        // LIG1 -0.1500" gives "-0.1500". A zero charge is not stored.
                        try {//Charges are optional: missing or unreadable values are ignored
                            while(tk.hasMoreTokens()){
                                charge = tk.nextToken();      
                            }
                            if ( charge != null ) {
                                float c = Float.valueOf(charge);
                                if ( c!= 0.0 ) {
                                    atomicCharges.hmCharge.put(atom, c);
                                }
                            }
                        } catch (Exception e) {
                            //Do nothing here!
                        }
						
					}
					
					// Charges are attached to the timestep only when at least one non-zero charge
					// was found.
					if(!atomicCharges.hmCharge.isEmpty())//If there are any charges
					{
						timestep.vProperty.add(atomicCharges);
					}
						
				} else if (line.startsWith(MOL2_BOND_START)) {//@<TRIPOS>BOND
					
					timestep.vBond = new Vector<Bond>();
					
					Bond bond;
					
					for (int i = 0; i < bondCount; i++) {
						bond = new Bond();
						
						line = br.readLine();
						StringTokenizer tk = new StringTokenizer(line);
						
						// The bond line columns are id (skipped), first atom, second atom and
						// type, and the type is lowercased before mapping.
						tk.nextToken();
                        String bA1 = tk.nextToken();
                        String bA2 = tk.nextToken();
                        String type = tk.nextToken().toLowerCase();
                        int a1=0,a2=0;
                        try {
							a1 = Integer.parseInt(bA1);
	                        a2 = Integer.parseInt(bA2);
	                        
	                        // Types 1, 2 and 3 are kept. "am", "du" and "un" become single bonds,
	                        // "ar" becomes 4, and any other type becomes 0.
	                        if ("1".equals(type)) {
	                            type = "1";//single bond
	                        } else if ("2".equals(type)) {
	                            type = "2";//double bond
	                        } else if ("3".equals(type)) {
	                            type = "3";//triple bond
	                        } else if ("am".equals(type)) {
	                            type = "1";//amide bond 
	                        } else if ("ar".equals(type)) {
	                            type = "4";//aromatic bond
	                        } else if ("du".equals(type)) {
	                            type = "1";//dummy bond
	                        } else if ("un".equals(type)) {
	                            type = "1";//unknown bond
	                        } else {
	                            type = "0";//not connected or unsupported type
	                        }
	                        
	                        int n = Integer.parseInt(type);
	                        
	                        // Bonds of type 0 are left out. The 1-based atom numbers index the
	                        // atoms of the current ATOM section.
	                        if(n!=0 ) {//not connected			
								
								bond.atom1 = molSS.vAtom.get(a1 - 1);
								bond.atom2 = molSS.vAtom.get(a2 - 1);
								bond.bondType = n;

								timestep.vBond.add(bond);
							}
                        	
						} catch (NumberFormatException e) {
							throw new Exception("Mol2Parser - Error while reading bond information",e); 
						}
                        
					}
				}
				
				line = br.readLine();
            }
            // The last molecule is closed here in the same way as at a MOLECULE header.
            molSS.vProperty.add(idProp);
            molSS.vProperty.add(propStrBuff);
            molSS.vTimestep.add(timestep);
            molecules.add(molSS);
            
            System.out.println("Converted "+molecules.size()+" molecules!.");
            
            // A single molecule is returned on its own, and two or more are returned as a Vector,
            // so callers must check which type they receive.
            if (molecules.size()==1)
            	return molecules.get(0);
            else
            	return molecules;
            
		} catch (IOException e) {
			// Only I/O errors are wrapped here. The exceptions thrown above, and runtime errors,
			// propagate unchanged.
			throw new Exception("Mol2Parser - Error while reading general structure",e);
		} finally {
			// The reader is closed on success and on failure, and close errors are only printed.
			try {
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
