/*
 * Stores one atom as an atomic number and an oxidation state; BondChem2D refers to these objects
 * and TimestepChem2D keys positions on them. The number-taking constructor checks isMetal and only
 * then fills the oxidation state from the OxidationState table through getDefaultOxidationState,
 * so atoms of other numbers keep 100.
 */
package club.priridor.moltap.canvas_class;

import java.io.Serializable;

public class AtomChem2D implements Serializable {

   private static final long serialVersionUID = 1L;
   private int numOxidationState = 100;
   private int atomicNumber;

   public AtomChem2D() {
   }

   public AtomChem2D(int atomicNumber) {
      this.atomicNumber = atomicNumber;
      // The guard keeps getDefaultOxidationState away from numbers with no OxidationState case,
      // whose arrays stay null and would make its loop throw NullPointerException.
      if (isMetal(atomicNumber)) {
         this.numOxidationState = getDefaultOxidationState(atomicNumber);
      }
   }

   public AtomChem2D(AtomChem2D originAtom) {
      this.atomicNumber = originAtom.getAtomicNumber();
      this.numOxidationState = originAtom.getNumOxidationState();
   }



   public int getAtomicNumber() {
      return atomicNumber;
   }

   public void setAtomicNumber(int atomicNumber) {
      this.atomicNumber = atomicNumber;
   }

   public int getNumOxidationState() {
      return numOxidationState;
   }

   public void setNumOxidationState(int numOxidationState) {
      this.numOxidationState = numOxidationState;
   }

   // Returns the first oxidation state marked "b" for the element
   public int getDefaultOxidationState(int atomicNumber){
      OxidationState oxidationState = new OxidationState(atomicNumber);
      int[] oxidationStateTemp = oxidationState.getOxidationState();
      String[] propertiesOxidationStateTemp = oxidationState.getPropertiesOxidationState();
      // temp latches to 0 at the first match so later "b" entries are skipped, while over keeps
      // counting as the index into the values array; for 24 the first "b" sits at index 6, giving
      // 3, and the one at index 9 is ignored.
      int temp = 1;
      int over = 0;
      int numOxidationState = 100;

      for (String propertiesOxidationState : propertiesOxidationStateTemp) {
         if (temp == 1) {
            if (propertiesOxidationState == "b") {
               numOxidationState = oxidationStateTemp[over];
               temp = 0;
            }
         }
         over++;
      }
      return numOxidationState;
   }

   /**
    * The four inclusive ranges are exactly the atomic numbers that have a case in OxidationState;
    * 20, 31 and 106 give false.
    */
   public boolean isMetal(int atomicNumber) {
      if ((atomicNumber >= 21) && (atomicNumber <= 30)) {
         return true;
      }
      else if ((atomicNumber >= 39) && (atomicNumber <= 48)) {
         return true;
      }
      else if ((atomicNumber >= 57) && (atomicNumber <= 80)) {
         return true;
      }
      else if ((atomicNumber >= 89) && (atomicNumber <= 105)) {
         return true;
      }
      else {
         return false;
      }
   }

}
