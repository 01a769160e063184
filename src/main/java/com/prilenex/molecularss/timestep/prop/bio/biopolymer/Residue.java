package com.prilenex.molecularss.timestep.prop.bio.biopolymer;

import java.io.Serializable;

public class Residue implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String ThreeLetterName;//An upper case abbreviation for the residue
	public String OneLetterName;//A case sensitive one-letter code of the residue. Non-standard residues are to be represented with X.
	public int residueId;
	/**
	 * These two indexes bound this residue's atoms; no ordering between them is enforced.
	 */
	public int startAtomIndex;
	public int endAtomIndex;
	public SecondaryStructure secondaryStructure;
}
