/*
 * Holds a map from AtomChem2D to Point3DChem2D plus a Vector of BondChem2D. Both the copy
 * constructor and clone build new containers that hold the same atom, point and bond objects, so
 * adding or removing entries stays separate but editing an element object shows in both.
 */
package club.priridor.moltap.canvas_class;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

public class TimestepChem2D implements Serializable, Cloneable {
   private static final long serialVersionUID = 1L;
   /**
    * AtomChem2D does not override equals or hashCode, so a lookup succeeds only with the very
    * instance used as key; an atom made by AtomChem2D's copy constructor is a separate key.
    */
   HashMap<AtomChem2D, Point3DChem2D> hmAtomPosition;
   Vector<BondChem2D> vBond;
   public TimestepChem2D() {
      this.hmAtomPosition = new HashMap<>();
      this.vBond = new Vector<>();
   }

   public TimestepChem2D(TimestepChem2D originTimeStep2D) {
      this.hmAtomPosition = new HashMap<>(originTimeStep2D.getHmAtomPosition());
      this.vBond = new Vector<>(originTimeStep2D.getvBond());
   }

   public HashMap<AtomChem2D, Point3DChem2D> getHmAtomPosition() {
      return hmAtomPosition;
   }

   public Vector<BondChem2D> getvBond() {
      return vBond;
   }

   public void setHmAtomPosition(HashMap<AtomChem2D, Point3DChem2D> hmAtomPosition) {
      this.hmAtomPosition = hmAtomPosition;
   }

   public void setvBond(Vector<BondChem2D> vBond) {
      this.vBond = vBond;
   }

   @Override
   public Object clone(){
      try {
      TimestepChem2D clone = new TimestepChem2D();
      clone.hmAtomPosition = (HashMap)(this.hmAtomPosition.clone());
      clone.vBond = (Vector)(this.vBond.clone());
      return clone;
      }catch (Exception e){
         // On any runtime failure the stack trace is printed and null is returned, so callers must
         // check the result.
         e.printStackTrace();
         return  null;
      }
   }
}
