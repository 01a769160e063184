/*
 * Serializable holder for a single pKa value stored as a float.
 */
package com.prilenex.molecularss.timestep.prop.electronicstructure;

import java.io.Serializable;

public class pKa implements Serializable {
	private static final long serialVersionUID = 1L;

	public float pKa;
}
