package com.prilenex.molecularssfileconverter.client.util;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.timestep.Bond;
import com.prilenex.molecularss.timestep.Point3D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Working data for one atom while bonds are assigned. covalency starts at 6 and is a boxed Float,
 * so a null value throws NullPointerException in getPermittedBonds.
 */
public class AtomVO {
  Atom atom;
  int id;
  ArrayList bonds = new ArrayList();
  Map closeAtomsMap = new HashMap();
  Point3D position = new Point3D();
  Float covalency = 6f;

  /**
   * Returns a fresh list of the map's values in HashMap key order, which is unspecified.
   */
  List getClosestAtoms() {
    List atomsList = new ArrayList();
    Object[] atomsArray = closeAtomsMap.keySet().toArray();
    for (int i = 0; i < atomsArray.length; i++) {
      atomsList.add(closeAtomsMap.get(atomsArray[i]));
    }
    return atomsList;
  }

  List getClosestNonHydrogenAtoms() {
    List atomsList = new ArrayList();
    Object[] atomsArray = closeAtomsMap.keySet().toArray();
    for (int i = 0; i < atomsArray.length; i++) {
      // Every value in closeAtomsMap must be an AtomVO with a non-null atom, or this cast or the
      // next line throws.
      AtomVO avo = (AtomVO)closeAtomsMap.get(atomsArray[i]);
      //We make sure that the atom is not a hydrogen
      if (avo.atom.atomicNumber != 1) {
        atomsList.add(avo);
      }
    }
    return atomsList;
  }


  /**
   * bonds must hold only Bond objects; anything else throws ClassCastException.
   */
  int countBondOfType(int bondType) {
    int bondCount = 0;
    for (Iterator iter = bonds.iterator(); iter.hasNext(); ) {
      Bond bond = (Bond) iter.next();
      if (bond.bondType == bondType) {
        bondCount++;
      }
    }
    return bondCount;
  }

  /**
   * Codes 1 to 4 match BondMD's SINGLE, DOUBLE, TRIPLE and AROMATIC, and the result is ordered 1,
   * 4, 2, 3. Carbon at 6 gives [1, 4, 2, 3]; oxygen at exactly 2 gives [1, 2]; nitrogen at 1.5
   * gives [1, 4]; below 1 gives an empty list.
   */
  List getPermittedBonds() {
    List permittedBonds = new ArrayList();
    if (covalency >= 1) {
      permittedBonds.add(1); //single bond is permitted
    }
    if (covalency >= 1.5 && covalency != 2) {
      //C, N, O and Si would be possibly aromatic
      //If the valency is 1, when covalency is "1" it cannot be aromatic
      //except in the case of carbon
      if (atom.atomicNumber == 6 || atom.atomicNumber == 7 || atom.atomicNumber == 8 || atom.atomicNumber == 14) {
        //does not check whether the neighbour would be aromatic
        permittedBonds.add(4);
      }
    }
    // This branch and the one above never both add 4, since 1 is below 1.5.
    if (covalency == 1 && atom.atomicNumber == 6) {
      //For carbon if the geminal atoms are part of an aromatic
      //if the valence is 1 then look if it has two geminal atoms
      //with aromatic link
      if (this.countBondOfType(4) == 2) {
        permittedBonds.add(4);
      }
    }
    if (covalency >= 2) {
      //The atoms which supports double bond includes
      //P, S obviously, it also includes O (usually under 2 in
      //valence), C, N and nonmetal such as Si
      if (atom.atomicNumber == 6 || atom.atomicNumber == 7 || atom.atomicNumber == 8 ||
          atom.atomicNumber == 14 || atom.atomicNumber == 15 || atom.atomicNumber == 16) {
        permittedBonds.add(2); //Double bond is permitted
      }
    }
    if (covalency >= 3) {
      if (atom.atomicNumber == 6 || atom.atomicNumber == 7 || atom.atomicNumber == 8) {
        permittedBonds.add(3); //Triple bond is permitted
      }
    }
    return permittedBonds;
  }
}
