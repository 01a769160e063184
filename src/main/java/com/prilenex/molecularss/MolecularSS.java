/*
 * Holds a molecule's atoms, its timesteps and a mixed list of property objects, and finds
 * properties by their exact runtime class. Class matching uses ==, so a subclass instance never
 * matches its parent class. clone deep-copies the whole structure by serializing it to bytes and
 * reading it back, so every element of all three vectors must be serializable.
 */
package com.prilenex.molecularss;

import com.prilenex.molecularss.timestep.Timestep;

import java.io.Serializable;
import java.util.Vector;

public class MolecularSS implements Serializable {

	private static final long serialVersionUID = 1L;

	public Vector<Atom> vAtom = new Vector<>();

	public Vector vProperty = new Vector<>();

	public Vector<Timestep> vTimestep = new Vector<>();

	public Object getProperty(Class classname) {
		for (int i = 0; i < vProperty.size(); i++) {
			Object bi = vProperty.get(i);
			if (classname == bi.getClass())
				return bi;
		}
		// Returns null when no property has exactly this class.
		return null;
	}

	public Vector getAllProperties(Class classname) {
		Vector vec = new Vector();
		for (int i = 0; i < vProperty.size(); i++) {
			Object bi = vProperty.get(i);
			if (classname == bi.getClass())
				vec.add(bi);
		}
		return vec;
	}

	public void removeProperty(Class classname) {
		Vector vec = getAllProperties(classname);
		if (vec == null || vec.isEmpty())
			return;
		// Each matched object is removed by Vector.remove(Object), which deletes the first equal
		// element.
		for (int i = 0; i < vec.size(); i++)
			vProperty.remove(vec.get(i));
	}

	// Deep copy via serialization
	@Override
	public MolecularSS clone() {
		try {
			// The ObjectTool helpers catch their own failures and return null, so a failed copy
			// yields null here rather than an exception.
			MolecularSS sschem = (MolecularSS) ObjectTool.byteArray2Object(ObjectTool.object2ByteArray(this));
			return sschem;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
