/*
 * Serializable holder for an integer spin state in a public field.
 */
package com.prilenex.molecularss.prop;

import java.io.Serializable;

public class SpinState implements Serializable{
	private static final long serialVersionUID = 1L;
	
    public int spin_state;
	
}
