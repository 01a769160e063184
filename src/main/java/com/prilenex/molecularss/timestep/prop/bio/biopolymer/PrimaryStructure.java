package com.prilenex.molecularss.timestep.prop.bio.biopolymer;

import java.io.Serializable;
import java.util.List;

public class PrimaryStructure implements Serializable {
	private static final long serialVersionUID = 1L;
    
//	Within a molecule, a chain must be uniquely identified;
	public String chainId;

	/**
	 * Starts null; uniqueness of chainId is not checked in this class.
	 */
	public List<Residue> residues;
}
