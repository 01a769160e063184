/*
 * Serializable container for biomolecular structure data: per-atom info, polymer chains, water
 * molecules, hetero groups and two untyped auxiliary maps. waterMolecules and heteroMolecules
 * start as empty lists, while bioAtomInfos, chains and both maps stay null until assigned.
 */
package com.prilenex.molecularss.timestep.prop.bio;

import com.prilenex.molecularss.timestep.prop.bio.biopolymer.PrimaryStructure;
import com.prilenex.molecularss.timestep.prop.bio.hetero.Hetero;
import com.prilenex.molecularss.timestep.prop.bio.hetero.Water;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BioSchema implements Serializable {
	private static final long serialVersionUID = 1L;
	public	ArrayList<BioAtomInfo> bioAtomInfos;
	public	List<PrimaryStructure> chains;		//Polymers such as proteins or nucleic acids
	public List<Water> waterMolecules = new ArrayList<Water>();
	public	List<Hetero> heteroMolecules = new ArrayList<Hetero>();//Ligands, small molecules, Solvent residues, Modified residues, ions

	public Map auxiliaryInfo;
	public Map modelAuxiliaryInfo;
}
