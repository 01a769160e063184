/*
 * Wraps a Vector of AtomChem2D; the one-argument constructor and the setter, named
 * setvSelectedPoint, keep the caller's Vector itself rather than a copy.
 */
package club.priridor.moltap.canvas_class;

import java.util.Vector;

public class SelectedAtom {
   private Vector<AtomChem2D> vSelectedAtom;

   public SelectedAtom() {
      this.vSelectedAtom = new Vector<>();
   }

   public SelectedAtom(Vector<AtomChem2D> vSelectedAtom) {
      this.vSelectedAtom = vSelectedAtom;
   }

   public Vector<AtomChem2D> getvSelectedAtom() {
      return vSelectedAtom;
   }

   public void setvSelectedPoint(Vector<AtomChem2D> vSelectedAtom) {
      this.vSelectedAtom = vSelectedAtom;
   }
}
