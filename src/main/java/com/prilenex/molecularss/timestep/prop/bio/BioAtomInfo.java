package com.prilenex.molecularss.timestep.prop.bio;

import java.io.Serializable;

public class BioAtomInfo implements Serializable {
	private static final long serialVersionUID = 1L;
		
	/**
	 * A byte, so only values from -128 to 127 can be stored.
	 */
	public byte atomID;
	public	int atomSite; // Non-negative integer (optional).
	
	public String atomName;  // atom name, non-blank string (optional), for example, “C1’”

	public String elementSymbol; // the element symbol, p.e. C, O, N etc.
	
	public float        radius = 0f;
	public int		formalCharge = 0;  // 1 +, -1 -
	public float partialCharge = 0f;  // p.e. 0, -1.5, 3.14
	public Object[]          ellipsoid = null;  // null for spherical atoms 
	public boolean        isHetero = false;
	public float bFactor;
	public int occupancy=0;
	
	public String group3 = "";  // name of the group the atom belongs to, e.g., “CYS”, “HOH”, “DG” 
	public char chainID; 
	
	public int groupSequenceNumber;
	public char groupInsertionCode;
	public char alternateLocationID;
}
