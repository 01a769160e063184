package com.prilenex.molecularssfileconverter.client;

public class FileConverterType {

	/**
	 * Values are compared with == against InputFile.fileType, so each must stay distinct.
	 */
	public static int MOPAC_OUT = 1;  //mopac output and aux file
	public static int MOPAC_AUX = 2;  //just mopac aux file
	public static int GAUSSIAN_INP = 3;
	public static int GAUSSIAN_OUT = 4;
	public static int GAUSSIAN_FCHK = 5;
}
