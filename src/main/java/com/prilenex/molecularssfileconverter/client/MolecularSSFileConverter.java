/*
 * Turns an InputFile into parsed molecular data by validating it, filling default name fields, and
 * handing it to one format-specific parser. Dispatch checks the numeric fileType codes and the
 * MopoutFile subtype first, then the inputFormat string, and the first match wins. Some parsers
 * receive the path, others the raw text, which contentsOf supplies from whichever source is
 * present.
 */
package com.prilenex.molecularssfileconverter.client;

import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.ObjectTool;
import com.prilenex.molecularssfileconverter.client.parsers.data.InputFile;
import com.prilenex.molecularssfileconverter.client.parsers.data.MopoutFile;
import com.prilenex.molecularssfileconverter.client.parsers.fullerene.FullereneFileParser;
import com.prilenex.molecularssfileconverter.client.parsers.gaussian.FchkParser;
import com.prilenex.molecularssfileconverter.client.parsers.gaussian.GaussianInputParser;
import com.prilenex.molecularssfileconverter.client.parsers.gaussian.GaussianOutputParser_Gamma;
import com.prilenex.molecularssfileconverter.client.parsers.mol.MDLMolParser;
import com.prilenex.molecularssfileconverter.client.parsers.mol.Mol2Parser;
import com.prilenex.molecularssfileconverter.client.parsers.mopac.MOPAC2009OUTParser;
import com.prilenex.molecularssfileconverter.client.parsers.mopac.MOPACOutputParser_Beta;
import com.prilenex.molecularssfileconverter.client.parsers.mopac.MopacParser;
import com.prilenex.molecularssfileconverter.client.parsers.pdb.PDBParserForNanotubes;

import java.io.BufferedReader;
import java.io.FileReader;

public class MolecularSSFileConverter {
	/**
	 * Needs a non-null InputFile with a path or inline text; null fileName and sourceName are
	 * filled in place, so the caller's object changes. Throws for null input, for no source, and
	 * for an unmatched format.
	 */
	public Object convertFileToMolecularData(InputFile inpFileObj) throws Exception {
		if (null == inpFileObj) {
			throw new Exception("Input file is empty.");
		}

		// Only one source is needed; contentsOf prefers fileAsString when both are set.
		if (null == inpFileObj.filePath && null == inpFileObj.fileAsString) {
			throw new Exception("Please send the data with file contents or absolute path to file");
		}

		if (null == inpFileObj.fileName) {
			inpFileObj.fileName = "temp";
		}

		if (null == inpFileObj.sourceName) {
			inpFileObj.sourceName = "MoleculeFileConverter";
		}

		// fileType is compared as an int code; a code matching no constant falls through, e.g.
		// fileType 0 with inputFormat "mol" reaches MDLMolParser.
		if (inpFileObj.fileType == FileConverterType.MOPAC_OUT) {

			MOPAC2009OUTParser mopacParser = new MOPAC2009OUTParser();
			return (MolecularSS) mopacParser.parseFile(inpFileObj.filePath,inpFileObj.fileAsString);
		} 
		else if (inpFileObj.fileType == FileConverterType.MOPAC_AUX) {

			MOPACOutputParser_Beta mopacParser = new MOPACOutputParser_Beta(); 
			// Inline text is preferred, otherwise the file is opened as a reader; null stands
			// where the Mopout branch passes out-file text.
			return (MolecularSS) (inpFileObj.fileAsString != null ? mopacParser.parseFile(inpFileObj.fileAsString, null) : mopacParser.parseFile(new BufferedReader(new FileReader(inpFileObj.filePath)), null));
		} 
		else if(inpFileObj instanceof MopoutFile) {
			MopacParser mopacParser = new MOPACOutputParser_Beta(); 

			MopoutFile file = (MopoutFile) inpFileObj;
			return (MolecularSS) mopacParser.parseFile(file.auxFileAsString, file.outFileAsString);
		}
		else if (inpFileObj.fileType == FileConverterType.GAUSSIAN_INP) {
			// Receives only filePath, so inline text alone is not used here, nor on the
			// GAUSSIAN_FCHK branch.
			GaussianInputParser parser = new GaussianInputParser();
			return (MolecularSS) parser.parseFile(inpFileObj.filePath, inpFileObj.fileName, inpFileObj.sourceName);
		} 
		else if (inpFileObj.fileType == FileConverterType.GAUSSIAN_OUT) {
			GaussianOutputParser_Gamma parser = new GaussianOutputParser_Gamma();
			return (MolecularSS) parser.parseFile(contentsOf(inpFileObj), inpFileObj.fileName, inpFileObj.sourceName);
		} 
		else if (inpFileObj.fileType == FileConverterType.GAUSSIAN_FCHK) {//this has .fchk data vs. fchk.out data
			FchkParser parser = new FchkParser();
			return (MolecularSS) parser.parseFile(inpFileObj.filePath, inpFileObj.fileName, inpFileObj.sourceName);
		} 
		else if (inpFileObj.inputFormat.equals("nanotube_pdb")) {
			PDBParserForNanotubes parser = new PDBParserForNanotubes();
			return parser.pdbToMolecularSS(contentsOf(inpFileObj), inpFileObj.fileName, inpFileObj.sourceName);
		}
		else if (inpFileObj.inputFormat.equals("mol2")) {
			Mol2Parser parser = new Mol2Parser();
			return parser.parseFile(contentsOf(inpFileObj), inpFileObj.fileName, inpFileObj.sourceName);
		}
		else if (inpFileObj.inputFormat.equals("mol")) {
			MDLMolParser parser = new MDLMolParser();
			return parser.parseFile(contentsOf(inpFileObj), inpFileObj.fileName, inpFileObj.sourceName);
		}
		else if (inpFileObj.inputFormat.equals("fullerene")) {
			FullereneFileParser parser = new FullereneFileParser();
			return parser.parseFile(contentsOf(inpFileObj), inpFileObj.fileName, inpFileObj.sourceName);
		}
		else {
			throw new Exception("MoleculeFileConverter cannot convert file of type "+inpFileObj.inputFormat+". The file formats supported are "
					+ "fasta, fchk, fullerene, gaussinp, gaussout, mol, mol2, mopout, pdb");
		}
	}

	/**
	 * Reads filePath through ObjectTool only when no inline text was given.
	 */
	private static String contentsOf(InputFile inpFileObj) {
		return inpFileObj.fileAsString != null ? inpFileObj.fileAsString : ObjectTool.readFile(inpFileObj.filePath);
	}
}
