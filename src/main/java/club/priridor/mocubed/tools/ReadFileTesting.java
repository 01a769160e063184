/*
 * Loads the bundled asset nh3.sdf into memory, decodes it with the platform default charset and
 * parses it with SdfParser into a MolecularSS held in currentMol. Any failure prints a stack trace
 * and leaves currentMol null.
 */
package club.priridor.mocubed.tools;

import android.view.View;

import club.priridor.mocubed.molbuilder.MolBuilder;

import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularssfileconverter.client.parsers.data.InputFile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ReadFileTesting {
	MolBuilder molBuilder;
	MolecularSS currentMol;
	
	public ReadFileTesting(MolBuilder molBuilder){
		this.molBuilder = molBuilder;
	}

	public void invokeReadFile(View v){
		MolecularSS mol = null;
		InputStream is = null;
		try {
			is = molBuilder.getApplicationContext().getAssets().open("nh3.sdf");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        byte[] buffer = new byte[1000];
	        int len;
	        // read returns -1 at end of stream; each pass copies up to 1000 bytes.
	        while ( (len = is.read(buffer)) > -1) {
	            baos.write(buffer, 0, len);
	        }
	        is.close();
	        baos.flush();
	        baos.close();

	        mol = makeMoleculeFromFragmentFile(new String(baos.toByteArray()));  		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs after the catch as well, so a failed load clears any earlier molecule.
		currentMol = mol;
	}
	
	public MolecularSS makeMoleculeFromFragmentFile(String fileString){
    	try {
    		InputFile inputFile = new InputFile();
    		inputFile.fileAsString = fileString;
    		inputFile.fileName = "temp.sdf";
    		inputFile.inputFormat = "sdf";
    		inputFile.sourceName = "MolLib";

    		SdfParser parser = new SdfParser();
    		// parseSdfFile always collects exactly one molecule and so returns it directly, which
    		// makes this cast hold.
    		return (MolecularSS) parser.parseFile(inputFile.fileAsString, inputFile.fileName, inputFile.sourceName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
