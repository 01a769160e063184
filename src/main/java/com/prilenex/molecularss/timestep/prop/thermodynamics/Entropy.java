/*
 * Serializable entropy data, held as an array of S/R values beside an array of temperatures or as
 * low and high sets of seven coefficients, with a format flag that starts false.
 */
package com.prilenex.molecularss.timestep.prop.thermodynamics;

import java.io.Serializable;

public class Entropy implements Serializable {

	private static final long serialVersionUID = 1L;

	public double[] SByR; //conversion into Kjoule/mol/K
	public float[] temp; //kelvin
	
	public double a1_low, a2_low, a3_low, a4_low, a5_low, a6_low, a7_low;
	public double a1_high, a2_high, a3_high, a4_high, a5_high, a6_high, a7_high;
	public static final int CHEMKIN_COEFF_MIDPOINT_TEMP = 1500;

	public boolean hasChemkinFormat = false;
}
