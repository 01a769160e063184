/*
 * Serializable holder for a free-text summary string in a public field.
 */
package com.prilenex.molecularss.prop;

import java.io.Serializable;

public class Summary implements Serializable{
	private static final long serialVersionUID = 1L;
	
    public String summary;
}
