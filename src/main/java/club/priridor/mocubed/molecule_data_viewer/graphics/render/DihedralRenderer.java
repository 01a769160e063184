/*
 * Draws a dihedral-angle marker for four atoms of the current timestep. It fills triangles over
 * atoms 1-2-3 and 2-3-4 and draws a cylinder along the 2-3 bond. From the bond midpoint it draws
 * two short arms, each perpendicular to the bond, one toward the atom 1 side and one toward the
 * atom 4 side, and joins them with an arc of short cylinders. Atom positions are shifted by the
 * center from setCenter before the viewer projects them, so setCenter must come before render.
 * After projection all the geometry is in screen coordinates.
 */
package club.priridor.mocubed.molecule_data_viewer.graphics.render;

import club.priridor.mocubed.molbuilder.JGraphics.GData;
import club.priridor.mocubed.molbuilder.JUtil.Point3fi;
import club.priridor.mocubed.molbuilder.JUtil.Point3i;
import club.priridor.mocubed.molecule_data_viewer.QChemViewer;
import club.priridor.mocubed.molecule_data_viewer.graphics.utils.Viewer;
import club.priridor.mocubed.molecule_data_viewer.model.math.Matrix16fModel;
import club.priridor.mocubed.molecule_data_viewer.model.math.Point3fModel;
import club.priridor.mocubed.molecule_data_viewer.model.math.Vector3fModel;
import club.priridor.mocubed.molecule_data_viewer.model.measures.Dihedral;

import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;

import java.text.DecimalFormat;
import java.util.Vector;

public class DihedralRenderer {

  Viewer viewer;
  GData gdata;
  Timestep currentTimestep;
  /**
   * The center is subtracted from every atom position before projection; until setCenter is called
   * it is the origin.
   */
  float centerX, centerY, centerZ;
  QChemViewer cnt;
  DecimalFormat formatter = new DecimalFormat("0.00");

  public DihedralRenderer(GData gdata, Viewer viewer, Timestep currentTimestep, QChemViewer cnt) {
    this.gdata = gdata;
    this.viewer = viewer;
    this.currentTimestep = currentTimestep;
    this.cnt = cnt;
  }

  public void setCenter(float x, float y, float z) {
    centerX = x;
    centerY = y;
    centerZ = z;
  }

