/*
 * Serializable holder for a single float charge value, kept in a public field.
 */
package com.prilenex.molecularss.prop;

import java.io.Serializable;

public class Charge implements Serializable{
	private static final long serialVersionUID = 1L;
	
    public float charge;
}
