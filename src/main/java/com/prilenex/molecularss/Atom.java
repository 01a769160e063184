/*
 * Serializable record of one atom, holding its atomic number, default zero.
 */
package com.prilenex.molecularss;

import java.io.Serializable;

public class Atom implements Serializable {

	private static final long serialVersionUID = 1L;

	public int atomicNumber = 0;
}
