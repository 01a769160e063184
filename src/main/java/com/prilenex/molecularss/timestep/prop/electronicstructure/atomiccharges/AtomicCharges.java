package com.prilenex.molecularss.timestep.prop.electronicstructure.atomiccharges;

import com.prilenex.molecularss.Atom;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Lookups depend on Atom's equals and hashCode; an atom missing from the map yields null.
 */
public class AtomicCharges implements Serializable {
	private static final long serialVersionUID = 1L;
    
	//charge type, e.g. "Mulliken", "Natural", "Hirshfeld", "ESP", etc.
	public String type = "Mulliken";
	
	/**
	 * Key is Atom object, value is charge or Mulliken etc. 
	 */
	public HashMap<Atom, Float> hmCharge = new HashMap<Atom, Float> ();
}
