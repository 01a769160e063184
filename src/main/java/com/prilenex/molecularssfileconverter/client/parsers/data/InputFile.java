/*
 * Plain serializable record for one input file: its text, path, name, format label, source name
 * and a numeric type defaulting to zero.
 */
package com.prilenex.molecularssfileconverter.client.parsers.data;

import java.io.Serializable;

public class InputFile implements Serializable {
	private static final long serialVersionUID = 3467679534238071479L;
	
	public int fileType = 0;
	
	public String fileAsString;
	
	public String filePath;

	public String fileName;
	
	public String inputFormat;

	public String sourceName;
}
