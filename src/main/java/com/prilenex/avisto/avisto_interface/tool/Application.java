package com.prilenex.avisto.avisto_interface.tool;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

public class Application extends Tool implements Serializable
{
	private static final long serialVersionUID = 1L;
	public byte[] bFile;												//file content array
	public String fileUID;												//file unique identification key
		
	/**
	 * Maps a name to file bytes; stays null until assigned, unlike vFails.
	 */
	public HashMap<String, byte[]> hmFilesForExport;					//hashmap for file export.
	public Vector<Tool> vFails= new Vector<Tool>();
}
