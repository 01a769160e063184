/*
 * Serializable constant-volume heat capacity data: an array of Cv/R values beside an array of
 * temperatures.
 */
package com.prilenex.molecularss.timestep.prop.thermodynamics;

import java.io.Serializable;

public class ConstantVolumeHeatCapacity implements Serializable {

	private static final long serialVersionUID = 1L;

	public double[] CvByR; //conversion into Kjoule/mol
	public float[] temp; //kelvin
}
