/*
 * Converts MOL or SDF text into a MolecularSS holding the raw file bytes as an attachment, one
 * Timestep with atom positions and bonds, and a text description. parseFile wraps the text in a
 * reader, and parseMolFile reads it in order: the header, the counts line, the atom block, the
 * bond block, and then an optional xLogP value. The atoms list and the timestep share the same
 * Atom objects, which is how each position and bond is tied to its atom.
 */
package com.prilenex.molecularssfileconverter.client.parsers.mol;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.prop.FileAttached;
import com.prilenex.molecularss.timestep.Bond;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;
import com.prilenex.molecularssfileconverter.client.util.AtomProperties;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.StringTokenizer;

public class MDLMolParser {

	/**
	 * The bytes come from the platform default charset and are attached unchanged alongside the
	 * parsed structure.
	 */
	public Object parseFile(String textToParse, String fileToSave, String outFormat) throws Exception {
		return parseMolFile(new BufferedReader(new StringReader(textToParse)), textToParse.getBytes(), fileToSave, outFormat);
	}
	
	public Object parseMolFile(BufferedReader br, byte[] fileData, String fileToSave, String outFormat) throws Exception
	{
		MolecularSS molSS=new MolecularSS();
		
		FileAttached filEAtt = new FileAttached();
		
		filEAtt.fileAsBytes = fileData;
		filEAtt.fileName = fileToSave;
		filEAtt.fileType = "mol";
		molSS.vProperty.add(filEAtt);
		
		Timestep timestep = new Timestep();
		
		StringBuffer propStrBuff = new StringBuffer();
		
		StringTokenizer tokenizer;
		
        String line;
		
		try{
			
			//Read header block
			line = br.readLine();
			// Only the first header line is checked for "SDF", and it affects only the description
			// text.
			if (line.contains("SDF"))
				propStrBuff.append("Molecular group derived from SDF file.\n");
			else
				propStrBuff.append("Molecular group derived from MOL file.\n");
            line = br.readLine();
            
            //skip lines up to the counts line (starting with a digit or '-'),
            //keeping the mark just before it
            br.mark(1000);
            do {
                line = br.readLine().trim();
                if (line == null) {
                	break;
                }
                if (line.length() == 0 || !(line.charAt(0) == '-' || Character.isDigit(line.charAt(0)))) {
                    //not the counts line yet, so it may be the next one
                    br.mark(1000);
                }
            } while (line.length() == 0 || !(line.charAt(0) == '-' || Character.isDigit(line.charAt(0))));
            br.reset();
            //read the counts line
            line = br.readLine();
            tokenizer = new StringTokenizer(line);
            
            // The counts come from fixed columns: characters 0-2 give the atom count and 3-5 give
            // the bond count, so "  5  4" gives 5 atoms and 4 bonds.
            int modelAtomCount = Integer.parseInt(line.substring(0, 3).trim());
            int modelBondCount = Integer.parseInt(line.substring(3, 6).trim());
            StringTokenizer token;
            int start=1;
            
            Atom atom;
        	Point3D point3D;
			
            // The start counter counts every line consumed, including blank ones, so at most
            // modelAtomCount lines are read here.
            while (start<=modelAtomCount && (line=br.readLine())!=null)
            {
                start++;
                token = new StringTokenizer(line);
                String aa[] = new String[4];
                int i=0;
                int pos=-1;
                // Reads up to four tokens (x, y, z and the element symbol); pos ends at the index
                // of the last token read, or -1 for a blank line.
                while(i<4 && token.hasMoreTokens())
                {
                    aa[i] = token.nextToken();
                    i++;
                    pos++;
                }
                // A line whose first token begins with a digit or '-' is an atom, a blank line is
                // passed over, and any other line ends the atom block early.
                if(pos>=0 && (Character.isDigit(aa[0].charAt(0)) || aa[0].charAt(0)=='-'))
                {
                	atom = new Atom();
					point3D = new Point3D();
					
					point3D.x = Float.parseFloat(aa[0]);
					point3D.y = Float.parseFloat(aa[1]);
					point3D.z = Float.parseFloat(aa[2]);
					atom.atomicNumber = AtomProperties.getAtomicNumber(aa[3].trim());
					  					
					timestep.hmAtomPosition.put(atom, point3D);
					// The order of vAtom gives the 1-based atom numbering that bond lines refer
					// to.
					molSS.vAtom.add(atom);
                }
                else if(pos>=0)
                {
                    break;
                }
            }
            
            int iii=1;
            int number1;
            int number2;
            String bondType;
            Bond bond;
            
            while(iii<=modelBondCount && (line=br.readLine())!=null)
            {
                iii++;
                token = new StringTokenizer(line);
                String b[] = new String[3];
                int i=0;
                int pos=-1;
                while(i<3 && token.hasMoreTokens())
                {
                    b[i] = token.nextToken();
                    i++;
                    pos++;
                }
                // A bond line holds two 1-based atom numbers and a bond type; for example "1 2 2"
                // joins the first and second atoms read with bond type 2.
                if(pos>=0&&(Character.isDigit(b[0].charAt(0))))
                {
                    number1 = Integer.parseInt(b[0]);
                   	number2 = Integer.parseInt(b[1]);
                    bondType = b[2]; 
                      					
                    bond = new Bond();
					
					bond.atom1 = molSS.vAtom.get(number1 - 1);
					bond.atom2 = molSS.vAtom.get(number2 - 1);
					bond.bondType = Integer.parseInt(bondType);
					
					timestep.vBond.add(bond);					
                }
                else if(pos>=0)
                {
                    break;
                }
            }
            
            // Everything up to a line containing "xLogP" is skipped, because the value is on the
            // line after it.
            while((line = br.readLine())!=null && !line.contains("xLogP"))
				;
			if((line = br.readLine()) != null && !line.equals(""))
				propStrBuff.append("\n").append("xLogP = ").append(line.trim()).append("\n");
			
			molSS.vProperty.add(propStrBuff);
			molSS.vTimestep.add(timestep);
			
			return molSS;
                        
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception("MDLMolParser: Error with parsing MOL file", ex);
		} finally{
			// The reader is closed whether parsing succeeds or fails; errors from closing are only
			// printed.
			try {
				br.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
