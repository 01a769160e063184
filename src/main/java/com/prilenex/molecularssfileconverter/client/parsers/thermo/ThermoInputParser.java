/*
 * Supplies helpers for reading thermochemistry input text: a numeric check, a formula builder, and
 * two classifiers that map a line's leading words to the KW_ integer codes. containsKeyword
 * recognizes short prefixes such as temp or freq, while containsKeywordF recognizes longer section
 * headings such as Cartesian Force Constants. Both return -1 when no heading matches, and the two
 * share KW_HESS and KW_COOR.
 */
package com.prilenex.molecularssfileconverter.client.parsers.thermo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThermoInputParser

{

	/**
	 * Delegates to Double.parseDouble, so surrounding whitespace is ignored and strings such as
	 * 1e-3, NaN and Infinity count as numbers, while a null argument throws NullPointerException
	 * instead of returning false.
	 */
	public boolean isNumber(String str) {
		try {
			Double.parseDouble(str);
			return true;
		}
		catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Counts the first token of each line as an atom label and emits the labels in first-seen
	 * order, adding the count only when it exceeds one: lines C 0 0 0, H 1 0 0, H -1 0 0, C 0 1 0
	 * give C2H2.
	 */
	private String constructFormula(String text) {

		// split drops trailing empty strings, but a blank line in the middle yields an empty label
		// that is counted like any other.
		String[] lines = text.split("\\n");
		Map<String, Integer> atomicCount = new LinkedHashMap<String, Integer>();
		List<String> atomArray = new ArrayList<String>();
		for (int i = 0; i < lines.length; i++) {
			String atom = lines[i].trim().split("\\s", 2)[0];

			if (atomicCount.containsKey(atom)) {
				Integer old = atomicCount.get(atom);
				atomicCount.put(atom, new Integer(old.intValue() + 1));
			} else {
				atomicCount.put(atom, new Integer(1));
				atomArray.add(atom);
			}
		}
		StringBuffer formula = new StringBuffer();
		for (String atomicLabel : atomArray) {
			String count = atomicCount.get(atomicLabel).toString();
			formula.append(atomicLabel);
			// The count is compared as text, so a label seen once is written bare, for example O
			// rather than O1.
			if (!count.equals("1"))
				formula.append(count);
		}
		return formula.toString();
	}

	/**
	 * matches() needs the whole line to match, but only the leading prefix is captured, the rest
	 * is free, and case is ignored: Temperature 298.15 gives KW_TEMP, Moment of inertia gives
	 * KW_MOME, Molecular mass gives KW_MOLA, and a line starting with a space gives -1.
	 */
	private int containsKeyword( String line ) {
		String gaussianCharacteristicRegex = "(name|titl|form|temp|symm|coor|mome|mol|hess|freq|scal|ener|hind|phas|heat).*";
		Pattern gaussianCharacteristicPattern = Pattern.compile( gaussianCharacteristicRegex, Pattern.CASE_INSENSITIVE );
		Matcher gaussianCharacteristicMatcher = gaussianCharacteristicPattern.matcher( line );
		if ( gaussianCharacteristicMatcher.matches() )
		{
			if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "name" ) )
			{
				return KW_NAME; 
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "titl" ) )
			{
				return KW_TITL;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "form" ) )
			{
				return KW_FORM;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "temp" ) )
			{
				return KW_TEMP;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "symm" ) )
			{
				return KW_SYMM;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "coor" ) )
			{
				return KW_COOR;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "mome" ) )
			{
				return KW_MOME;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "mol" ) )
			{
				return KW_MOLA;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "hess" ) )
			{
				return KW_HESS;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "freq" ) )
			{
				return KW_FREQ;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "scal" ) )
			{
				return KW_SCAL;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "ener" ) )
			{
				return KW_ENER;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "hind" ) )
			{
				return KW_HIND;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "phas" ) )
			{
				return KW_PHAS;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "heat" ) )
			{
				return KW_HEAT;
			}
		}
		return -1;
	}
	
	/**
	 * Works like containsKeyword but with full heading text: SCF Energy gives KW_ENERAU, and lines
	 * starting Int Atom Types or Atom Types both give KW_ATOMTY.
	 */
	private int containsKeywordF( String line ) {
		String gaussianCharacteristicRegex = "(cartesian force constants|current cartesian coordinates|atomic numbers|scf energy|multiplicity|" +
										     "dipole moment|int atom types|atom types|nuclear charges|Cartesian Gradient).*";
		Pattern gaussianCharacteristicPattern = Pattern.compile( gaussianCharacteristicRegex, Pattern.CASE_INSENSITIVE );
		Matcher gaussianCharacteristicMatcher = gaussianCharacteristicPattern.matcher( line );
		if ( gaussianCharacteristicMatcher.matches() )
		{
			if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "cartesian force constants" ) )
			{
				return KW_HESS;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "current cartesian coordinates" ) )
			{
				return KW_COOR;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "atomic numbers" ) )
			{
				return KW_ATOMNO;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "scf energy" ) )
			{
				return KW_ENERAU;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "multiplicity" ) )
			{
				return KW_MULT;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "dipole moment" ) )
			{
				return KW_DIPO;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "atom types" ) ||
					  gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "int atom types" ))
			{
				return KW_ATOMTY;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "nuclear charges" ) )
			{
				return KW_NUCL;
			}
			else if ( gaussianCharacteristicMatcher.group( 1 ).equalsIgnoreCase( "Cartesian Gradient" ) )
			{
				return KW_GRAD;
			}
		}
		return -1;
	}

	/**
	 * Values 0 to 14 come from containsKeyword; KW_GRAD (15) and 20 to 25 come only from
	 * containsKeywordF, which also reuses KW_HESS and KW_COOR.
	 */
	public final static int KW_TITL = 0;

	public final static int KW_NAME = 1;

	public final static int KW_FORM = 2;

	public final static int KW_PHAS = 3;

	public final static int KW_SYMM = 4;

	public final static int KW_COOR = 5;

	public final static int KW_MOLA = 6;

	public final static int KW_MOME = 7;

	public final static int KW_SCAL = 8;

	public final static int KW_TEMP = 9;

	public final static int KW_ENER = 10;

	public final static int KW_FREQ = 11;

	public final static int KW_HIND = 12;

	public final static int KW_HESS = 13;

	public final static int KW_HEAT = 14;

	public final static int KW_GRAD = 15;

	public final static int KW_ATOMNO = 20;

	public final static int KW_MULT = 21;

	public final static int KW_DIPO = 22;
	
	public final static int KW_ATOMTY = 23;

	public final static int KW_NUCL = 24;

	/**
	 * Kept separate from KW_ENER, which containsKeyword returns for lines starting with ener.
	 */
	public final static int KW_ENERAU = 25;


}
