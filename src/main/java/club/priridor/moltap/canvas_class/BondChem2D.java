/*
 * Pairs two AtomChem2D references with an int bond type and keeps no position of its own.
 */
package club.priridor.moltap.canvas_class;

import java.io.Serializable;

public class BondChem2D implements Serializable {
   private AtomChem2D atom1;
   private AtomChem2D atom2;
   int bondType;

   /**
    * Builds two fresh atoms with atomic number 0 and oxidation state 100 rather than leaving the
    * ends null.
    */
   public BondChem2D() {
      atom1 = new AtomChem2D();
      atom2 = new AtomChem2D();
      bondType = 0;
   }

   public BondChem2D(AtomChem2D atom1, AtomChem2D atom2, int bondType) {
      this.atom1 = atom1;
      this.atom2 = atom2;
      this.bondType = bondType;
   }

   /**
    * Shares the same atom objects as originBond, so editing an atom through either bond shows in
    * both.
    */
   public BondChem2D(BondChem2D originBond) {
      this.atom1 = originBond.getAtom1();
      this.atom2 = originBond.getAtom2();
      this.bondType = originBond.getBondType();
   }

   public AtomChem2D getAtom1() {
      return atom1;
   }

   public AtomChem2D getAtom2() {
      return atom2;
   }

   public int getBondType() {
      return bondType;
   }

   public void setAtom1(AtomChem2D atom1) {
      this.atom1 = atom1;
   }

   public void setAtom2(AtomChem2D atom2) {
      this.atom2 = atom2;
   }

   public void setBondType(int bondType) {
      this.bondType = bondType;
   }
}
