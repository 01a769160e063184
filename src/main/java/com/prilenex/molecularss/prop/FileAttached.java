/*
 * Serializable record of an attached file, holding its name, raw bytes, purpose and type string as
 * public fields.
 */
package com.prilenex.molecularss.prop;

import java.io.Serializable;

public class FileAttached implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String fileName;
	public byte[] fileAsBytes;
	public String filePurpose;
	public String fileType;

}