  public void render(Dihedral dihedral) {

    Point3fi pos0 = new Point3fi(), pos1 = new Point3fi(), pos2 = new Point3fi(), pos3 = new Point3fi();
    Point3i p1 = new Point3i(), p2 = new Point3i(), p3 = new Point3i(), p4 = new Point3i();
    Point3D p0;

    p0 = currentTimestep.hmAtomPosition.get(dihedral.atom1);
    pos0.x = (float) (p0.x - centerX);
    pos0.y = (float) (p0.y - centerY);
    pos0.z = (float) (p0.z - centerZ);

    p0 = currentTimestep.hmAtomPosition.get(dihedral.atom2);
    pos1.x = (float) (p0.x - centerX);
    pos1.y = (float) (p0.y - centerY);
    pos1.z = (float) (p0.z - centerZ);

    p0 = currentTimestep.hmAtomPosition.get(dihedral.atom3);
    pos2.x = (float) (p0.x - centerX);
    pos2.y = (float) (p0.y - centerY);
    pos2.z = (float) (p0.z - centerZ);

    p0 = currentTimestep.hmAtomPosition.get(dihedral.atom4);
    pos3.x = (float) (p0.x - centerX);
    pos3.y = (float) (p0.y - centerY);
    pos3.z = (float) (p0.z - centerZ);

    // From here on all points are projected screen coordinates, so the arm lengths and arc steps
    // below are in screen units.
    p1.setT(viewer.transformPt(pos0));
    p2.setT(viewer.transformPt(pos1));
    p3.setT(viewer.transformPt(pos2));
    p4.setT(viewer.transformPt(pos3));

    gdata.fillTriangleA(p1, p2, p3, (short) -23296);
    gdata.fillTriangleA(p2, p3, p4, (short) -154);

    Point3fModel a1 = new Point3fModel(p1.x, p1.y, p1.z);
    Point3fModel a2 = new Point3fModel(p2.x, p2.y, p2.z);
    Point3fModel a3 = new Point3fModel(p3.x, p3.y, p3.z);
    Point3fModel a4 = new Point3fModel(p4.x, p4.y, p4.z);

    // Unlike the other cylinders, the central bond cylinder has both ends shifted by 200 in z.
    gdata.drawCylinder(5, (short) -154, (int) p2.x, (int) p2.y, (int) (p2.z - 200),
        (short) -154, (int) p3.x, (int) p3.y, (int) (p3.z - 200), null);

    // now draw the mini-cylinders to the left and right of middle cylinder

    Vector3fModel abv = new Vector3fModel(a2, a1);
    Vector3fModel bcv = new Vector3fModel(a2, a3);

    // Applying the cross product twice, bcv × (abv × bcv), keeps only the part of abv
    // perpendicular to the bond, scaled by the squared bond length. The arm therefore stands at
    // right angles to the bond on the atom 1 side.
    Vector3fModel cross = Vector3fModel.crossProduct(abv, bcv);
    cross = Vector3fModel.crossProduct(bcv, cross);

    // Normalising and then scaling makes the arm 80 screen units long, whatever the bond or
    // neighbour distance.
    cross = Vector3fModel.unitVector(cross);
    cross.scale(80f);

    // Both arms start at the midpoint of atoms 2 and 3, so the angle between them shows the
    // dihedral.
    Point3fModel m0 = Point3fModel.average(a2, a3);

    Point3fModel endpt1 = new Point3fModel(m0.x + cross.dx, m0.y + cross.dy, m0.z + cross.dz);

    gdata.drawCylinder(5, (short) -154, (int) m0.x, (int) m0.y, (int) m0.z, (short) -154,
        (int) endpt1.x, (int) endpt1.y, (int) endpt1.z, null);

    Vector3fModel cdv = new Vector3fModel(a3, a4);

    // The same double cross product, written (bcv × cdv) × bcv, gives the part of cdv
    // perpendicular to the bond, pointing toward atom 4.
    Vector3fModel cross2 = Vector3fModel.crossProduct(bcv, cdv);
    cross2 = Vector3fModel.crossProduct(cross2, bcv);

    cross2 = Vector3fModel.unitVector(cross2);
    cross2.scale(80f);
    Point3fModel endpt2 = new Point3fModel(m0.x + cross2.dx, m0.y + cross2.dy, m0.z + cross2.dz);

    gdata.drawCylinder(5, (short) -154, (int) m0.x, (int) m0.y, (int) m0.z, (short) -154,
        (int) endpt2.x, (int) endpt2.y, (int) endpt2.z, null);

    float angle = Vector3fModel.angleBetweenVectors(cross, cross2);

    Vector<Point3fModel> arr = new Vector<Point3fModel>();
    int a;
    // draw the arc between the two mini-cylinders unless they are nearly opposite
    if (Math.abs(angle) < 3.1101767270538954) {
      // The arc is cut into steps of about 0.05 radians. For an angle of 1.0 this gives iterMax 20
      // and partialAngle 0.05. Below 0.05 radians iterMax is 0, and the drawing loop draws
      // nothing.
      int iterMax = (int) (angle / 0.05);
      float partialAngle = angle / iterMax;
      Vector3fModel axis = Vector3fModel.crossProduct(cross, cross2);

      // Rotating endpt1 about the axis through m0 in steps gives iterMax + 1 arc points, running
      // from the first arm toward the second.
      for (a = 0; a <= iterMax; a++) {
        Matrix16fModel rotMat = Matrix16fModel.getRotationMatrixArbitrary(m0, axis, a * partialAngle);
        arr.add(rotMat.multiply(endpt1));
      }

      // Consecutive arc points are joined by thin cylinders.
      for (a = 0; a < iterMax - 1; a++) {
        gdata.drawCylinder(5, (short) -154, (int) arr.get(a).x, (int) arr.get(a).y, (int) arr.get(a).z,
            (short) -154, (int) arr.get(a + 1).x, (int) arr.get(a + 1).y, (int) arr.get(a + 1).z, null);
      }
    }

  }
}
