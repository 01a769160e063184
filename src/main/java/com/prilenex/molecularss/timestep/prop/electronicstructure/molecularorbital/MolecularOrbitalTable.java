/*
 * Plain serializable holder for molecular orbital results: alpha and beta arrays of energies,
 * labels, occupancies and a 2-D coefficient table, plus label and Atom arrays for the basis
 * functions, with text fields preset to defaults.
 */
package com.prilenex.molecularss.timestep.prop.electronicstructure.molecularorbital;

import com.prilenex.molecularss.Atom;

import java.io.Serializable;

public class MolecularOrbitalTable implements Serializable{
	private static final long serialVersionUID = 1L;

	public String mo_energy_units = "unknown";
	public String mo_type = "Delocalized";
	public String type = "Slater";
	public String basisSet = "PM6";

	public double[] alpha_mo_energy;
	public String[] alpha_mo_label;
	public int[] alpha_mo_occupancy;
	public double[][] alpha_mo_aocoeff;

	public double[] beta_mo_energy;
	public String[] beta_mo_label;
	public int[] beta_mo_occupancy;
	public double[][] beta_mo_aocoeff;

	public int[] m;
	public int[] n;
	public int[] l;

	public String[] ao_label;
	public Atom[] ao_atom;
}
