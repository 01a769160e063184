/*
 * Serializable holder for a single symmetry label kept as free text.
 */
package com.prilenex.molecularss.timestep.prop.geometrical;

import java.io.Serializable;

public class Symmetry  implements Serializable{
	private static final long serialVersionUID = 1L;

	public String symmetry;
}
