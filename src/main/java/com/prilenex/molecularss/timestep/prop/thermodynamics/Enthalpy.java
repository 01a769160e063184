/*
 * Serializable enthalpy description as low and high sets of six coefficients plus a unit label,
 * with a copy method for duplicating the coefficients.
 */
package com.prilenex.molecularss.timestep.prop.thermodynamics;

import java.io.Serializable;

public class Enthalpy implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public double a1_low, a2_low, a3_low, a4_low, a5_low, a6_low;
	public double a1_high, a2_high, a3_high, a4_high, a5_high, a6_high;
	public static final int CHEMKIN_COEFF_MIDPOINT_TEMP = 1500;
	public String enthalpy_unit = "unknown";
	
	/**
	 * Builds a new Enthalpy and copies each of the twelve coefficients field by field; they are
	 * primitive doubles, so later changes to either object never reach the other.
	 */
	public Enthalpy copy(){
		Enthalpy tempH = new Enthalpy();
		tempH.a1_low = this.a1_low;
		tempH.a2_low = this.a2_low;
		tempH.a3_low = this.a3_low;
		tempH.a4_low = this.a4_low;
		tempH.a5_low = this.a5_low;
		tempH.a6_low = this.a6_low;
		
		tempH.a1_high = this.a1_high;
		tempH.a2_high = this.a2_high;
		tempH.a3_high = this.a3_high;
		tempH.a4_high = this.a4_high;
		tempH.a5_high = this.a5_high;
		tempH.a6_high = this.a6_high;
		return tempH;
	}
}
