/*
 * Maps an atomic number to the valence subshells used for its period, returned as three parallel
 * arrays packed into a Vector. It also maps an orbital label such as "px" or "dxy" to a 0-based
 * index within its subshell. The two static methods are independent and share no state.
 */
package com.prilenex.molecularssfileconverter.client.util;

import java.util.Vector;

public class AtomicOrbitalEnergyList {
  public static Vector getSymmetryList(int atomicNumber) {
    Vector list = new Vector();
    int[] nList;
    String[] symmetryList;
    int[] quantumList;
////////with input of Atomic number, output principal quantum numbers, orbital symmetries and azimuthal quantum numbers
    if (atomicNumber <= 2) { ////Period 1
      nList = new int[] {
          1};
      symmetryList = new String[] {
          "s"};
      quantumList = new int[] {
          0};
      list.add(nList);
      list.add(symmetryList);
      list.add(quantumList);
    } else if (atomicNumber >= 3 && atomicNumber <= 10) { ////Period 2
      nList = new int[] {
          2, 2};
      symmetryList = new String[] {
          "s", "p"};
      quantumList = new int[] {
          0, 1};
      list.add(nList);
      list.add(symmetryList);
      list.add(quantumList);
    } else if (atomicNumber >= 11 && atomicNumber <= 18) { ////Period 3
      nList = new int[] {
          3, 3, 3};
      symmetryList = new String[] {
          "s", "p", "d"};
      quantumList = new int[] {
          0, 1, 2};
      list.add(nList);
      list.add(symmetryList);
      list.add(quantumList);
    } else if (atomicNumber >= 19 && atomicNumber <= 36) { ////Period 4
      nList = new int[] {
          4, 4, 3};
      symmetryList = new String[] {
          "s", "p", "d"};
      quantumList = new int[] {
          0, 1, 2};
      list.add(nList);
      list.add(symmetryList);
      list.add(quantumList);
    } else if (atomicNumber >= 37 && atomicNumber <= 54) { ////Period 5
      nList = new int[] {
          5, 5, 4};
      symmetryList = new String[] {
          "s", "p", "d"};
      quantumList = new int[] {
          0, 1, 2};
      list.add(nList);
      list.add(symmetryList);
      list.add(quantumList);
    } else if (atomicNumber >= 55 && atomicNumber <= 86) { ////Period 6
      nList = new int[] {
          6, 6, 5};
      symmetryList = new String[] {
          "s", "p", "d"};
      quantumList = new int[] {
          0, 1, 2};
      list.add(nList);
      list.add(symmetryList);
      list.add(quantumList);
    } else if (atomicNumber >= 87 && atomicNumber <= 111) { ////Period 7
      nList = new int[] {
          7, 7, 6};
      symmetryList = new String[] {
          "s", "p", "d"};
      quantumList = new int[] {
          0, 1, 2};
      list.add(nList);
      list.add(symmetryList);
      list.add(quantumList);
    } else {
      // Numbers above 111 get a single entry of n 0, an empty label and l 0, rather than an empty
      // Vector.
      nList = new int[] {
          0};
      symmetryList = new String[] {
          ""};
      quantumList = new int[] {
          0};
      list.add(nList);
      list.add(symmetryList);
      list.add(quantumList);
    }
    return list;
  }

  public static int getMagneticQuantumNo(String orbitalType) {
    // Matching ignores case, so "Pz" gives 2. A null label throws NullPointerException here, and
    // any label not listed gives -1.
    String localName = orbitalType.toLowerCase();
    if (localName.equals("s")) {
      return 0;
    } else if (localName.equals("px")) {
      return 0;
    } else if (localName.equals("py")) {
      return 1;
    } else if (localName.equals("pz")) {
      return 2;
    } else if (localName.equals("dz2")) {
      return 0;
    } else if (localName.equals("dxz")) {
      return 1;
    } else if (localName.equals("dyz")) {
      return 2;
    } else if (localName.equals("d(x2-y2)")) {
      return 3;
    } else if (localName.equals("dxy")) {
      return 4;
    } else {
      return -1;
    }
  }

  public static void main(String[] args) {
    // Splits "3-10" into "3" and "10" and uses each part as a regular expression against "3",
    // printing true and then false.
    String s = "3-10";
    String[] s2 = s.split("-");
    System.out.println("3".matches(s2[0]));
    System.out.println("3".matches(s2[1]));
  }
}
