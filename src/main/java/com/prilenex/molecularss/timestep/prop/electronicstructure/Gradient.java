package com.prilenex.molecularss.timestep.prop.electronicstructure;

import java.io.Serializable;

public class Gradient implements Serializable{
	private static final long serialVersionUID = 1L;

	//No detailed gradient is stored, only the gradient norm
	
    public float gradientNorm;
    /**
     * This default unit applies to gradientNorm; overwrite it if the norm uses another.
     */
    public String unit = "Kcal/Mol/Angstrom";
	
}
