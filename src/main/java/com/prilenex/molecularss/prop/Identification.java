/*
 * Serializable label holder whose userLabel starts as "untitled" until a caller assigns another.
 */
package com.prilenex.molecularss.prop;

import java.io.Serializable;

public class Identification implements Serializable{
	private static final long serialVersionUID = 1L;
	
    public String userLabel = "untitled";
	
}
