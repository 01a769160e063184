/*
 * Draws a bond-angle measurement over three atoms: dashed lines from atom 1 to atom 2 and from
 * atom 2 to atom 3, an arc around atom 2, and a label in degrees. Before any drawing, each screen
 * position is offset in depth by that atom's projected radius. The arc is built by rotating one
 * point around atom 2, and the printed value is recomputed from the atoms' model coordinates.
 * Render calls render once per selected Protractor each frame, and picked protractors get a
 * different label colour.
 */
package club.priridor.mocubed.molbuilder.JRender;

import club.priridor.mocubed.molbuilder.JBuffer.Viewer;
import club.priridor.mocubed.molbuilder.JGraphics.GData;
import club.priridor.mocubed.molbuilder.JUtil.Point3fi;
import club.priridor.mocubed.molbuilder.JUtil.Point3i;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Matrix16f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.measure.Protractor;
import club.priridor.mocubed.molbuilder.model.internaldata.table.AtomProperties;

import java.text.DecimalFormat;
import java.util.Vector;

public class ProtractorRenderer {
    GData gdata;
    Viewer viewer;
    float centerX, centerY, centerZ;
    DecimalFormat formatter = new DecimalFormat("0.00");
    MolBuilder cnt;

    public ProtractorRenderer(GData g, Viewer v,MolBuilder cnt) {
        gdata = g;
        viewer = v;
        this.cnt = cnt;
    }

    public void setCenter(float x, float y, float z) {
        centerX = x;
        centerY = y;
        centerZ = z;
    }

