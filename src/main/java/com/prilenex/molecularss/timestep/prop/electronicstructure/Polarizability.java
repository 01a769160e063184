/*
 * Serializable polarizability value whose unit string defaults to cubic angstroms, written
 * "Ang^3".
 */
package com.prilenex.molecularss.timestep.prop.electronicstructure;

import java.io.Serializable;

public class Polarizability implements Serializable{
	private static final long serialVersionUID = 1L;

	public float polarizability;
	public String unit = "Ang^3";
}
