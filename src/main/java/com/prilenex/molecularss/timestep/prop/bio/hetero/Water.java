/*
 * Serializable record of one water molecule, holding its id, owning chain, three-letter code and a
 * single atom index.
 */
package com.prilenex.molecularss.timestep.prop.bio.hetero;

import com.prilenex.molecularss.timestep.prop.bio.biopolymer.PrimaryStructure;

import java.io.Serializable;

public class Water implements Serializable {
	private static final long serialVersionUID = 1L;

	public String waterId;
	public PrimaryStructure chain;
	public String threeLetterCode;
	
	public int atomIndex;
}
