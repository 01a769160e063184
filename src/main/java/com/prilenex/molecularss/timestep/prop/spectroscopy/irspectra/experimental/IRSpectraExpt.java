/*
 * Serializable experimental IR spectrum: a list of VibrationExpt peaks, started empty, with a
 * frequency unit, a spectrum type defaulting to absorbance, and a reference string.
 */
package com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.experimental;

import java.io.Serializable;
import java.util.Vector;

public class IRSpectraExpt implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public Vector<VibrationExpt> vVibrationExpt;
	public String frequency_units = "unknown", type = "absorbance";;
	public String reference;
	
	public IRSpectraExpt(){
		vVibrationExpt = new Vector<VibrationExpt>();
	}
}
