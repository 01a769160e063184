/*
 * Serializable record of a hetero group, holding its id, owning chain, three-letter code and the
 * begin and end atom indices it spans.
 */
package com.prilenex.molecularss.timestep.prop.bio.hetero;

import com.prilenex.molecularss.timestep.prop.bio.biopolymer.PrimaryStructure;

import java.io.Serializable;

public class Hetero implements Serializable {
	private static final long serialVersionUID = 1L;

	public String heteroId;
	public PrimaryStructure chain;
	public String threeLetterCode;
	
	public int beginAtomIndex;
	public int endAtomIndex;
}
