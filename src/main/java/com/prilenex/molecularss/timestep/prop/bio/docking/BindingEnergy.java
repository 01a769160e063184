/*
 * Serializable binding energy value that starts at zero with a unit of kcal/mol.
 */
package com.prilenex.molecularss.timestep.prop.bio.docking;

import java.io.Serializable;

public class BindingEnergy implements Serializable {
	private static final long serialVersionUID = 1L;
	public float value=0;
	public String unit="kcal/mol";
}
