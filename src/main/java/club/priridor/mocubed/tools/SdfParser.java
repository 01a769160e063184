/*
 * Parses the first record of SDF text into one MolecularSS with a single Timestep. The first three
 * header lines feed an Identification label and a comment buffer. The counts line gives the number
 * of atoms and bonds, then that many atom lines and bond lines are read. Anything after the bond
 * block is ignored. A bad number is rethrown as an Exception naming the block that failed, and an
 * IOException as a general-structure error. The reader is closed on both success and failure.
 */
package club.priridor.mocubed.tools;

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

public class SdfParser {
	private static final String SDF_MOLECULE_END = "$$$$";
	public Object parseFile(String fileString,String fn, String sourceName) throws Exception {
		return parseSdfFile(new BufferedReader(new StringReader(fileString)),fileString.getBytes(), fn,sourceName);
	}

	public Object parseSdfFile(BufferedReader reader, byte[] data, String fn,String sourceName) throws Exception{
		Vector molecules = new Vector();
		try {
			MolecularSS molecularSS0 = new MolecularSS();
			Timestep timestep0 = new Timestep();
			int nAtoms, nBonds;
			// Defaults to 0, so a counts line holding only the atom count yields no bonds.
			nBonds=0;

			StringBuffer comment = new StringBuffer();
			comment.append("Molecular group derived from SDF file.\n");
			Identification id = new Identification();

			String temp = reader.readLine().trim();
			// a record starting with the end marker yields an empty molecule
			if(!temp.contains(SDF_MOLECULE_END)){
				// The first header line becomes the user label as well as the "Chemical Name"
				// comment line.
				if (temp != null && (!temp.equals(""))) {
					id.userLabel = temp;
					comment.append("Chemical Name: " + " " + temp + "\n");
				}
				temp = reader.readLine().trim();
				if (temp != null && (!temp.equals(""))) {
					comment.append("User/Program/Date/etc information: " + " " + temp + "\n");
				}
				temp = reader.readLine().trim();
				if (temp != null && (!temp.equals(""))) {
					comment.append("Comment: " + " " + temp + "\n");
				}
				temp = reader.readLine().trim();
				// Splits on whitespace, so "  4  3  0  0  0  0  0  0  0  0999 V2000" gives
				// nAtoms=4 and nBonds=3.
				StringTokenizer st1 = new StringTokenizer(temp);
				try {
					nAtoms = Integer.parseInt(st1.nextToken());
				}
				catch(NumberFormatException e) {
					throw new Exception("SdfParser - Error while reading atom count from MOLECULE block",e);
				}
				if (st1.hasMoreTokens()) {
					try {
						nBonds = Integer.parseInt(st1.nextToken());
					}
					catch(NumberFormatException e) {
						throw new Exception ("SdfParser - Error while reading atom and bond counts",e);
					}
				}
				// With zero atoms, both the atom block and the bond block are skipped.
				if (nAtoms > 0) {
					molecularSS0.vAtom = new Vector<Atom>();
					timestep0.hmAtomPosition = new HashMap<Atom, Point3D>();
					timestep0.vProperty = new Vector<>();
					new AtomicCharges();
					for (int i = 0; i < nAtoms; i++) {
						try {
							temp = reader.readLine();
							temp = temp.trim();
							StringTokenizer st = new StringTokenizer(temp);
							Atom atom = new Atom();
							Point3D newPoint = new Point3D();
							// For "   0.0000   0.0000   0.1000 N   0  0", x=0, y=0, z=0.1 and the
							// symbol "N" is mapped to an atomic number; the remaining columns are
							// ignored.
							temp =  st.nextToken();
							newPoint.x = Float.parseFloat(temp.trim());
							temp = st.nextToken().trim();
							newPoint.y = Float.parseFloat(temp);
							temp = st.nextToken().trim();
							newPoint.z = Float.parseFloat(temp);
							temp = st.nextToken().trim();
							atom.atomicNumber = AtomProperties.getAtomicNumber(temp);
							// Each Atom object is the key for its coordinates in the timestep.
							timestep0.hmAtomPosition.put(atom,newPoint);
							molecularSS0.vAtom.add(atom);
						}
						catch(NumberFormatException e1) {
							throw new Exception("SdfParser - Error while reading atom coordinates",e1);
						}

					}
					// Bonds are read only when there are atoms.
					if (nBonds > 0) {
						timestep0.vBond = new Vector<Bond>();
						for (int i = 0; i < nBonds; i++) {
							try {
								temp = reader.readLine().trim();
								StringTokenizer st = new StringTokenizer(temp);
								Bond newBond = new Bond();
								// Bond atom indices in SDF start at 1, so "1 2 1" links vAtom[0]
								// and vAtom[1] with bond type 1; an index out of range throws
								// IndexOutOfBoundsException, which is not wrapped here.
								newBond.atom1 = molecularSS0.vAtom.get(Integer.parseInt(st.nextToken())-1);
								newBond.atom2 = molecularSS0.vAtom.get(Integer.parseInt(st.nextToken())-1);
								newBond.bondType = Integer.parseInt(st.nextToken());
								timestep0.vBond.add(newBond);
							}
							catch(NumberFormatException e) {
								throw new Exception ("SdfParser - Error while reading bond information",e);
							}
						}
					}
				}
			}
			// The label and comment are stored even for an empty record.
			molecularSS0.vProperty.add(id);
			molecularSS0.vProperty.add(comment);
			molecularSS0.vTimestep.add(timestep0);
			molecules.add(molecularSS0);
			System.out.println("Converted " + molecules.size() + " molecules!.");
			// Exactly one molecule has been added here, so the single MolecularSS is returned
			// rather than the Vector.
			if(molecules.size()!=1){
				return molecules;
			}else{
				return molecules.get(0);
			}
		}

		catch(IOException e) {
			throw new Exception("SdfParser - Error while reading general structure",e);
		}
		finally {
			// Errors while closing are printed, not thrown, so they never hide the result or an
			// earlier exception.
			try{
				reader.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}


}
