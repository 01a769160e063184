/*
 * Wraps a Vector of BondChem2D; the no-argument constructor starts it empty, and the other
 * constructor and the setter keep the caller's Vector itself.
 */
package club.priridor.moltap.canvas_class;

import java.util.Vector;

public class SelectedBond {
   private Vector<BondChem2D> vSelectedBond;

   public SelectedBond() {
      this.vSelectedBond = new Vector<>();
   }

   public SelectedBond(Vector<BondChem2D> vSelectedBond) {
      this.vSelectedBond = vSelectedBond;
   }

   public Vector<BondChem2D> getvSelectedBond() {
      return vSelectedBond;
   }

   public void setvSelectedBond(Vector<BondChem2D> vSelectedBond) {
      this.vSelectedBond = vSelectedBond;
   }
}
