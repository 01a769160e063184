/*
 * Serializable holder for a solvation free energy value, with a default unit string.
 */
package com.prilenex.molecularss.timestep.prop.solvation;

import java.io.Serializable;

public class SolvationFreeEnergy implements Serializable{
	private static final long serialVersionUID = 1L;

	public float solvationFreeEnergy;
	public String unit = "kJ/mol";
}
