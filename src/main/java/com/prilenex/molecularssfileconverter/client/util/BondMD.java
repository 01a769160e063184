package com.prilenex.molecularssfileconverter.client.util;

/**
 * This class represent a bond between two atoms.
 */
public class BondMD {

  /**
   * Copies SINGLE's current value when built; the constants are not final.
   */
  public int bondType = SINGLE;

  public static int SINGLE = 1;

  public static int DOUBLE = 2;

  public static int TRIPLE = 3;

  public static int AROMATIC = 4;

  public static int HYDROGEN = 5;

}
