/*
 * Wraps a Vector of Point3DChem2D; the no-argument constructor starts it empty, while the other
 * constructor and the setter keep the caller's Vector itself.
 */
package club.priridor.moltap.canvas_class;

import java.util.Vector;

public class SelectedPoint {
   private Vector<Point3DChem2D> vSelectedPoint;
   public SelectedPoint(){
      this.vSelectedPoint = new Vector<>();
   }
   public SelectedPoint(Vector<Point3DChem2D> vSelectedPoint) {
      this.vSelectedPoint = vSelectedPoint;
   }

   public Vector<Point3DChem2D> getvSelectedPoint() {
      return vSelectedPoint;
   }

   public void setvSelectedPoint(Vector<Point3DChem2D> vSelectedPoint) {
      this.vSelectedPoint = vSelectedPoint;
   }
}
