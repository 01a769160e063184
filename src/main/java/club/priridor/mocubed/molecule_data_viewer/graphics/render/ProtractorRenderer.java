/*
 * Draws a bond-angle marker for three atoms of the current timestep. Each atom position is shifted
 * by the center from setCenter and projected, so setCenter must come before render. Each projected
 * point is then moved in z by part of that atom's radius on screen. The method draws an arc of
 * short cylinders around the middle atom, spanning the angle, and two dashed lines, from atom 1 to
 * atom 2 and from atom 2 to atom 3.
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
import club.priridor.mocubed.molecule_data_viewer.model.measures.Protractor;
import club.priridor.mocubed.molecule_data_viewer.operations.table.AtomProperties;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;

import java.text.DecimalFormat;
import java.util.Vector;

public class ProtractorRenderer {

  Viewer viewer;
  GData gdata;
  Timestep currentTimestep;
  float centerX, centerY, centerZ;
  QChemViewer cnt;
  DecimalFormat formatter = new DecimalFormat("0.00");

  public ProtractorRenderer(GData gdata, Viewer viewer, Timestep currentTimestep, QChemViewer cnt) {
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

  public void render(Protractor protractor) {

    Point3fi pos0 = new Point3fi(), pos1 = new Point3fi(), pos2 = new Point3fi();
    Point3i p1 = new Point3i(), p2 = new Point3i(), p3 = new Point3i();
    Point3D p0;

    p0 = currentTimestep.hmAtomPosition.get(protractor.atom1);
    pos0.x = (float) (p0.x - centerX);
    pos0.y = (float) (p0.y - centerY);
    pos0.z = (float) (p0.z - centerZ);

    p0 = currentTimestep.hmAtomPosition.get(protractor.atom2);
    pos1.x = (float) (p0.x - centerX);
    pos1.y = (float) (p0.y - centerY);
    pos1.z = (float) (p0.z - centerZ);

    p0 = currentTimestep.hmAtomPosition.get(protractor.atom3);
    pos2.x = (float) (p0.x - centerX);
    pos2.y = (float) (p0.y - centerY);
    pos2.z = (float) (p0.z - centerZ);

    p1.setT(viewer.transformPt(pos0));
    p2.setT(viewer.transformPt(pos1));
    p3.setT(viewer.transformPt(pos2));

    Atom a1 = protractor.atom1, a2 = protractor.atom2, a3 = protractor.atom3;

    // The diameter is the atomic radius times 600. For example, a radius of 1.0 gives 600 before
    // the viewer scales it to the screen.
    double dia1 = 1f * (AtomProperties.getAtomicRadius(a1.atomicNumber) * 0.3 * 2000);
    double dia2 = 1f * (AtomProperties.getAtomicRadius(a2.atomicNumber) * 0.3 * 2000);
    double dia3 = 1f * (AtomProperties.getAtomicRadius(a3.atomicNumber) * 0.3 * 2000);

    double lift = 0.65;

    // The viewer scales each diameter using the projected point's z, so the lift below depends on
    // each atom's depth.
    short radius1 = viewer.scaleToScreen(p1.z, (int) dia1);
    short radius2 = viewer.scaleToScreen(p2.z, (int) dia2);
    short radius3 = viewer.scaleToScreen(p3.z, (int) dia3);

    // Each point moves by 65% of its atom's screen size in z. For example, a size of 40 lowers z
    // by 26. The arc and dashes are then drawn from these shifted points instead of from the atom
    // centres.
    p1.z = (int) (p1.z - radius1 * lift);
    p2.z = (int) (p2.z - radius2 * lift);
    p3.z = (int) (p3.z - radius3 * lift);

    Point3fModel A = new Point3fModel(p1.x, p1.y, p1.z);
    Point3fModel B = new Point3fModel(p2.x, p2.y, p2.z);
    Point3fModel C = new Point3fModel(p3.x, p3.y, p3.z);

    // This is the angle at B between A and C, in radians, as the comparison with 0.99π below
    // shows.
    float angle = (float) Vector3fModel.angleBetween2Vectors(A, B, C);

    float iterations = 0f;

    Vector3fModel cross = new Vector3fModel(B, A);
    // The normal to the plane of the three points is the axis that the arc rotates around.
    Vector3fModel normal = Vector3fModel.crossProduct(cross, new Vector3fModel(B, C));

    // The arc starts on the line from the middle atom toward the first atom, at a distance of 0.7
    // of the middle atom's screen size.
    Vector3fModel unit = Vector3fModel.unitVector(cross);
    unit.scale(radius2 * 0.7f);
    Point3fModel pt1 = new Point3fModel(B.x + unit.dx, B.y + unit.dy, B.z + unit.dz);

    Vector<Point3fModel> dots = new Vector<Point3fModel>();
    int iterMax, c;
    // draw the arc around the middle atom unless the angle is nearly straight
    if (angle < 3.1101767270538954) {
      // The step is about 0.05 radians. For an angle of 1.2 this gives iterMax 24 and perAngle
      // 0.05, so 24 points are joined by 23 segments. An angle below 0.05 gives iterMax 0, and
      // nothing is drawn.
      iterMax = (int) (angle / 0.05);
      float perAngle = angle / iterMax;

      for (c = 0; c < iterMax; c++) {
        Matrix16fModel rotMat = Matrix16fModel.getRotationMatrixArbitrary(B, normal, c * perAngle);
        dots.add(rotMat.multiply(pt1));
      }

      for (c = 0; c < iterMax - 1; c++) {
        gdata.drawCylinder(6, (short) -154, (int) dots.get(c).x, (int) dots.get(c).y,
            (int) dots.get(c).z, (short) -154, (int) dots.get(c + 1).x, (int) dots.get(c + 1).y,
            (int) dots.get(c + 1).z, null);
      }
    }

    // dashed line from the first atom to the middle atom
    for (; iterations < 1;) {
      // pos0 and pos1 hold model coordinates that were only needed for projection, and here they
      // are reused to hold each dash's screen endpoints.
      pos0.x = p1.x + Math.round((p2.x - p1.x) * iterations);
      pos0.y = p1.y + Math.round((p2.y - p1.y) * iterations);
      pos0.z = p1.z + Math.round((p2.z - p1.z) * iterations);

      pos1.x = p1.x + Math.round((p2.x - p1.x) * (iterations + 0.1));
      pos1.y = p1.y + Math.round((p2.y - p1.y) * (iterations + 0.1));
      pos1.z = p1.z + Math.round((p2.z - p1.z) * (iterations + 0.1));

      // Each dash covers a tenth of the line and the step is 0.15, which leaves a gap of 0.05. The
      // dashes start at 0, 0.15, … 0.9, which makes seven dashes, and the last one ends exactly at
      // the middle atom.
      iterations += 0.15f;

      gdata.drawCylinder(6, (short) -154, (int) pos0.x, (int) pos0.y, (int) pos0.z,
          (short) -154, (int) pos1.x, (int) pos1.y, (int) pos1.z, null);
    }

    // The fraction is reset so the second dashed line starts from the middle atom.
    iterations = 0f;

    // dashed line from the middle atom to the third atom
    for (; iterations < 1;) {
      // This uses the same seven-dash pattern as the first line, now running from the middle atom
      // to the third.
      pos0.x = p2.x + Math.round((p3.x - p2.x) * iterations);
      pos0.y = p2.y + Math.round((p3.y - p2.y) * iterations);
      pos0.z = p2.z + Math.round((p3.z - p2.z) * iterations);

      pos1.x = p2.x + Math.round((p3.x - p2.x) * (iterations + 0.1));
      pos1.y = p2.y + Math.round((p3.y - p2.y) * (iterations + 0.1));
      pos1.z = p2.z + Math.round((p3.z - p2.z) * (iterations + 0.1));

      iterations += 0.15f;

      gdata.drawCylinder(6, (short) -154, (int) pos0.x, (int) pos0.y, (int) pos0.z,
          (short) -154, (int) pos1.x, (int) pos1.y, (int) pos1.z, null);
    }
  }
}
