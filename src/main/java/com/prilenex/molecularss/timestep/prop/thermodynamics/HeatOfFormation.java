/*
 * Serializable holder for a single heat of formation value.
 */
package com.prilenex.molecularss.timestep.prop.thermodynamics;

import java.io.Serializable;

public class HeatOfFormation implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public float energy;    //kJoule/mol
}
