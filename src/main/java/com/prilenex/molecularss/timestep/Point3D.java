/*
 * Serializable mutable point holding x, y and z float coordinates as public fields.
 */
package com.prilenex.molecularss.timestep;

import java.io.Serializable;

public class Point3D implements Serializable{
	private static final long serialVersionUID = 1L;
	
    public float x, y, z;
}
