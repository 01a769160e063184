/*
 * Serializable three-component float displacement, stored per atom in a Vibration.
 */
package com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated;

import java.io.Serializable;

public class Vector3D implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public float dx,dy,dz;
}
