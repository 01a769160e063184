/*
 * Holds one snapshot of a molecular system: atom positions keyed by Atom, a unit label, a bond
 * list and an open list of property objects. Properties are matched by exact runtime class, so
 * getProperty returns the first match, getAllProperties returns every match, and removeProperty
 * drops them all.
 */
package com.prilenex.molecularss.timestep;

import com.prilenex.molecularss.Atom;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

public class Timestep implements Serializable, Cloneable{
    private static final long serialVersionUID = 1L;
    
    /*     * All atom positions of the current timestep.     * */
    public HashMap<Atom, Point3D> hmAtomPosition = new HashMap<Atom, Point3D>();
    public String atomPositions_units = "";
    public Vector<Bond> vBond = new Vector<Bond>();
    public Vector vProperty = new Vector();
    
    /**
     * Compares classes for equality rather than using instanceof, so instances of a subclass are
     * skipped, and it returns null when nothing matches.
     */
    public Object getProperty(Class c) {
    	for (int i=0; i<this.vProperty.size(); i++) {
    		Object o = this.vProperty.get(i);
    		if (c == o.getClass()) return o;
    	}
    	return null;
    }
    
    public Vector getAllProperties(Class c) {
    	Vector v = new Vector();
    	for (int i=0; i<this.vProperty.size(); i++) {
    		Object o = this.vProperty.get(i);
    		if (c == o.getClass()) v.add(o);
    	}
    	return v;
    }
    
    public void removeProperty(Class c) {
    	Vector v = this.getAllProperties(c);
    	if (v == null || v.isEmpty()) return;
    	for (int i=0; i<v.size(); i++) {
    		// Vector.remove(Object) drops the first element equal to each match collected above.
    		this.vProperty.remove(v.get(i));
    	}
    }
    
    @Override
    public Object clone() {
    	try {
    		Timestep aTimestep = new Timestep();
    		
    		// These are shallow copies, so the clone has its own map and vectors and adding or
    		// removing entries leaves this timestep unchanged. The Atom, Point3D, Bond and
    		// property objects inside are shared.
    		aTimestep.hmAtomPosition = (HashMap<Atom, Point3D>)this.hmAtomPosition.clone();
    		aTimestep.atomPositions_units = this.atomPositions_units;
    		aTimestep.vBond = (Vector<Bond>)this.vBond.clone();
    		aTimestep.vProperty = (Vector)this.vProperty.clone();
    		
    		return aTimestep;
    	}catch(Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
}
