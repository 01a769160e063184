/*
 * Serializable single measured IR peak holding its frequency and IR amplitude.
 */
package com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.experimental;

import java.io.Serializable;

public class VibrationExpt implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public double frequency, ir_amplitude;
}
