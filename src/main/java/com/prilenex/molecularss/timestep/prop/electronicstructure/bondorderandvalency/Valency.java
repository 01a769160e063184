/*
 * Serializable map from each Atom to its valency as a double, which starts empty and is filled by
 * callers.
 */
package com.prilenex.molecularss.timestep.prop.electronicstructure.bondorderandvalency;

import com.prilenex.molecularss.Atom;

import java.io.Serializable;
import java.util.HashMap;

public class Valency implements Serializable {
	private static final long serialVersionUID = 1L;

	public HashMap<Atom, Double> hmAtomValency = new HashMap<Atom, Double> ();
}
