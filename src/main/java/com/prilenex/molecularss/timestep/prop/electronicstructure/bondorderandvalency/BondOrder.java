package com.prilenex.molecularss.timestep.prop.electronicstructure.bondorderandvalency;

import com.prilenex.molecularss.Atom;

import java.io.Serializable;
import java.util.HashMap;

public class BondOrder implements Serializable {
	private static final long serialVersionUID = 1L;
    
	public HashMap<Atom, Integer> hmAtomIndex = new HashMap<Atom, Integer> ();
	//Its key is the string formed by the index of atom1, and the index of atom2.
	//The index of atom1 must be bigger than that of atom2.
	public HashMap<String, Double> hmBondOrder = new HashMap<String, Double> ();
	
	/**
	 * Throws NullPointerException if either atom has no index or the pair has no stored order.
	 */
	public double getBondOrder(Atom atom1, Atom atom2) {
		int index1 = this.hmAtomIndex.get(atom1).intValue();
		int index2 = this.hmAtomIndex.get(atom2).intValue();
		// Larger index goes first, so atoms with indices 2 and 7 give the key "7_2".
		if (index2 > index1) {
			int tmpIndex = index1;
			index1 = index2;
			index2 = tmpIndex;
		}
		
		String keyStr = index1+"_"+index2;
		double bondOder = this.hmBondOrder.get(keyStr).doubleValue();
		return bondOder;
	}
}