    public void render(Protractor pt) {
        Point3i screen1 = new Point3i(), screen2 = new Point3i(), screen3 = new Point3i();
        Point3fi diff = new Point3fi();
        Point3fi diff2 = new Point3fi();
        Point3f point1;
        Point3f point2;
        Point3f point3;

        point1 = pt.atom1.pt;
        point2 = pt.atom2.pt;
        point3 = pt.atom3.pt;

        screen1.setT(pt.atom1.ptScreen);
        screen2.setT(pt.atom2.ptScreen);
        screen3.setT(pt.atom3.ptScreen);
        AtomMD atom1, atom2, atom3;
        atom1 = pt.atom1;
        atom2 = pt.atom2;
        atom3 = pt.atom3;
        short radius1, radius2, radius3;

        // Each radius is the atom's atomic radius times 0.3 × 2000, passed through
        // viewer.scaleToScreen at that atom's own screen z, so the result depends on the atom's
        // depth.
        radius1 = (short) viewer.scaleToScreen(screen1.z, (int) (0.3 * AtomProperties.getAtomicRadius(atom1.atomicNumber) * 2000));
        radius2 = (short) viewer.scaleToScreen(screen2.z, (int) (0.3 * AtomProperties.getAtomicRadius(atom2.atomicNumber) * 2000));
        radius3 = (short) viewer.scaleToScreen(screen3.z, (int) (0.3 * AtomProperties.getAtomicRadius(atom3.atomicNumber) * 2000));
        // Each vertex's depth is shifted by 0.65 of its own projected radius. Every later line,
        // arc and label position uses these shifted values.
        screen1.z = (int) (screen1.z - radius1 * 0.65);
        screen2.z = (int) (screen2.z - radius2 * 0.65);
        screen3.z = (int) (screen3.z - radius3 * 0.65);
        Point3f st2 = new Point3f(screen1.x, screen1.y, screen1.z);
        Point3f st3 = new Point3f(screen2.x, screen2.y, screen2.z);
        Point3f st4 = new Point3f(screen3.x, screen3.y, screen3.z);
        // goc is in radians here, measured on the shifted screen points, and only drives the arc.
        float goc = (float) Vector3fModel.angleBetween2Vectors(st2,st3,st4);
        Vector3fModel v1 = new Vector3fModel(st3, st2);
        Vector3fModel v2 = new Vector3fModel(st3, st4);
        Vector3fModel p = Vector3fModel.crossProduct(v1,v2);
        // The arc starts on v1 at 0.7 of atom 2's projected radius from atom 2. It is swept
        // through st3 about axis p = v1 × v2, which is perpendicular to both arms.
        Vector3fModel g1 = Vector3fModel.unitVector(v1);
        g1.scale(radius2 * 0.7f);
        Point3f showPoint = new Point3f(screen2.x + g1.dx, screen2.y + g1.dy, screen2.z + g1.dz);
        Vector pts = new Vector();
        // the arc is only drawn for angles below 0.99 * PI
        if (goc < 3.1101767270538954) {
            // One point per 0.05 radians, starting at showPoint itself (i = 0): goc = 1.0 gives 20
            // points stepped by g = 0.05.
            int socung = (int) (goc / 0.05);
            float g = goc / socung;
            Matrix16f mt;
            for (int i = 0; i < socung; i++) {
                mt = Matrix16f.getRotationMatrixArbitrary(st3, p, g * i);
                Point3f ptc = mt.multiply(showPoint);
                pts.add(ptc);
            }
            // Consecutive stored arc points are joined by thin cylinders.
            for (int i = 0; i < socung - 1; i++) {
                gdata.drawCylinder(null,
                        6, 0xFFFFFF66,
                        (int) ((Point3f) pts.get(i)).x, (int) ((Point3f) pts.get(i)).y, (int) ((Point3f) pts.get(i)).z,
                        0xFFFFFF66, (int) ((Point3f) pts.get(i + 1)).x, (int) ((Point3f) pts.get(i + 1)).y, (int) ((Point3f) pts.get(i + 1)).z);
            }
        }
        // Dashed line: each pass draws from t to t + 0.1 of the way and advances by 0.15, leaving
        // gaps. t = 0, 0.15, ..., 0.9 gives seven dashes, the last ending at the far vertex.
        for (float t = 0; t < 1; t += 0.15f) {
            diff.x = screen1.x + (int) (Math.round((screen2.x - screen1.x) * t));
            diff.y = screen1.y + (int) (Math.round((screen2.y - screen1.y) * t));
            diff.z = screen1.z + (int) (Math.round((screen2.z - screen1.z) * t));

            diff2.x = screen1.x + Math.round((screen2.x - screen1.x) * (t + 0.1));
            diff2.y = screen1.y + Math.round((screen2.y - screen1.y) * (t + 0.1));
            diff2.z = screen1.z + Math.round((screen2.z - screen1.z) * (t + 0.1));
            gdata.drawCylinder(null, 6, 0xFFFFFF66,
                    (int) diff.x, (int) diff.y, (int) diff.z,
                    0xFFFFFF66, (int) diff2.x, (int) diff2.y, (int)diff2.z);
        }
        // Same dash pattern, from atom 2 to atom 3.
        for (float t = 0; t < 1; t += 0.15f) {
            diff.x = screen2.x + (int) (Math.round((screen3.x - screen2.x) * t));
            diff.y = screen2.y + (int) (Math.round((screen3.y - screen2.y) * t));
            diff.z = screen2.z + (int) (Math.round((screen3.z - screen2.z) * t));

            diff2.x = screen2.x + Math.round((screen3.x - screen2.x) * (t + 0.1));
            diff2.y = screen2.y + Math.round((screen3.y - screen2.y) * (t + 0.1));
            diff2.z = screen2.z + Math.round((screen3.z - screen2.z) * (t + 0.1));
            gdata.drawCylinder(null,
                    6, 0xFFFFFF66, (int) diff.x, (int) diff.y, (int) diff.z,
                    0xFFFFFF66, (int) diff2.x, (int) diff2.y, (int) diff2.z);
        }
        // The label value uses model coordinates, and 57.29578 converts radians to degrees. Unlike
        // the dihedral value, this angle is not folded.
        Point3f pp1 = new Point3f(point1.x, point1.y, point1.z);
        Point3f pp2 = new Point3f(point2.x, point2.y, point2.z);
        Point3f pp3 = new Point3f(point3.x, point3.y, point3.z);

        goc = (float) Vector3fModel.angleBetween2Vectors(pp1, pp2 ,pp3) * 57.29578F;
        String value = formatter.format(goc);
        // without an arc the label is placed at the arc's start point
        Point3f label = pts.size() != 0 ? (Point3f) pts.get(pts.size() / 2) : showPoint;
        // The label is offset 15 screen units in x from the middle arc point, for example index 10
        // of 20 points.
        if (cnt.pickedList.isPicked(pt))
            gdata.drawText(pt, value, 0xFFFC0FC0, (int) (label.x) + 15, (int) (label.y), (int) (label.z));
        else
            gdata.drawText(pt, value, 0xFF00FF00, (int) (label.x) + 15, (int) (label.y), (int) (label.z));
    }
}
