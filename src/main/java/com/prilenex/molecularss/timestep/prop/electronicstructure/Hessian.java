/*
 * Serializable holder for a two-dimensional float Hessian matrix, null until assigned.
 */
package com.prilenex.molecularss.timestep.prop.electronicstructure;

import java.io.Serializable;

public class Hessian implements Serializable{
	private static final long serialVersionUID = 1L;
	
    public float[][] hessian;
}
