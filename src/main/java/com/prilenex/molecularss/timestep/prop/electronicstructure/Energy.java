/*
 * Serializable energy value with its unit, which defaults to "unknown", and the name of the method
 * that produced it.
 */
package com.prilenex.molecularss.timestep.prop.electronicstructure;

import java.io.Serializable;

public class Energy implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public float value;
	public String energyValue_unit = "unknown";
	public String method; //Like "local density approximation (LDA)" etc.
}
