/*
 * Draws one frame of the scene: the selection polygon, then every molecule of the current
 * universe, then the ruler, protractor and dihedral measurements listed in MolBuilder's
 * selectionForRender. Render owns one MoleCuleRender and one renderer per measurement kind, all
 * sharing the same GData, Viewer and MolBuilder. draw is the entry point and runs these steps in
 * that order.
 */
package club.priridor.mocubed.molbuilder.JRender;

import android.content.Context;

import club.priridor.mocubed.molbuilder.JBuffer.Viewer;
import club.priridor.mocubed.molbuilder.JGraphics.GData;
import club.priridor.mocubed.molbuilder.JUtil.Point3fModel;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.measure.Dihedral;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.measure.Protractor;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.measure.Ruler;

import java.text.DecimalFormat;

public class Render {
    private GData gdata;
    private Viewer viewer;
    private MoleCuleRender molRender;
    public RulerRenderer ruler;
    public ProtractorRenderer protract;
    public DihedralRenderer dihed;
    private MoleculeMD mol;
    DecimalFormat formatter = new DecimalFormat("0.00");
    public static byte atomType;
    public static boolean background;
    public static byte typeView;
    Context context;
    public static boolean noSelectAnyObject;
    MolBuilder cnt;

    public Render(Context context, GData gdata, Viewer viewer, MolBuilder cnt) {
        this.context = context;
        this.gdata = gdata;
        this.viewer = viewer;
        this.cnt = cnt;
        molRender = new MoleCuleRender(gdata, viewer,cnt);
        ruler = new RulerRenderer(gdata, viewer, cnt);
        protract = new ProtractorRenderer(gdata, viewer, cnt);
        dihed = new DihedralRenderer(gdata, viewer, cnt);
    }

    public void draw() {
        drawAtomAndBond();
    }

    public void drawAtomAndBond() {
        // depthOfRotation is zeroed at the start of each frame and divided by the total atom count
        // after all molecules are drawn; for example, molecules of 10, 12 and 8 atoms divide it by
        // 30.
        cnt.depthOfRotation = 0;
        renderRegionSelected();
        int totalAtom = 0;
        // With no molecules, the method returns right after the selection polygon, so no
        // measurements are drawn either.
        if (cnt.getCurrentUniverse().vMolecule.size() == 0)
        {
            return;
        }
        for (int j = 0; j < cnt.getCurrentUniverse().vMolecule.size(); j++) {
            mol = cnt.getCurrentUniverse().vMolecule.get(j);
            totalAtom += mol.vAtom.size();
            molRender.setMol(mol);
            // Before molRender.rend() runs, the viewer is loaded with this molecule's own rotation
            // matrix and centre and its factor is reset, since each molecule carries its own
            // rotation.
            viewer.setMatrixRotate(mol.getRotate());
            Point3fModel center = cnt.centerOfMolecule(mol);
            viewer.setMoleculeCenter(center);
            viewer.resetFactor();

            molRender.rend();
        }
        cnt.depthOfRotation /= totalAtom;
        renderMeasure();
    }

    public void renderMeasure() {
        // Items are drawn in list order. Objects that are none of the three measurement types are
        // ignored.
        for (int i = 0; i < cnt.selectionForRender.size(); i++) {
            Object obj = cnt.selectionForRender.get(i);
            if (obj instanceof Ruler) {
                ruler.render((Ruler) obj);
            } else if (obj instanceof Protractor) {
                protract.render((Protractor) obj);
            } else if (obj instanceof Dihedral) dihed.render((Dihedral) obj);
        }
    }

    public void renderRegionSelected() {
        gdata.drawPoligon(cnt.vPoligonSelection);
    }
}
