/*
 * Serializable calculated vibrational mode: a map from each Atom to its Vector3D displacement,
 * plus frequency, IR and Raman amplitudes, a symmetry label and an imaginary-frequency flag.
 */
package com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated;

import com.prilenex.molecularss.Atom;

import java.io.Serializable;
import java.util.HashMap;

public class Vibration implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public HashMap<Atom, Vector3D> vibrationModes;
	public double frequency, ir_amplitude, raman_amplitude;
	public String symmetry;
	
	public boolean isImaginaryFrequency = false;
	
	public Vibration(){
		// Starts empty, so entries can be put without a null check.
		vibrationModes = new HashMap<Atom, Vector3D>();
	}
}
