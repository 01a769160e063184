/*
 * Holds the values gathered from one thermochemistry input file in public fields, mostly strings,
 * alongside the file's raw bytes and name. getString turns a subset of these fields into a
 * readable summary. copy builds a second instance that shares the string references but owns its
 * own byte array.
 */
package com.prilenex.molecularssfileconverter.client.parsers.thermo;

public class ThermoInputInfo

{

	private static final long serialVersionUID = -3121594345480780399L;

	public ThermoInputInfo() {

	}

	public String displayMessage;

	public String errorMessage;

	public String fileTypeString;


	public String title;

	public String author;

	public String date;

	public String molecularFormula;

	public String basisSet;

	public String pointGroup;

	public String rotationalConstants;

	/**
	 * An int, so it defaults to 0, and getString prints it even when no charge was set.
	 */
	public int charge;

	public String multiplicity;

	public String phase;

	public String symmetry;

	public String dipoleMoment;

	public String temperature;

	/**
	 * Raw file contents; copy duplicates this array instead of sharing it.
	 */
	public byte[] fileAsBytes;

	public String fileName;

	public String electronicState;

	public String levelOfTheory;

	public String heatOfFormation;


	public String gradient;

	public String energy;

	public String molecularMass;

	public String momentOfInertia;

	public String hinderRotor;

	public String frequencies;

	public String frequencyScaling;

	public String coordinates;

	public String fileSummary;

	public String hessian;

	public String inputName;

	/**
	 * Always writes the header, the formula and the charge. Each other line appears only when its
	 * field is non-null and non-empty, except temperature, which only needs to be non-null. A null
	 * molecularFormula prints as the word null.
	 */
	public String getString() {
		StringBuffer buff = new StringBuffer();
		buff.append("Molecular group derived from Thermo Input File.\n");
		// The error message comes before the display message, and each gets its own line.
		if (!(errorMessage == null) && !errorMessage.equals("")) {
			buff.append(errorMessage + "\n");
		}
		if (!(displayMessage == null) && !displayMessage.equals("")) {
			buff.append(displayMessage + "\n");
		}
		buff.append("\n");
		buff.append("Molecular Formula:  " + molecularFormula + "\n");
		if (!(date == null) && !date.equals("")) {
			buff.append("Date:  " + date + "\n");
		}
		if (!(author == null) && !author.equals("")) {
			buff.append("Author:  " + author + "\n");
		}
		if (!(title == null) && !title.equals("")) {
			buff.append("Job Control:  " + title + "\n");
		}
		if (!(basisSet == null) && !basisSet.equals("")) {
			buff.append("Basis Set:   " + basisSet + "\n");
		}
		buff.append("Charge:  " + charge + "\n");
		if (!(multiplicity == null) && !multiplicity.equals("")) {
			buff.append("Multiplicity:  " + multiplicity + "\n");
		}
		if (!(pointGroup == null) && !pointGroup.equals("")) {
			buff.append("Point ChemicalGroup:  " + pointGroup + "\n");
		}
		if (!(electronicState == null) && !electronicState.equals("")) {
			buff.append("Electronic State:  " + electronicState + "\n");
		}
		if (!(rotationalConstants == null) && !rotationalConstants.equals("")) {
			buff.append("Rotational Constants (GHz):  " + rotationalConstants + "\n");
		}
		// An empty temperature still produces the Thermochemistry section, with a blank value
		// before the word Kelvin.
		if( temperature != null ){
			buff.append("\n");
			buff.append("Thermochemistry Properties:\n");
			buff.append("Temperature   " + temperature+" Kelvin.\n");
		}

		return buff.toString();
	}

	/**
	 * Every field is copied. Strings are immutable, so sharing their references keeps the two
	 * instances independent, and only the mutable byte array needs duplicating.
	 */
	public ThermoInputInfo copy() {
		ThermoInputInfo copy = new ThermoInputInfo();
		copy.author = author;
		copy.basisSet = basisSet;
		copy.charge = charge;
		copy.date = date;
		copy.dipoleMoment = dipoleMoment;
		copy.displayMessage = displayMessage;
		copy.electronicState = electronicState;
		copy.errorMessage = errorMessage;
		copy.levelOfTheory = levelOfTheory;
		copy.molecularFormula = molecularFormula;
		copy.multiplicity = multiplicity;
		copy.pointGroup = pointGroup;
		copy.rotationalConstants = rotationalConstants;
		copy.temperature = temperature;
		copy.title = title;
		copy.inputName = inputName;
		copy.molecularMass = molecularMass;
		copy.momentOfInertia = momentOfInertia;
		copy.hinderRotor = hinderRotor;
		copy.energy = energy;
		copy.frequencies = frequencies;
		copy.coordinates = coordinates;
		copy.heatOfFormation = heatOfFormation;
		copy.symmetry = symmetry;
		copy.hessian = hessian;
		copy.phase = phase;
		copy.gradient = gradient;
		copy.frequencyScaling = frequencyScaling;
		copy.fileTypeString = fileTypeString;
		copy.fileSummary = fileSummary;


		// A null fileAsBytes leaves the copy's array null, which is its default.
		if (fileAsBytes != null) {
			copy.fileAsBytes = new byte[fileAsBytes.length];
			System.arraycopy(fileAsBytes, 0, copy.fileAsBytes, 0, fileAsBytes.length);
		}
		copy.fileName = fileName;
		return copy;
	}

}
