/*
 * Serializable holder for a surface area value, with the unit defaulting to square ångströms.
 */
package com.prilenex.molecularss.timestep.prop.geometrical;

import java.io.Serializable;

public class SurfaceArea  implements Serializable{
	private static final long serialVersionUID = 1L;

	public float surfaceArea;
	public String unit = "Ang^2";
}
