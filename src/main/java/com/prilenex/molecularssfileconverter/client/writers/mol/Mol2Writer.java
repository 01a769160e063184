package com.prilenex.molecularssfileconverter.client.writers.mol;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.prop.Identification;
import com.prilenex.molecularss.timestep.Bond;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;
import com.prilenex.molecularss.timestep.prop.electronicstructure.atomiccharges.AtomicCharges;
import com.prilenex.molecularssfileconverter.client.util.AtomProperties;
import com.prilenex.molecularssfileconverter.client.util.FormatData;
import com.prilenex.molecularssfileconverter.client.util.MolecularSSExamples;

import java.io.IOException;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

/**
 * 
 * An object that takes a MolecularSS object and returns a string representation of the molecule in Mol2 format.
 * 
 */
public class Mol2Writer {	

	private static final String MOL2_BOND_START = "@<TRIPOS>BOND";	
	private static final String MOL2_ATOM_START = "@<TRIPOS>ATOM";	
	private static final String MOL2_MOLECULE_START = "@<TRIPOS>MOLECULE";
	
	private static final String MOL2_BOND_TYPE_SINGLE = "1";
	private static final String MOL2_BOND_TYPE_DOUBLE = "2";
	private static final String MOL2_BOND_TYPE_TRIPLE = "3";
	private static final String MOL2_BOND_TYPE_AMIDE = "am";
	private static final String MOL2_BOND_TYPE_AROMATIC = "ar";
	private static final String MOL2_BOND_TYPE_DUMMY = "du";	
	private static final String MOL2_BOND_TYPE_UNKNOWN = "un";
	private static final String MOL2_BOND_TYPE_NOT_CONNECTED = "nc";
	
	private static final String MOL2_MOLECULE_TYPE_SMALL = "SMALL";
	private static final String MOL2_MOLECULE_TYPE_BIOPOLYMER = "BIOPOLYMER";
	private static final String MOL2_MOLECULE_TYPE_PROTEIN = "PROTEIN";
	private static final String MOL2_MOLECULE_TYPE_NUCLEIC_ACID = "NUCLEIC_ACID";
	private static final String MOL2_MOLECULE_TYPE_SACCHARIDE = "SACCHARIDE";

	/**
	 * This writer is shared by every call. Each call replaces it at the start and closes it in the
	 * finally block, so the output is taken with toString before that close.
	 */
	static StringWriter writer = null;
	

	
	/**
	 * writes the molecule to a .mol2 file format.
	 *  
	 * @param ss the molecule to convert.
	 * @param moleculeType The type of the molecule
	 * (it is small if not specified differently according to the specification)
	 * @return string representation of the molecule in .mol2 format.
	 * @throws Exception if the molecule has no atoms or no timestep
	 */
    
