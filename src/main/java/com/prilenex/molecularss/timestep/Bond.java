/*
 * Serializable link between two atoms with an integer bond type taken from the constants declared
 * here.
 */
package com.prilenex.molecularss.timestep;

import com.prilenex.molecularss.Atom;

import java.io.Serializable;

public class Bond implements Serializable{
	private static final long serialVersionUID = 1L;

	public static final int BONDTYPE_SINGLE = 1;
	public static final int BONDTYPE_DOUBLE = 2;
	public static final int BONDTYPE_TRIPLE = 3;
	public static final int BONDTYPE_AROMATIC = 4;
	public static final int BONDTYPE_HYDROGEN = 5;
	public static final int BONDTYPE_AROMATICDOUBLE = 6;
	
    /**
     * Holds one of the BONDTYPE_ values, 1 through 6, and is 0 if never set.
     */
    public int bondType;
    public Atom atom1;
    public Atom atom2;
    
}
