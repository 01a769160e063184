/*
 * Draws a dihedral measurement into the graphics buffer: two shaded triangles for the planes of
 * atoms 1-2-3 and 2-3-4, a line along the central bond, two arms from that bond's midpoint, an arc
 * between the arms, and a label showing the angle in degrees. The arms and arc are built from the
 * atoms' projected screen coordinates. The labelled value is computed separately from their model
 * coordinates. render reads each atom's pt and ptScreen, so screen positions must already be up to
 * date when it runs.
 */
package club.priridor.mocubed.molbuilder.JRender;

import club.priridor.mocubed.molbuilder.JBuffer.Viewer;
import club.priridor.mocubed.molbuilder.JGraphics.GData;
import club.priridor.mocubed.molbuilder.JUtil.Point3i;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Matrix16f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.measure.Dihedral;

import java.text.DecimalFormat;
import java.util.Vector;

public class DihedralRenderer {
    GData gdata;
    Viewer viewer;
    float centerX, centerY, centerZ;
    /**
     * Formats the label to two decimals, for example 65.5 becomes "65.50".
     */
    DecimalFormat formatter = new DecimalFormat("0.00");
    /**
     * Its pickedList decides the label color.
     */
    MolBuilder cnt;

    public DihedralRenderer(GData g, Viewer v,MolBuilder cnt) {
        gdata = g;
        viewer = v;
        this.cnt = cnt;
    }

    public void setCenter(float x, float y, float z) {
        centerX = x;
        centerY = y;
        centerZ = z;
    }

