/*
 * Serializable list of Excitation records; the constructor starts it empty, never null.
 */
package com.prilenex.molecularss.timestep.prop.excitation;

import java.io.Serializable;
import java.util.Vector;

public class ExcitationCorpus implements Serializable {
	private static final long serialVersionUID = 1L;

	public Vector<Excitation> corp;
	
	public ExcitationCorpus(){
		corp = new Vector<Excitation>();
	}
}
