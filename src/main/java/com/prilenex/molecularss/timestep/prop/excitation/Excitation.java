/*
 * Serializable record of one excited state: its energy, spin-state label and oscillator strength.
 */
package com.prilenex.molecularss.timestep.prop.excitation;

import com.prilenex.molecularss.timestep.prop.electronicstructure.Energy;

import java.io.Serializable;

public class Excitation implements Serializable {
	private static final long serialVersionUID = 1L;

	public Energy energy;
	public String spin_state; //singlet, triplet, doublet, quartet, sextet 
	public float osc_strength;

	public Excitation(){
		// Created up front so callers can fill the energy without a null check.
		energy = new Energy();
	}
}
