/*
 * Serializable holder for a molecular volume value, with the unit defaulting to cubic ångströms.
 */
package com.prilenex.molecularss.timestep.prop.geometrical;

import java.io.Serializable;

public class MolecularVolume implements Serializable {
	private static final long serialVersionUID = 1L;

	public float molecularVolume;
	public String unit = "Ang^3";
}
