package com.prilenex.molecularss.timestep.prop.bio.biopolymer;

import java.util.List;

//Polymers, such as biopolymers (proteins or nucleic acids)
public class BioPolymer {
	/**
	 * Chain list starts null; this class is not Serializable.
	 */
	public List<PrimaryStructure> chains;
}
