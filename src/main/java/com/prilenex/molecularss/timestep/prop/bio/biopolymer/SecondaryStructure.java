package com.prilenex.molecularss.timestep.prop.bio.biopolymer;

import java.io.Serializable;

/**
 * Has no serialVersionUID, so the JVM computes one from the class shape.
 */
public class SecondaryStructure implements Serializable {
	
	public String structureId;	//Unique identifier for the secondary structure of the residue 
	public String structureName; //A lower case name for the secondary structure of the residue
}
