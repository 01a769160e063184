/*
 * Adds separate aux and out text to the input record; its own fileType field hides the inherited
 * one.
 */
package com.prilenex.molecularssfileconverter.client.parsers.data;

public class MopoutFile extends InputFile{
	
	public int fileType = 0;
	
	public String auxFileAsString;
	
	public String outFileAsString;

}