    public void render(Dihedral dihedral) {
        Point3i screen1 = new Point3i();
        Point3i screen2 = new Point3i();
        Point3i screen3 = new Point3i();
        Point3i screen4 = new Point3i();

        Point3f point1;
        Point3f point2;
        Point3f point3;
        Point3f point4;

        point1 = dihedral.atom1.pt;
        point2 = dihedral.atom2.pt;
        point3 = dihedral.atom3.pt;
        point4 = dihedral.atom4.pt;

        // Screen positions are copied into new points before use, so the atoms' own ptScreen
        // values are not touched by the drawing calls.
        screen1.setT(dihedral.atom1.ptScreen);
        screen2.setT(dihedral.atom2.ptScreen);
        screen3.setT(dihedral.atom3.ptScreen);
        screen4.setT(dihedral.atom4.ptScreen);
        gdata.fillTriangleA(screen1, screen2, screen3, 0xFFFFA500);
        gdata.fillTriangleA(screen2, screen3, screen4, 0xFFFFFF66);
        // These are float copies for vector math, and their names are offset by one: screenPoint2
        // holds atom 1 and screenPoint5 holds atom 4.
        Point3f screenPoint2 = new Point3f(screen1.x, screen1.y, screen1.z);
        Point3f screenPoint3 = new Point3f(screen2.x, screen2.y, screen2.z);
        Point3f screenPoint4 = new Point3f(screen3.x, screen3.y, screen3.z);
        Point3f screenPoint5 = new Point3f(screen4.x, screen4.y, screen4.z);
        // This draws the central 2-3 bond of the dihedral, with both ends moved by -200 in z.
        gdata.drawCylinder(null, 6, 0xFFFFFF66,
                screen2.x, screen2.y, screen2.z - 200,
                0xFFFFFF66, screen3.x, screen3.y, screen3.z - 200);
        Vector3fModel v1 = new Vector3fModel(screenPoint3, screenPoint2);
        Vector3fModel v2 = new Vector3fModel(screenPoint3, screenPoint4);
        // By the vector triple product, v2 × (v1 × v2) equals v1(v2·v2) − v2(v1·v2), which is v1
        // with its component along the axis removed. After normalising, p1 is the first arm
        // direction, perpendicular to the central bond.
        Vector3fModel p1 = Vector3fModel.unitVector(Vector3fModel.crossProduct(v2, Vector3fModel.crossProduct(v1, v2)));
        p1.scale(80);
        // The arms start at the midpoint of the central bond and are 80 units long.
        Point3f pt2 = Point3f.average(screenPoint3, screenPoint4);
        Point3f showPoint1 = new Point3f(pt2.x + p1.dx, pt2.y + p1.dy, pt2.z + p1.dz);
        gdata.drawCylinder(null, 6, 0xFFFFFF66,
                (int) pt2.x, (int) pt2.y, (int) pt2.z,
                0xFFFFFF66, (int) showPoint1.x, (int) showPoint1.y, (int) showPoint1.z);
        // The same identity is applied to the 3-4 vector, leaving its part perpendicular to the
        // axis, so both arms lie in one plane normal to the bond.
        Vector3fModel p2 = Vector3fModel.unitVector(Vector3fModel.crossProduct(
                Vector3fModel.crossProduct(v2, new Vector3fModel(screenPoint4, screenPoint5)), v2));
        p2.scale(80);
        Point3f showPoint2 = new Point3f(pt2.x + p2.dx, pt2.y + p2.dy, pt2.z + p2.dz);
        gdata.drawCylinder(null, 6, 0xFFFFFF66,
                (int) pt2.x, (int) pt2.y, (int) pt2.z,
                0xFFFFFF66, (int) showPoint2.x, (int) showPoint2.y, (int) showPoint2.z);
        float goc = Vector3fModel.angleBetweenVectors(p1, p2);
        Vector pts = new Vector();
        // the arc is only drawn for angles below 0.99 * PI
        if (Math.abs(goc) < 3.1101767270538954) {
            // The arc is split into steps of about 0.05 rad. For example, goc = 1.0 gives socung =
            // 20 and g = 0.05, which yields 21 points from showPoint1 toward the second arm.
            int socung = Math.max(1, (int) (goc / 0.05));
            float g = goc / socung;
            Vector3fModel xoay = Vector3fModel.crossProduct(p1, p2);
            Matrix16f mt;
            for (int i = 0; i <= socung; i++) {
                mt = Matrix16f.getRotationMatrixArbitrary(pt2, xoay, g * i);
                Point3f ptc = mt.multiply(showPoint1);
                pts.add(ptc);
            }
            // This joins consecutive arc points with thin cylinders.
            for (int i = 0; i < socung - 1; i++) {
                gdata.drawCylinder(null,
                        6, 0xFFFFFF66,
                        (int) ((Point3f) pts.get(i)).x, (int) ((Point3f) pts.get(i)).y, (int) ((Point3f) pts.get(i)).z,
                        0xFFFFFF66, (int) ((Point3f) pts.get(i + 1)).x, (int) ((Point3f) pts.get(i + 1)).y, (int) ((Point3f) pts.get(i + 1)).z);
            }
        }

        Point3f ppt1=new Point3f(point1.x,point1.y,point1.z);
        Point3f ppt2=new Point3f(point2.x,point2.y,point2.z);
        Point3f ppt3=new Point3f(point3.x,point3.y,point3.z);
        Point3f ppt4=new Point3f(point4.x,point4.y,point4.z);
        Vector3fModel b1 = new Vector3fModel(ppt1, ppt2);
        Vector3fModel b2 = new Vector3fModel(ppt2, ppt3);
        Vector3fModel p1p = Vector3fModel.unitVector(Vector3fModel.crossProduct(b2, Vector3fModel.crossProduct(b1, b2)));
        Vector3fModel p2p = Vector3fModel.unitVector(Vector3fModel.crossProduct(
                Vector3fModel.crossProduct(b2, new Vector3fModel(ppt3, ppt4)), b2));


        // Dividing by the factor 57.29578 converts radians to degrees (180/π).
        goc = Vector3fModel.angleBetweenVectors(p1p, p2p) * 57.29578F;
        // p1p points from atom 1 towards the axis and p2p towards atom 4, so the dihedral is 180 less their angle
        goc = 180.0F - goc;
        Point3f diemnhan = new Point3f();
        // The label sits at the middle arc point, moved 15 units in x. With 21 points, that is
        // index 10. If no arc was built, the label goes midway between the two arm tips.
        if (pts.size() != 0) {
            diemnhan.x = (int) (((Point3f) pts.get((int) (pts.size() / 2))).x) + 15;
            diemnhan.y = (int) (((Point3f) pts.get((int) (pts.size() / 2))).y);
            diemnhan.z = (int) (((Point3f) pts.get((int) (pts.size() / 2))).z);
        } else {
            diemnhan.x = (showPoint1.x + showPoint2.x) / 2;
            diemnhan.y = (showPoint1.y + showPoint2.y) / 2;
            diemnhan.z = (showPoint1.z + showPoint2.z) / 2;
        }
        String value = formatter.format(goc);
        // Picked dihedrals get a different label color from unpicked ones.
        if (cnt.pickedList.isPicked(dihedral))
        {
            gdata.drawText(dihedral, value, 0xFFFC0FC0, (int) (diemnhan.x), (int) (diemnhan.y), (int) (diemnhan.z));
        }
        else gdata.drawText(dihedral, value, 0xFF00FF00, (int) (diemnhan.x), (int) (diemnhan.y), (int) (diemnhan.z));
    }
}