	public static String writeMolecule(MolecularSS ss, String moleculeType)throws Exception {		
		
		try {
			writer = new StringWriter();			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
			
		DecimalFormat builder;		
		builder = new DecimalFormat("0.0000");

		Vector<Atom> vAtom = ss.vAtom;
		if (vAtom == null || vAtom.isEmpty()){
			throw new Exception("ERROR: Cannot write Mol2 file. \nNo Atom Information found in the file");
		}
		
		//Molecule Properties
		Identification idenProp = (Identification)ss.getProperty(Identification.class);		
		String molName = idenProp == null ? "Untitled" : idenProp.userLabel;
		
		//AtomicCharges properties
		AtomicCharges atomCH = null;

		Timestep ts = null; 
		
		// Only the last timestep supplies positions, bonds and charges. Earlier timesteps are
		// ignored.
		if (ss.vTimestep != null && !ss.vTimestep.isEmpty()) {
			//calculated charges
			ts = ss.vTimestep.get(ss.vTimestep.size() - 1);
			Vector<AtomicCharges> vCharge = (Vector<AtomicCharges>) ts.getAllProperties(AtomicCharges.class);
			if (vCharge != null && !vCharge.isEmpty()) {
				atomCH = (AtomicCharges) vCharge.lastElement();
			}			
		}

		try
		{
			// This is reached when the molecule has atoms but no timestep, because atom positions
			// come only from a timestep.
			if (ts == null){
				throw new Exception("ERROR: Cannot write Mol2 file. \nNo Atom Information found in the file");
			}
			
			//positions and bonds of the last timestep
			HashMap<Atom, Point3D> hmAtomPosition = ts.hmAtomPosition;
			Vector<Bond> vBond = ts.vBond;			
	
			//AtomNumber
			int nAtoms = vAtom.size();
			
			//BondNumber
			int nBonds = vBond == null || vBond.isEmpty() ? 0 : vBond.size(); 
								
			//a file without atoms is not written
			if (nAtoms == 0) {
				throw new Exception("ERROR: Cannot write Mol2 file. \nNo Atom Information found in the file");
			}
						
			//counts the atoms seen so far per atom symbol
			HashMap<String, Integer> atomSymbol = new HashMap<String, Integer>();
	
			//MOLECULE section			
			writer.write(MOL2_MOLECULE_START + "\n");
			writer.write(molName + "\n");
			
			//number of atoms and bonds
			writer.write(nAtoms + " ");		
			// With no bonds the bond count is left out, so the counts line holds only the atom
			// count. For example, 3 atoms and 2 bonds give "3 2 ", while 3 atoms and no bonds give
			// "3 ".
			if (nBonds > 0) writer.write(nBonds + " ");
			
			writer.write("\n");
			
			
			//Molecule type. mol2 file possible values are : 
			//SMALL, BIOPOLYMER, PROTEIN, NUCLEIC_ACID, SACCHARIDE			
			if (moleculeType == null) {
				writer.write(MOL2_MOLECULE_TYPE_SMALL);

			} else {
				// Any non-null string is written as given, without checking it against the listed
				// types.
				writer.write(moleculeType);
			}
			writer.write("\n");
			
			
			
			//The type of charges. mol2 possible values are : 
			//NO_CHARGES, DEL_RE, GASTEIGER, GAST_HUCK, HUCKEL, PULLMAN, GAUSS80_CHARGES, AMPAC_CHARGES, MULLIKEN_CHARGES, DICT_CHARGES, MMFF94_CHARGES, USER_CHARGES		
			writer.write("NO_CHARGES");
			// The charge-type line is always NO_CHARGES, whatever values the charge column of the
			// ATOM lines carries.
			writer.write("\n\n");
					
			
			//ATOM section
			writer.write(MOL2_ATOM_START + "\n");
			
			//all the atoms
			for (int i = 0; i < nAtoms; ++i){
				
				Atom atom = vAtom.get(i);
	
				//get atom symbol
				String atString = AtomProperties.getAtomicSymbol(atom.atomicNumber);
				
				//check atom index and increment symbol accordingly
				int val = 1;
	
				// This counts atoms per symbol; for C, C, O the map ends as C=2, O=1. The atom
				// name written is still the bare symbol.
				if (atomSymbol.containsKey(atString)) {
					//if there is atom already increment the value accordingly
					val = atomSymbol.get(atString);
					++val;
				}
								
				//atom serial number
				
				writer.write(FormatData.formatInt(i + 1, 7));
				
				//atom name
				writer.write(FormatData.formatString(atString, 5));										
				atomSymbol.put(atString, val);
					
				
				//get cds for the atom
				Point3D pnt = hmAtomPosition.get(atom);
				//x cd
				writer.write(FormatData.formatDouble(pnt.x, 11));
				//y cd
				writer.write(FormatData.formatDouble(pnt.y, 11));
				//z cd
				writer.write(FormatData.formatDouble(pnt.z, 11));
				
				//atom symbol again
				writer.write(FormatData.formatString(atString, 5));
				
				//substructure id number. currently only one id
				writer.write(FormatData.formatString("1 <1>", 7));
									
				//get atom charges
				double ch = 0;
				if (atomCH != null && !atomCH.hmCharge.isEmpty() && atomCH.hmCharge.get(atom) != null){
					// The charge goes through floatValue, so it is narrowed to float precision
					// before formatting.
					ch = atomCH.hmCharge.get(atom).floatValue();
				}
				
				//charges
				writer.write(FormatData.formatDouble(ch, 9));
								
				writer.write("\n");
			}
				
	
			if (nBonds > 0) {

				//BOND  MOLECULE section
				writer.write(MOL2_BOND_START + "\n");
				
				//for all the bonds
				for (int i = 0; i < nBonds; ++i) {

					Bond bond = vBond.get(i);
					
					// Bond ends are 1-based positions in vAtom, matching the serial numbers of the
					// ATOM section. An atom not found in vAtom is written as 0.
					writer.write((i + 1) + " " + (vAtom.indexOf(bond.atom1) + 1) + " " + 
								 (vAtom.indexOf(bond.atom2) + 1) + " ");

					// Bond type codes 1 to 4 map to single, double, triple and aromatic. Any other
					// value, including 0, becomes "un", so amide, dummy and not-connected are
					// never written.
					if (bond.bondType == 1) {
						writer.write(MOL2_BOND_TYPE_SINGLE);
					} else if (bond.bondType == 2) {
						writer.write(MOL2_BOND_TYPE_DOUBLE);
					} else if (bond.bondType == 3) {
						writer.write(MOL2_BOND_TYPE_TRIPLE);
					} else if (bond.bondType == 4) {						
						writer.write(MOL2_BOND_TYPE_AROMATIC);
					} else {
						writer.write(MOL2_BOND_TYPE_UNKNOWN);
					}

					writer.write(" \n");
									
				}
			}
					
			writer.flush();
			
			return writer.toString();
			
		}
		finally
		{
			// This runs on every exit, including the exceptions thrown above, after the result
			// string has already been taken.
			try {
				if (writer !=null)
					writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}		
	}
	
	//test cases
	public static void main(String[] args) {
		MolecularSS mol = MolecularSSExamples.getSampleMolecularSS(2);
		
		String res = null;

		if (mol != null){
			int i = 0;

			// This writes the same molecule 100 times, stops at the first exception, and prints
			// only the last result.
			while (i < 100) {
				try {
					System.out.println(i);
					res = writeMolecule(mol, null);
					
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				i++;
			}
			System.out.println(res);
		} else {
			System.out.println("Error");
		}
	}
}
