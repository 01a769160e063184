package com.prilenex.molecularssfileconverter.client.writers.pdb;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;
import com.prilenex.molecularss.timestep.prop.bio.BioAtomInfo;
import com.prilenex.molecularss.timestep.prop.bio.BioSchema;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Formatter;
import java.util.Locale;
import java.util.Vector;

/**
 * 
 *         A class for converting a Molecular SS Object into a string in .pdb format.
 * 
 */

public class PDBWriter {
	
	/**
	 * The arguments are positional (1 to 15) and must be passed in this order. The widths give
	 * fixed PDB columns; for example, 12.345 at %8.3f becomes "  12.345".
	 */
	private static String commonFormatStringQ = 	"%1$6s" + 	//%1$6s record name "ATOM  " or "HETATM"
													"%2$5s" + //%2$5s serial number of atom (1 .)
													" %3$-4s" +	//%3$-4s atom name (2 .)
													"%4$1s" + 	//%4$1s alternate atomic  location  (3 .)
													"%5$3s" +	//%5$3s residue name (4 .)
													" %6$1s" +	//%6$1s chain id (5 .)
													"%7$4s" +	//%7$4s residue sequence number (6 . 7 .)
													"%8$1s" +	//%8$1s code for insertion of residues (7 .)
													"   %9$8.3f" + //%9$8.3f x orthogonal coordinate (angstroms)
													"%10$8.3f" + //%10$8.3f y orthogonal coordinate (angstroms)
													"%11$8.3f" + //%11$8.3f  z orthogonal coordinate (angstroms)
													"%12$6.2f" + //%12$6.2f  occupancy
													"%13$6.2f" + //%13$6.2f  temperature factor (Default = 0.0)
													"          " + //blank columns
													"%14$2s" + //%14$2s element symbol, right-justified
													"%15$2s" + //%15$2s charge on atom  
													"\n";
	
	/**
	 * Only letters are kept, so a blank or zero character becomes "". The width-1 field then pads
	 * it to one space, which keeps the later columns aligned.
	 */
	private static String checkChar(char c) {
		if (!Character.isLetter(c))
			return "";
		return ""+c;
	}
	
	public static String molecularSSToPDB(MolecularSS molecularSS, int lastTimestep){
		int i, n;
		StringBuffer strb = new StringBuffer();
		Formatter formatter = null;

		// Locale.US keeps a dot as the decimal separator whatever the default locale is.
		formatter = new Formatter(strb, Locale.US);

		// lastTimestep is an index into vTimestep, with 0 meaning the first timestep. An
		// out-of-range value throws.
		Timestep lastTS = molecularSS.vTimestep.get(lastTimestep);
		BioSchema bioSchema = (BioSchema) lastTS.getProperty(BioSchema.class);
		BioAtomInfo bioAtomInfo = null;
		
		if (bioSchema == null){
			System.err.println("Schema has no bio information");
			// When the timestep has no BioSchema, null is returned instead of a string, so callers
			// must check for it.
			return null;
		}
		
		Vector<Atom> vAtom = molecularSS.vAtom;
		
		Point3D point3d;
		
		String temp = "%1$6s\n";
		
		n = vAtom.size();
		n = vAtom.size();
		
		if (bioSchema != null){
			
			formatter.format("%1$s\n", "REMARK   4 XXXX COMPLIES WITH FORMAT V. 2.0");
				
			i = 0;
			for (Atom atom: vAtom) {
				// bioAtomInfos is matched to vAtom by position, so it needs at least as many
				// entries as there are atoms, in the same order. i is incremented inside the
				// format call, so serial numbers start at 1.
				bioAtomInfo = bioSchema.bioAtomInfos.get(i);
				
				point3d = lastTS.hmAtomPosition.get(atom);
				
				String term = bioAtomInfo.isHetero ? "HETATM" : "ATOM  ";
				// A chainID or formalCharge of 0 prints as blank. Occupancy is divided by 100, so
				// a stored 100 is written as 1.00.
				formatter.format(commonFormatStringQ,
											term, //ATOM
											++i, //serial number of atom
											bioAtomInfo.atomName, //atom name
											checkChar(bioAtomInfo.alternateLocationID), //alternate atomic  location
											bioAtomInfo.group3, //residue name
											(bioAtomInfo.chainID == 0) ? "" : bioAtomInfo.chainID, //chain id
											bioAtomInfo.groupSequenceNumber, //residue sequence number
											checkChar(bioAtomInfo.groupInsertionCode), //code for insertion of residues 
								            point3d.x, //x orthogonal coordinate (angstroms)
								            point3d.y, //y orthogonal coordinate (angstroms)
								            point3d.z, //z orthogonal coordinate (angstroms)
								            bioAtomInfo.occupancy/100f, //occupancy
								            bioAtomInfo.bFactor, //temperature factor
								            bioAtomInfo.elementSymbol, //element symbol
								            (bioAtomInfo.formalCharge ==0) ? "" : bioAtomInfo.formalCharge //charge
						);
			}
			
			formatter.format(temp, "TER   ");			
		}	
		return strb.toString();
	}
	
	private static String checkString(String str){
		
		if (str == null){
			return "";
		} else {
			return str;
		}		
	}
	
	/**
	 * Makes up atom name accordingly to the specifications of .pdb file
	 * (atoms with names containing less than 4 characters need to occupy 
	 * specific character positions in the string representation).
	 *  
	 * @param name the atom name
	 * @return 4 letter atom name.
	 */
	private String getAtomName(String name){		
		
		String atName = name;
				
		char[] ch = name.toCharArray();
		final int size = ch.length;	
		
		// A one-character name gets two trailing spaces and a two-character name gets one, so "C"
		// becomes "C  ". Names starting with a digit and longer names are returned unchanged.
		if (size == 1){
			atName += "  ";
		}
		else if (Character.isDigit(ch[0])){
			atName = name;
		}
		else if (size == 2){
			atName += " ";						
		}
		
		return atName;
	}
		

	/**
	 * If reading the object fails, molecularSS stays null and the conversion call below throws.
	 */
	public static void main(String[]args ) {
		MolecularSS molecularSS = null;
		try 
		{
			File file = new File("C:\\Documents and Settings\\user01\\My Documents\\sample_test\\receptor.obj");
			FileInputStream f_in = new FileInputStream(file);
			ObjectInputStream obj_in = new ObjectInputStream (f_in);
			molecularSS = (MolecularSS) obj_in.readObject();
			obj_in.close();
			f_in.close();			
		} catch (Exception e){
			e.printStackTrace();
		}
		
		String ret = molecularSSToPDB(molecularSS, 0);
			
		System.out.println(ret);
	}
}
