/*
 * Serializable holder for one position along a reaction path.
 */
package com.prilenex.molecularss.timestep.prop.reaction;

import java.io.Serializable;

public class ReactionPath implements Serializable{
	private static final long serialVersionUID = 1L;

	public float s; //s between 0 and 1
}
