/*
 * Serializable constant-pressure heat capacity data, held either as an array of Cp/R values beside
 * an array of temperatures or as low and high sets of five coefficients.
 */
package com.prilenex.molecularss.timestep.prop.thermodynamics;

import java.io.Serializable;

public class ConstantPressureHeatCapacity implements Serializable {

	private static final long serialVersionUID = 1L;

	public double[] CpByR; //conversion into Kjoule/mol
	public float[] temp; //kelvin
	
	public double a1_low, a2_low, a3_low, a4_low, a5_low;
	public double a1_high, a2_high, a3_high, a4_high, a5_high;
	public static final int CHEMKIN_COEFF_MIDPOINT_TEMP = 1500;

	public boolean hasChemkinFormat = false;
}
