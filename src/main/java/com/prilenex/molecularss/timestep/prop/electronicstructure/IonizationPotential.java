/*
 * Serializable ionization potential value with a free-form unit string that is null until set.
 */
package com.prilenex.molecularss.timestep.prop.electronicstructure;

import java.io.Serializable;

public class IonizationPotential implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public float value;
	public String unit;

}
