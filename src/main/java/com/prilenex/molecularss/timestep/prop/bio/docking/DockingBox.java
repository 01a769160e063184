package com.prilenex.molecularss.timestep.prop.bio.docking;

import java.io.Serializable;

//Determines a docking box for docking tasks which perform calculations on a set of grid points in the specified dimensions and center. 

public class DockingBox implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Defaults give 60 x 60 x 60 = 216,000 grid points around the grid center.
	 */
	public int npts_x = 60;
	public int npts_y = 60;
	public int npts_z = 60;
	public float gridcenter_x = 0;
	public float gridcenter_y = 0;
	public float gridcenter_z = 0;
	public float spacing = 0.375f;
}
