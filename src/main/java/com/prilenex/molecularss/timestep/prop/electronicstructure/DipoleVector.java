/*
 * Serializable dipole vector holding its x, y and z components as floats.
 */
package com.prilenex.molecularss.timestep.prop.electronicstructure;

import java.io.Serializable;

public class DipoleVector implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public float dx;
	public float dy;
	public float dz;

}
