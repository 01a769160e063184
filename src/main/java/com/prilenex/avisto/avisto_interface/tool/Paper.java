package com.prilenex.avisto.avisto_interface.tool;

import java.io.Serializable;

/**
 * bFile, fileUID and default_viewer all start as null.
 */
public class Paper extends Tool implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String default_viewer;
	public byte[] bFile;												//file content array
	public String fileUID;												//file unique identification key
}
