/*
 * Serializable calculated IR spectrum: a list of Vibration entries, started empty, and a frequency
 * unit label that stays unknown until set.
 */
package com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated;

import java.io.Serializable;
import java.util.Vector;

public class IRSpectra implements Serializable{
	private static final long serialVersionUID = 1L;

	public Vector<Vibration> vVibration;
	public String frequency_units = "unknown";
	
	public IRSpectra(){
		vVibration = new Vector<Vibration>();
	}
}
