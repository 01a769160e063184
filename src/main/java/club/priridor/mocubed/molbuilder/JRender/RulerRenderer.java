/*
 * Draws a distance measurement between two atoms as a dashed line on screen, with a label giving
 * their distance in model units followed by "A". The screen ends are offset in depth by a share of
 * each atom's projected radius, while the number comes from the atoms' model coordinates pt.
 * Render calls render once per selected Ruler each frame, and the label colour shows whether
 * MolBuilder's pickedList has the ruler picked.
 */
package club.priridor.mocubed.molbuilder.JRender;

import club.priridor.mocubed.molbuilder.JBuffer.Viewer;
import club.priridor.mocubed.molbuilder.JGraphics.GData;
import club.priridor.mocubed.molbuilder.JUtil.Point3i;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.measure.Ruler;
import club.priridor.mocubed.molbuilder.model.internaldata.table.AtomProperties;

import java.text.DecimalFormat;

public class RulerRenderer {
    GData gdata;
    Viewer viewer;
    float centerX, centerY, centerZ;

    MolBuilder cnt;
    DecimalFormat formatter = new DecimalFormat("0.00");

    public RulerRenderer(GData g, Viewer v, MolBuilder cnt) {
        gdata = g;
        viewer = v;
        this.cnt = cnt;
    }

    public void setCenter(float x, float y, float z) {
        centerX = x;
        centerY = y;
        centerZ = z;
    }

    public void render(Ruler r) {
        Point3i screen1 = new Point3i(), screen2 = new Point3i();
        Point3f diff = new Point3f();
        Point3f diff2 = new Point3f();
        Point3f point1;
        Point3f point2;
        point1 = r.atom1.pt;
        point2 = r.atom2.pt;
        screen1.setT(r.atom1.ptScreen);
        screen2.setT(r.atom2.ptScreen);
        AtomMD atom1, atom2;
        atom1 = r.atom1;
        atom2 = r.atom2;
        short radius1;
        short radius2;
        // Projected radius: the atom's atomic radius times 0.3 × 2000, scaled by
        // viewer.scaleToScreen at the atom's screen depth.
        radius1 = (short) viewer.scaleToScreen(screen1.z, (int) (0.3 * AtomProperties.getAtomicRadius(atom1.atomicNumber) * 2000));
        radius2 = (short) viewer.scaleToScreen(screen2.z, (int) (0.3 * AtomProperties.getAtomicRadius(atom2.atomicNumber) * 2000));
        // Only 0.35 of the radius is used here, against 0.65 in the protractor. The shifted z
        // feeds both the dashes and the label depth.
        screen1.z = (int) (screen1.z - radius1 * 0.35);
        screen2.z = (int) (screen2.z - radius2 * 0.35);
        // Each pass draws from t to t + 0.1 along the line and advances by 0.15, giving seven
        // dashes at t = 0 to 0.9. Each end point is rounded to whole screen units before drawing.
        for (float t = 0; t < 1.0; t += 0.15f) {
            diff.x = (float) screen1.x + (float) Math.round((screen2.x - screen1.x) * t);
            diff.y = (float) screen1.y + (float) Math.round((screen2.y - screen1.y) * t);
            diff.z = (float) screen1.z + (float) Math.round((screen2.z - screen1.z) * t);

            diff2.x = (float) screen1.x + (float) (Math.round((screen2.x - screen1.x) * (t + 0.1)));
            diff2.y = (float) screen1.y + (float) (Math.round((screen2.y - screen1.y) * (t + 0.1)));
            diff2.z = (float) screen1.z + (float) (Math.round((screen2.z - screen1.z) * (t + 0.1)));

                gdata.drawCylinder(null, 6, 0xFFFFFF66,
                        (int) diff.x, (int) diff.y, (int) diff.z,
                        0xFFFFFF66, (int) diff2.x, (int) diff2.y, (int) diff2.z);
        }
        String value;
        // Straight-line distance between the model points: for example, (0,0,0) and (1,1,1) give
        // 1.732, printed as 1.73A.
        float kc = (float) Math.sqrt((point1.x - point2.x) * (point1.x - point2.x) + (point1.y - point2.y) * (point1.y - point2.y) + (point1.z - point2.z) * (point1.z - point2.z));
        value = formatter.format(kc);

        // The label goes at the screen midpoint, moved 5 in y and 10 in z. >> 1 halves the sum
        // rounding down, so (3 + -8) >> 1 is -3. Picked rulers get a different colour.
        if (cnt.pickedList.isPicked(r))
            gdata.drawText(r, value + "A", 0xFFFC0FC0, (screen1.x + screen2.x) >> 1, ((screen1.y + screen2.y) >> 1) - 5, ((screen1.z + screen2.z) >> 1) + 10);
        else
            gdata.drawText(r, value + "A", 0xFF00FF00, (screen1.x + screen2.x) >> 1, ((screen1.y + screen2.y) >> 1) - 5, ((screen1.z + screen2.z) >> 1) + 10);
    }
}
