/*
 * Draws one frame of a molecule into a GData buffer: atoms as spheres, bonds as one to three
 * cylinders, some dashed, chosen by bond type, half bonds as a cone or short stroke groups, plus
 * optional X/Y/Z axes and atom labels. rend calls drawAtom first because it projects each atom
 * through the Viewer and stores the screen point and diameter on the atom itself; drawBond and
 * rendHalfBond then read those stored values instead of projecting atoms again. Selection state
 * held on the shared MolBuilder (pickedList, pickedFixedObject, labelList, labelType) and the
 * static MoveSelection.flag decide colors and which atoms are re-projected. A molecule must be
 * supplied through setMol before rendering, and drawAtom is the only drawing method that tests it
 * for null.
 */
package club.priridor.mocubed.molbuilder.JRender;

import club.priridor.mocubed.molbuilder.JBuffer.Viewer;
import club.priridor.mocubed.molbuilder.JGraphics.GData;
import club.priridor.mocubed.molbuilder.JUtil.Point3fModel;
import club.priridor.mocubed.molbuilder.JUtil.Point3fi;
import club.priridor.mocubed.molbuilder.JUtil.Point3i;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.table.AtomProperties;
import club.priridor.mocubed.molbuilder.mouse.MoveSelection;

/**
 * Besides drawing through gdata, drawAtom and rendHalfBond write back into the model objects (atom
 * pt1, pt, ptScreen, diameter and half-bond direction), so a render pass changes the molecule's
 * stored state as well as the picture.
 */
public class MoleCuleRender {
    public static boolean MouseDrag = false;
    private final GData gdata;
    private final Viewer viewer;
    /**
     * Shared controller state: selection lists, label settings, measureType, showAxes, the
     * rotation center, and the depthOfRotation total that drawAtom adds to.
     */
    private final MolBuilder cnt;
    /**
     * Replaced by a reference to MoveSelection.rotCenter or cnt.centerOfRotation on every drawAtom
     * call that gets past the null check, so the origin value here only lasts until the first such
     * call.
     */
    private Point3fModel pCenterMol = new Point3fModel(0, 0, 0);
    /**
     * Stays null until setMol is called; every draw method except drawAtom dereferences it
     * directly.
     */
    private MoleculeMD mol;

    public MoleCuleRender(GData gdata, Viewer viewer, MolBuilder cnt) {
        this.gdata = gdata;
        this.viewer = viewer;
        this.cnt = cnt;
    }

    public void setMol(MoleculeMD mol) {
        this.mol = mol;
    }

    /**
     * Order matters: drawAtom fills in each atom's ptScreen, diameter and pt1, which drawBond and
     * rendHalfBond read later in the same pass.
     */
    public void rend() {
        drawAtom();
        drawAxisXYZ();
        drawBond();
        rendHalfBond();
    }

    /**
     * Projects each atom to screen space, stores the projected point and sphere diameter on the
     * atom, then fills the sphere and optionally draws its label.
     */
    public void drawAtom() {
        if (mol == null) {
            return;
        }
        Point3fi ptFloat = new Point3fi();
        Point3i ptInt = new Point3i();
        // While a selection is being moved, rotation is centered on MoveSelection.rotCenter;
        // otherwise it uses the controller's center of rotation.
        if (MoveSelection.flag == true) {
            pCenterMol = MoveSelection.rotCenter;
        } else {
            pCenterMol = cnt.centerOfRotation;
        }
        // Set before the loop so that every transformPt call in this frame uses the same rotation
        // center.
        viewer.setRotateCenter(pCenterMol);
        for (int i = 0; i < mol.vAtom.size(); i++) {
            AtomMD atom = mol.vAtom.get(i);
            // pt1 keeps the atom's model position from before this frame's transform; rendHalfBond
            // adds the half-bond direction to pt1 to find the bond tip.
            atom.pt1.setT(atom.pt);
            // The table radius is divided by 5 here and later multiplied by 1.5 * 1500, so the
            // size handed to scaleToScreen is the table radius times 450; a radius of 0.5 gives
            // 225.
            float radius = AtomProperties.getAtomicRadius(atom.atomicNumber) / 5f;
            // 设置所要填充的球的颜色
            int colix;
            // Color priority: a fixed-picked atom wins, then a picked atom, but only while
            // measureType is 0, then the element color from the table.
            if (cnt.pickedFixedObject.isPicked(atom)) {
                colix = -16711936;
            } else if (cnt.pickedList.isPicked(atom) && cnt.measureType == 0) {
                colix = -258112;
            } else {
                colix = AtomProperties.getAtomColor(atom.atomicNumber);
            }
            ptFloat.set(atom.pt.x, atom.pt.y, atom.pt.z);
            gdata.setColix(colix);
            // During a move, only picked atoms are re-projected; unpicked atoms keep the ptScreen
            // and diameter from an earlier frame, so they stay put on screen while the selection
            // moves.
            if ((MoveSelection.flag == true && cnt.pickedList.isPicked(atom)) || MoveSelection.flag == false) {
                ptInt.setT(viewer.transformPt(ptFloat));
                atom.pt.setT(ptFloat);
                // convert from Angstrom to pixels
                short diameter = viewer.scaleToScreen(ptInt.z, (int) (radius * 1.5 * 1500));
                atom.ptScreen.set(ptInt.x, ptInt.y, ptInt.z);
                atom.diameter = diameter;
            }
            // Adds each atom's screen z on every call; this method never resets the total.
            cnt.depthOfRotation = cnt.depthOfRotation + atom.ptScreen.z;
            // Draws from the stored ptScreen and diameter rather than from ptInt, which is what
            // lets atoms that were not re-projected reappear at their previous screen position.
            gdata.fillSphereXYZ(atom.diameter, atom.ptScreen.x, atom.ptScreen.y, atom.ptScreen.z, atom);
            //绘制Label
            if (Render.atomType != 0){
                renderLabels(atom,atom.diameter,atom.ptScreen);
            }
        }
    }

    //绘制半键
    public void rendHalfBond() {
        // pt2Old and pt3New are scratch points reused across all half bonds: first for the
        // projected tip, then for the dash endpoints in the dashed branches.
        Point3fModel pt2Old = new Point3fModel();
        Point3fModel pt3New = new Point3fModel();
        Point3i pt1Screen = new Point3i();
        Point3i pt2Screen = new Point3i();
        // A separate pass empties each owning atom's halfBond collection before any drawing, so an
        // atom with several half bonds is not cleared after drawing of its half bonds has begun.
        for (int i = 0; i < mol.vHalfbond.size(); i++) {
            HalfbondMD hb = mol.vHalfbond.get(i);
            hb.atom.halfBond.clear();
        }
        for (int i = 0; i < mol.vHalfbond.size(); i++) {
            // Unpicked half bonds use this fixed color; picked ones use the same selection color
            // as picked atoms and bonds.
            int color = 49151;
            HalfbondMD halfbond = mol.vHalfbond.get(i);
            if (cnt.pickedList.isPicked(halfbond)) {
                color = -258112;
            }
            pt1Screen.setT(halfbond.atom.ptScreen);
            // The tip is the atom's pre-transform position pt1 plus the stored direction, then
            // projected to screen.
            pt2Old.set(halfbond.atom.pt1.x + halfbond.direction.dx, halfbond.atom.pt1.y + halfbond.direction.dy, halfbond.atom.pt1.z + halfbond.direction.dz);
            pt2Screen.setT(viewer.transformPt(pt2Old));
            // The direction is rebased from pt1 to the atom's current pt, so it stays relative to
            // wherever drawAtom left the atom.
            halfbond.direction.set(pt2Old.x - halfbond.atom.pt.x, pt2Old.y - halfbond.atom.pt.y, pt2Old.z - halfbond.atom.pt.z);
            Vector3fModel v2 = new Vector3fModel(pt2Screen.x - pt1Screen.x, pt2Screen.y - pt1Screen.y, pt2Screen.z - pt1Screen.z);
            float len = v2.lengthSquared();
            // f rescales the screen vector to length sqrt(2) * atom diameter, whatever its
            // projected length; with a diameter of 20 and v2 = (30, 40, 0), len = 2500, f =
            // sqrt(800 / 2500) ≈ 0.566, and the new vector ≈ (17, 22.6), about 28.3 long.
            float f = (float) Math.sqrt(2 * (halfbond.atom.diameter * halfbond.atom.diameter) / len);
            pt2Screen.set((int) (pt1Screen.x + v2.dx * f), (int) (pt1Screen.y + v2.dy * f), (int) (pt1Screen.z + v2.dz * f));
            // Half-bond thickness comes from the fixed size 200 scaled at the atom's depth, not
            // from the element's radius.
            short diameter = viewer.scaleToScreen(pt1Screen.z, 200);
            // Type 1 is one cone from the atom center to the rescaled tip; types 2 and 3 draw two
            // or three parallel strokes, type 4 draws one solid and one dashed stroke, and any
            // other value draws a single dashed stroke.
            if (halfbond.bondType == 1) {
                gdata.drawCone(halfbond, color, diameter, pt1Screen.x, pt1Screen.y, pt1Screen.z, pt2Screen.x, pt2Screen.y, pt2Screen.z);
            } else if (halfbond.bondType == 2) {
                int newdiameter = (int) (diameter / 1.5f);
                Point3f ptl = null;
                Point3f ptr = null;
                // The side offset is taken along x when the stroke runs more vertically than
                // horizontally and along y otherwise, so it always has a component across the
                // stroke.
                if (Math.abs(pt1Screen.x - pt2Screen.x) < Math.abs(pt1Screen.y - pt2Screen.y)) {
                    ptl = new Point3f(pt1Screen.x - newdiameter * 0.5f, pt1Screen.y, pt1Screen.z);
                } else {
                    ptl = new Point3f(pt1Screen.x, pt1Screen.y - newdiameter * 0.5f, pt1Screen.z);
                }
                Point3f pt1 = new Point3f(pt1Screen.x, pt1Screen.y, pt1Screen.z);
                Point3f pt2 = new Point3f(pt2Screen.x, pt2Screen.y, pt2Screen.z);
                Vector3f v = new Vector3f(pt1, pt2);
                // k projects ptl onto the line through pt1 and pt2, d is the foot of that
                // projection, and ptr is ptl mirrored across the line. For pt1 = (0,0,0), pt2 =
                // (0,100,0) and newdiameter 10: ptl = (-5,0,0), k = 0, d = (0,0,0), ptr = (5,0,0).
                double k = (v.dx * (ptl.x - pt1.x) + v.dy * (ptl.y - pt1.y) + v.dz * (ptl.z - pt1.z)) / (v.dx * v.dx + v.dy * v.dy + v.dz * v.dz);
                Point3f d = new Point3f((float) (pt1.x + v.dx * k), (float) (pt1.y + v.dy * k), (float) (pt1.z + v.dz * k));
                ptr = new Point3f(d.x * 2 - ptl.x, d.y * 2 - ptl.y, d.z * 2 - ptl.z);
                // Each stroke runs 0.7 of v from its start point, so it stays short of the full
                // tip distance.
                this.gdata.drawCylinder(halfbond, newdiameter, color, (int) ptl.x, (int) ptl.y, (int) ptl.z, color, (int) (ptl.x + v.dx * 0.7), (int) (ptl.y + v.dy * 0.7), (int) (ptl.z + v.dz * 0.7));
                this.gdata.drawCylinder(halfbond, newdiameter, color, (int) (ptr.x), (int) (ptr.y), (int) (ptr.z), color, (int) (ptr.x + v.dx * 0.7), (int) (ptr.y + v.dy * 0.7), (int) (ptr.z + v.dz * 0.7));
            } else if (halfbond.bondType == 3) {
                // Same mirroring as type 2, but the offset is a full newdiameter, and the foot
                // point d on the axis carries the middle of the three strokes.
                int newdiameter = (int) (diameter / 1.5f);
                Point3f cPt = null;
                Point3f rPt = null;
                if (Math.abs(pt1Screen.x - pt2Screen.x) < Math.abs(pt1Screen.y - pt2Screen.y)) {
                    cPt = new Point3f(pt1Screen.x - newdiameter * 1f, pt1Screen.y, pt1Screen.z);
                } else {
                    cPt = new Point3f(pt1Screen.x, pt1Screen.y - newdiameter * 1f, pt1Screen.z);
                }
                Point3f pt1 = new Point3f(pt1Screen.x, pt1Screen.y, pt1Screen.z);
                Point3f pt2 = new Point3f(pt2Screen.x, pt2Screen.y, pt2Screen.z);
                Vector3f v = new Vector3f(pt1, pt2);
                double k = (v.dx * (cPt.x - pt1.x) + v.dy * (cPt.y - pt1.y) + v.dz * (cPt.z - pt1.z)) / (v.dx * v.dx + v.dy * v.dy + v.dz * v.dz);
                Point3f d = new Point3f((float) (pt1.x + v.dx * k), (float) (pt1.y + v.dy * k), (float) (pt1.z + v.dz * k));
                rPt = new Point3f(d.x * 2 - cPt.x, d.y * 2 - cPt.y, d.z * 2 - cPt.z);
                this.gdata.drawCylinder(halfbond, newdiameter, color, (int) (cPt.x), (int) (cPt.y), (int) (cPt.z), color, (int) (cPt.x + v.dx * 0.7), (int) (cPt.y + v.dy * 0.7), (int) (cPt.z + v.dz * 0.7));
                this.gdata.drawCylinder(halfbond, newdiameter, color, (int) (d.x), (int) (d.y), (int) (d.z), color, (int) (d.x + v.dx * 0.7), (int) (d.y + v.dy * 0.7), (int) (d.z + v.dz * 0.7));
                this.gdata.drawCylinder(halfbond, newdiameter, color, (int) (rPt.x), (int) (rPt.y), (int) (rPt.z), color, (int) (rPt.x + v.dx * 0.7), (int) (rPt.y + v.dy * 0.7), (int) (rPt.z + v.dz * 0.7));
            } else if (halfbond.bondType == 4) {
                // Type 4 uses half the diameter with an offset of 0.8 of that width; the mirrored
                // side rPt gets a solid stroke and the offset side lPt gets the dashes.
                int newdiameter = (int) (diameter / 2f);

                Point3f lPt = null;
                Point3f rPt = null;
                if (Math.abs(pt1Screen.x - pt2Screen.x) < Math.abs(pt1Screen.y - pt2Screen.y)) {
                    lPt = new Point3f(pt1Screen.x - newdiameter * 0.8f, pt1Screen.y, pt1Screen.z);
                } else {
                    lPt = new Point3f(pt1Screen.x, pt1Screen.y - newdiameter * 0.8f, pt1Screen.z);
                }
                Point3f pt1 = new Point3f(pt1Screen.x, pt1Screen.y, pt1Screen.z);
                Point3f pt2 = new Point3f(pt2Screen.x, pt2Screen.y, pt2Screen.z);
                Vector3f v = new Vector3f(pt1, pt2);
                double k = (v.dx * (lPt.x - pt1.x) + v.dy * (lPt.y - pt1.y) + v.dz * (lPt.z - pt1.z)) / (v.dx * v.dx + v.dy * v.dy + v.dz * v.dz);
                Point3f d = new Point3f((float) (pt1.x + v.dx * k), (float) (pt1.y + v.dy * k), (float) (pt1.z + v.dz * k));
                rPt = new Point3f(d.x * 2 - lPt.x, d.y * 2 - lPt.y, d.z * 2 - lPt.z);
                this.gdata.drawCylinder(halfbond, newdiameter, color, (int) rPt.x, (int) rPt.y, (int) rPt.z, color, (int) (rPt.x + v.dx * 0.7), (int) (rPt.y + v.dy * 0.7), (int) (rPt.z + v.dz * 0.7));
                // With a float step of 0.2 tested against 0.8, c takes the values 0, 0.2, 0.4 and
                // 0.6, giving four dashes, each covering 0.1 of v; the last ends at 0.7, level
                // with the solid stroke.
                for (float c = 0; c < 0.8; c = c + 0.2f) {
                    pt3New.x = lPt.x + Math.round(v.dx * c);
                    pt3New.y = lPt.y + Math.round(v.dy * c);
                    pt3New.z = lPt.z + Math.round(v.dz * c);
                    pt2Old.x = lPt.x + Math.round(v.dx * (c + 0.1));
                    pt2Old.y = lPt.y + Math.round(v.dy * (c + 0.1));
                    pt2Old.z = lPt.z + Math.round(v.dz * (c + 0.1));
                    this.gdata.drawCylinder(halfbond, newdiameter, color, (int) (pt3New.x), (int) (pt3New.y), (int) (pt3New.z), color, (int) (pt2Old.x), (int) (pt2Old.y), (int) (pt2Old.z));
                }
            } else {
                // Any bond type not matched above becomes four thin dashes along the center line
                // from the atom to the rescaled tip, at a third of the diameter.
                int newdiameter = (int) (diameter / 3f);

                for (float c = 0; c < 0.8; c = c + 0.2f) {
                    pt3New.x = pt1Screen.x + Math.round((pt2Screen.x - pt1Screen.x) * c);
                    pt3New.y = pt1Screen.y + Math.round((pt2Screen.y - pt1Screen.y) * c);
                    pt3New.z = pt1Screen.z + Math.round((pt2Screen.z - pt1Screen.z) * c);
                    pt2Old.x = pt1Screen.x + Math.round((pt2Screen.x - pt1Screen.x) * (c + 0.1));
                    pt2Old.y = pt1Screen.y + Math.round((pt2Screen.y - pt1Screen.y) * (c + 0.1));
                    pt2Old.z = pt1Screen.z + Math.round((pt2Screen.z - pt1Screen.z) * (c + 0.1));
                    this.gdata.drawCylinder(halfbond, newdiameter, color, (int) (pt3New.x), (int) (pt3New.y), (int) (pt3New.z), color, (int) (pt2Old.x), (int) (pt2Old.y), (int) (pt2Old.z));
                }
            }
        }
    }

    /**
     * Relies on drawAtom having already filled each atom's ptScreen this frame; it reads those
     * points and does no projection of its own.
     */
    public void drawBond() {
        Point3fi ptFloat1 = new Point3fi();
        Point3fi ptFloat2 = new Point3fi();
        for (int i = 0; i < mol.vBond.size(); i++) {
            BondMD bond = mol.vBond.get(i);
            // The endpoints are copied into fresh points, so the offsets computed below do not
            // alter the atoms' stored screen positions.
            Point3i ptScreen1 = new Point3i();
            ptScreen1.setT(bond.atom1.ptScreen);
            Point3i ptScreen2 = new Point3i();
            ptScreen2.setT(bond.atom2.ptScreen);
            double r1 = AtomProperties.getAtomicRadius(bond.atom1.atomicNumber);
            double r2 = AtomProperties.getAtomicRadius(bond.atom2.atomicNumber);
            int colix1 = AtomProperties.getAtomColor(bond.atom1.atomicNumber);
            int colix2 = AtomProperties.getAtomColor(bond.atom2.atomicNumber);
            // A fixed pick overrides the normal pick, and either one paints both halves of the
            // bond in one color; otherwise each half takes its own atom's element color.
            if (cnt.pickedFixedObject.isPicked(bond)) {
            	colix1 = -16711936;
            	colix2 = -16711936;
            } else if (cnt.pickedList.isPicked(bond)) {
                colix1 = -258112;
                colix2 = -258112;
            }
            if (bond.bondType == 1) {
                // The depth passed to scaleToScreen is the mean screen z (+ binds before >>), e.g.
                // z = 100 and 121 give 221 >> 1 = 110; the size factor is 60 for single bonds, 50
                // for double and 40 for the rest, so r1 + r2 = 1.5 gives 90, 75 or 60.
                short bondDiameter = viewer.scaleToScreen(ptScreen1.z + ptScreen2.z >> 1, (int) ((r1 + r2) * 60));
                gdata.drawCylinder(bond, bondDiameter, colix1, ptScreen1.x, ptScreen1.y, ptScreen1.z, colix2, ptScreen2.x, ptScreen2.y, ptScreen2.z);
            } else if (bond.bondType == 2) {
                short bondDiameter = viewer.scaleToScreen(ptScreen1.z + ptScreen2.z >> 1, (int) ((r1 + r2) * 50));
                Point3f ptl = null;
                Point3f ptr = null;
                // Same perpendicular offset and mirror construction as in rendHalfBond, with an
                // offset of 0.6 bond diameters, and both strokes run the full bond length from
                // colix1 to colix2.
                if (Math.abs(ptScreen1.x - ptScreen2.x) < Math.abs(ptScreen1.y - ptScreen2.y)) {
                    ptl = new Point3f(ptScreen1.x - bondDiameter * 0.6, ptScreen1.y, ptScreen1.z);
                } else {
                    ptl = new Point3f(ptScreen1.x, ptScreen1.y - bondDiameter * 0.6, ptScreen1.z);
                }
                Point3f pt1 = new Point3f(ptScreen1.x, ptScreen1.y, ptScreen1.z);
                Point3f pt2 = new Point3f(ptScreen2.x, ptScreen2.y, ptScreen2.z);
                Vector3f v = new Vector3f(pt1, pt2);
                double k = (v.dx * (ptl.x - pt1.x) + v.dy * (ptl.y - pt1.y) + v.dz * (ptl.z - pt1.z)) / (v.dx * v.dx + v.dy * v.dy + v.dz * v.dz);
                Point3f d = new Point3f((float) (pt1.x + v.dx * k), (float) (pt1.y + v.dy * k), (float) (pt1.z + v.dz * k));
                ptr = new Point3f(d.x * 2 - ptl.x, d.y * 2 - ptl.y, d.z * 2 - ptl.z);
                gdata.drawCylinder(bond, bondDiameter, colix1, (int) (ptl.x), (int) (ptl.y), (int) (ptl.z), colix2, (int) (ptl.x + v.dx), (int) (ptl.y + v.dy), (int) (ptl.z + v.dz));
                gdata.drawCylinder(bond, bondDiameter, colix1, (int) (ptr.x), (int) (ptr.y), (int) (ptr.z), colix2, (int) (ptr.x + v.dx), (int) (ptr.y + v.dy), (int) (ptr.z + v.dz));
            } else if (bond.bondType == 3) {
                // Triple bond: an offset of one full diameter to one side, the foot d on the bond
                // axis, and the mirrored point; three full-length strokes.
                short bondDiameter = viewer.scaleToScreen(ptScreen1.z + ptScreen2.z >> 1, (int) ((r1 + r2) * 40));
                Point3f cPt = null;
                Point3f rPt = null;
                if (Math.abs(ptScreen1.x - ptScreen2.x) < Math.abs(ptScreen1.y - ptScreen2.y)) {
                    cPt = new Point3f(ptScreen1.x - bondDiameter, ptScreen1.y, ptScreen1.z);
                } else {
                    cPt = new Point3f(ptScreen1.x, ptScreen1.y - bondDiameter, ptScreen1.z);
                }
                Point3f pt1 = new Point3f(ptScreen1.x, ptScreen1.y, ptScreen1.z);
                Point3f pt2 = new Point3f(ptScreen2.x, ptScreen2.y, ptScreen2.z);
                Vector3f v = new Vector3f(pt1, pt2);
                double k = (v.dx * (cPt.x - pt1.x) + v.dy * (cPt.y - pt1.y) + v.dz * (cPt.z - pt1.z)) / (v.dx * v.dx + v.dy * v.dy + v.dz * v.dz);
                Point3f d = new Point3f((float) (pt1.x + v.dx * k), (float) (pt1.y + v.dy * k), (float) (pt1.z + v.dz * k));
                rPt = new Point3f(d.x * 2 - cPt.x, d.y * 2 - cPt.y, d.z * 2 - cPt.z);
                gdata.drawCylinder(bond, bondDiameter, colix1, (int) (cPt.x), (int) (cPt.y), (int) (cPt.z), colix2, (int) (cPt.x + v.dx), (int) (cPt.y + v.dy), (int) (cPt.z + v.dz));
                gdata.drawCylinder(bond, bondDiameter, colix1, (int) (d.x), (int) (d.y), (int) (d.z), colix2, (int) (d.x + v.dx), (int) (d.y + v.dy), (int) (d.z + v.dz));
                gdata.drawCylinder(bond, bondDiameter, colix1, (int) (rPt.x), (int) (rPt.y), (int) (rPt.z), colix2, (int) (rPt.x + v.dx), (int) (rPt.y + v.dy), (int) (rPt.z + v.dz));
            } else if (bond.bondType == 4) {
                // Type 4 draws a solid center cylinder plus a dashed line offset by one bond
                // diameter, by default on the negative x (or y) side.
                short bondDiameter = viewer.scaleToScreen(ptScreen1.z + ptScreen2.z >> 1, (int) ((r1 + r2) * 40));
                if (Math.abs(ptScreen1.x - ptScreen2.x) < Math.abs(ptScreen1.y - ptScreen2.y)) {
                    Point3f ptl = new Point3f(ptScreen1.x - bondDiameter, ptScreen1.y, ptScreen1.z);
                    // Scans the other bonds for the first one sharing an atom with this bond whose
                    // far atom is not hydrogen; that neighbor decides which side gets the dashes.
                    for (int b = 0; b < mol.vBond.size(); b++) {
                        if (b == i) continue;
                        BondMD bd = mol.vBond.get(b);
                        AtomMD sharedAtom = MoleculeMD.getSharedAtom(bond, bd);
                        AtomMD otherAtom = MoleculeMD.getOtherAtom(bd, sharedAtom);
                        if (sharedAtom == null) {
                            continue;
                        }
                        // Neighbors with atomic number 1 are skipped, so only heavy-atom neighbors
                        // decide the side.
                        if (otherAtom.atomicNumber == 1) {
                            continue;
                        }
                        double ptleft = fx(bond.atom1.ptScreen, bond.atom2.ptScreen, otherAtom.ptScreen.x, otherAtom.ptScreen.y);
                        // Compares the side of the line that the neighbor lies on with the side of
                        // the positive-offset point; matching signs (product > 0) move the dashes
                        // to the positive side.
                        double ptleft1 = fx(bond.atom1.ptScreen, bond.atom2.ptScreen, ptScreen1.x + bondDiameter, ptScreen1.y);
                        // put the dashed line on the same side as the neighbouring heavy atom
                        if (ptleft * ptleft1 > 0.0) {
                            ptl.set(ptScreen1.x + bondDiameter, ptScreen1.y, ptScreen1.z);
                        }
                        // Only the first qualifying neighbor is used; if none is found, the dashes
                        // keep the default negative offset.
                        break;
                    }
                    gdata.drawCylinder(bond, bondDiameter, colix1, ptScreen1.x, ptScreen1.y, ptScreen1.z, colix2, ptScreen2.x, ptScreen2.y, ptScreen2.z);
                    // With c stepping 0, 0.2, 0.4, 0.6 and 0.8 below 1, five dashes are drawn,
                    // each 0.1 of the bond long and shifted by the ptl offset, so the last ends at
                    // 0.9 of the bond.
                    for (float c = 0; c < 1; c = c + 0.2f) {
                        ptFloat1.x = ptl.x + Math.round((ptScreen2.x - ptScreen1.x) * c);
                        ptFloat1.y = ptl.y + Math.round((ptScreen2.y - ptScreen1.y) * c);
                        ptFloat1.z = ptl.z + Math.round((ptScreen2.z - ptScreen1.z) * c);
                        ptFloat2.x = ptl.x + Math.round((ptScreen2.x - ptScreen1.x) * (c + 0.1));
                        ptFloat2.y = ptl.y + Math.round((ptScreen2.y - ptScreen1.y) * (c + 0.1));
                        ptFloat2.z = ptl.z + Math.round((ptScreen2.z - ptScreen1.z) * (c + 0.1));
                        gdata.drawCylinder(bond, bondDiameter, colix1, (int) (ptFloat1.x), (int) (ptFloat1.y), (int) (ptFloat1.z), colix2, (int) (ptFloat2.x), (int) (ptFloat2.y), (int) (ptFloat2.z));
                    }
                } else {
                    // Mirror of the branch above with the offset along y, used when the bond runs
                    // more horizontally than vertically.
                    Point3f ptl = new Point3f(ptScreen1.x, ptScreen1.y - bondDiameter, ptScreen1.z);

                    for (int b = 0; b < mol.vBond.size(); b++) {
                        if (b == i) continue;
                        BondMD bd = mol.vBond.get(b);
                        AtomMD sharedAtom = MoleculeMD.getSharedAtom(bond, bd);
                        AtomMD otherAtom = MoleculeMD.getOtherAtom(bd, sharedAtom);
                        if (sharedAtom == null) {
                            continue;
                        }
                        if (otherAtom.atomicNumber == 1) {
                            continue;
                        }
                        double ptleft = fx(bond.atom1.ptScreen, bond.atom2.ptScreen, otherAtom.ptScreen.x, otherAtom.ptScreen.y);
                        double ptleft1 = fx(bond.atom1.ptScreen, bond.atom2.ptScreen, ptScreen1.x, ptScreen1.y + bondDiameter);
                        if (ptleft * ptleft1 > 0.0) {
                            ptl.set(ptScreen1.x, ptScreen1.y + bondDiameter, ptScreen1.z);
                        }
                        break;
                    }
                    gdata.drawCylinder(bond, bondDiameter, colix1, ptScreen1.x, ptScreen1.y, ptScreen1.z, colix2, ptScreen2.x, ptScreen2.y, ptScreen2.z);
                    for (float c = 0; c < 1; c = c + 0.2f) {
                        ptFloat1.x = ptl.x + Math.round((ptScreen2.x - ptScreen1.x) * c);
                        ptFloat1.y = ptl.y + Math.round((ptScreen2.y - ptScreen1.y) * c);
                        ptFloat1.z = ptl.z + Math.round((ptScreen2.z - ptScreen1.z) * c);
                        ptFloat2.x = ptl.x + Math.round((ptScreen2.x - ptScreen1.x) * (c + 0.1));
                        ptFloat2.y = ptl.y + Math.round((ptScreen2.y - ptScreen1.y) * (c + 0.1));
                        ptFloat2.z = ptl.z + Math.round((ptScreen2.z - ptScreen1.z) * (c + 0.1));
                        gdata.drawCylinder(bond, bondDiameter, colix1, (int) (ptFloat1.x), (int) (ptFloat1.y), (int) (ptFloat1.z), colix2, (int) (ptFloat2.x), (int) (ptFloat2.y), (int) (ptFloat2.z));
                    }
                }
            } else if (bond.bondType == 5) {
                // Type 5 is five center-line dashes with no solid stroke.
                short bondDiameter = viewer.scaleToScreen(ptScreen1.z + ptScreen2.z >> 1, (int) ((r1 + r2) * 40));
                for (float c = 0; c < 1; c = c + 0.2f) {
                    ptFloat1.x = ptScreen1.x + Math.round((ptScreen2.x - ptScreen1.x) * c);
                    ptFloat1.y = ptScreen1.y + Math.round((ptScreen2.y - ptScreen1.y) * c);
                    ptFloat1.z = ptScreen1.z + Math.round((ptScreen2.z - ptScreen1.z) * c);
                    ptFloat2.x = ptScreen1.x + Math.round((ptScreen2.x - ptScreen1.x) * (c + 0.1));
                    ptFloat2.y = ptScreen1.y + Math.round((ptScreen2.y - ptScreen1.y) * (c + 0.1));
                    ptFloat2.z = ptScreen1.z + Math.round((ptScreen2.z - ptScreen1.z) * (c + 0.1));
                    // bondDiameter * 2 / 3 is integer math, so the width is truncated: 10 gives 6.
                    gdata.drawCylinder(bond, bondDiameter * 2 / 3, colix1, (int) (ptFloat1.x), (int) (ptFloat1.y), (int) (ptFloat1.z), colix2, (int) (ptFloat2.x), (int) (ptFloat2.y), (int) (ptFloat2.z));
                }
            }
        }
    }

    /**
     * Draws bonds from the atoms' ptScreen1 points and each bond's own radius, using fixed screen
     * offsets instead of the mirrored-point construction in drawBond.
     */
    public void drawBond1() {
        Point3fi ptFloat1 = new Point3fi();
        Point3fi ptFloat2 = new Point3fi();
        for (int i = 0; i < mol.vBond.size(); i++) {
            BondMD bond = mol.vBond.get(i);
            // These are the atoms' own ptScreen1 objects, not copies, so any assignment to their
            // fields changes the atoms' stored points.
            Point3i ptScreen1 = bond.atom1.ptScreen1;
            Point3i ptScreen2 = bond.atom2.ptScreen1;
            int colix1 = AtomProperties.getAtomColor(bond.atom1.atomicNumber);
            int colix2 = AtomProperties.getAtomColor(bond.atom2.atomicNumber);
            // Only pickedList is checked here; pickedFixedObject does not affect colors in this
            // method.
            if (cnt.pickedList.isPicked(bond)) {
                colix1 = -258112;
                colix2 = -258112;
            }
            if (bond.bondType == 1) {
                gdata.drawCylinder(bond, bond.radius, colix1, ptScreen1.x, ptScreen1.y, ptScreen1.z, colix2, ptScreen2.x, ptScreen2.y, ptScreen2.z);
            } else if (bond.bondType == 2) {
                // Double bond strokes are shifted by plus and minus half the radius along x or y,
                // picked by the same more-vertical test.
                if (Math.abs(ptScreen1.x - ptScreen2.x) < Math.abs(ptScreen1.y - ptScreen2.y)) {
                    gdata.drawCylinder(bond, bond.radius, colix1, ptScreen1.x - (int) (bond.radius * 0.5), ptScreen1.y, ptScreen1.z, colix2, ptScreen2.x - (int) (bond.radius * 0.5), ptScreen2.y, ptScreen2.z);
                    gdata.drawCylinder(bond, bond.radius, colix1, ptScreen1.x + (int) (bond.radius * 0.5), ptScreen1.y, ptScreen1.z, colix2, ptScreen2.x + (int) (bond.radius * 0.5), ptScreen2.y, ptScreen2.z);
                } else {
                    gdata.drawCylinder(bond, bond.radius, colix1, ptScreen1.x, ptScreen1.y - (int) (bond.radius * 0.5), ptScreen1.z, colix2, ptScreen2.x, ptScreen2.y - (int) (bond.radius * 0.5), ptScreen2.z);
                    gdata.drawCylinder(bond, bond.radius, colix1, ptScreen1.x, ptScreen1.y + (int) (bond.radius * 0.5), ptScreen1.z, colix2, ptScreen2.x, ptScreen2.y + (int) (bond.radius * 0.5), ptScreen2.z);
                }
            } else if (bond.bondType == 3) {
                // Triple bond: a center stroke plus two strokes shifted by one full radius, all at
                // half the radius width.
                gdata.drawCylinder(bond, bond.radius / 2, colix1, ptScreen1.x, ptScreen1.y, ptScreen1.z, colix2, ptScreen2.x, ptScreen2.y, ptScreen2.z);
                if (Math.abs(ptScreen1.x - ptScreen2.x) < Math.abs(ptScreen1.y - ptScreen2.y)) {
                    gdata.drawCylinder(bond, bond.radius / 2, colix1, ptScreen1.x - bond.radius, ptScreen1.y, ptScreen1.z, colix2, ptScreen2.x - bond.radius, ptScreen2.y, ptScreen2.z);
                    gdata.drawCylinder(bond, bond.radius / 2, colix1, ptScreen1.x + bond.radius, ptScreen1.y, ptScreen1.z, colix2, ptScreen2.x + bond.radius, ptScreen2.y, ptScreen2.z);
                } else {
                    gdata.drawCylinder(bond, bond.radius / 2, colix1, ptScreen1.x, ptScreen1.y - bond.radius, ptScreen1.z, colix2, ptScreen2.x, ptScreen2.y - bond.radius, ptScreen2.z);
                    gdata.drawCylinder(bond, bond.radius / 2, colix1, ptScreen1.x, ptScreen1.y + bond.radius, ptScreen1.z, colix2, ptScreen2.x, ptScreen2.y + bond.radius, ptScreen2.z);
                }
            } else if (bond.bondType == 4) {
                if (Math.abs(ptScreen1.x - ptScreen2.x) < Math.abs(ptScreen1.y - ptScreen2.y)) {
                    gdata.drawCylinder(bond, bond.radius / 2, colix1, ptScreen1.x, ptScreen1.y, ptScreen1.z, colix2, ptScreen2.x, ptScreen2.y, ptScreen2.z);
                    // Shifts the aliased atom points by -(int)(radius * 1.2) for the first dashed
                    // line; the later +(int)(radius * 2.4) moves them to the opposite side, so the
                    // atoms' ptScreen1 fields end up offset from where they started.
                    ptScreen1.x = ptScreen1.x - (int) (bond.radius * 1.2);
                    ptScreen2.x = ptScreen2.x - (int) (bond.radius * 1.2);
                    for (float c = 0; c < 1; c = c + 0.2f) {
                        ptFloat1.x = ptScreen1.x + Math.round((ptScreen2.x - ptScreen1.x) * c);
                        ptFloat1.y = ptScreen1.y + Math.round((ptScreen2.y - ptScreen1.y) * c);
                        ptFloat1.z = ptScreen1.z + Math.round((ptScreen2.z - ptScreen1.z) * c);
                        ptFloat2.x = ptScreen1.x + Math.round((ptScreen2.x - ptScreen1.x) * (c + 0.1));
                        ptFloat2.y = ptScreen1.y + Math.round((ptScreen2.y - ptScreen1.y) * (c + 0.1));
                        ptFloat2.z = ptScreen1.z + Math.round((ptScreen2.z - ptScreen1.z) * (c + 0.1));
                        gdata.drawCylinder(bond, bond.radius / 2, colix1, (int) (ptFloat1.x), (int) (ptFloat1.y), (int) (ptFloat1.z), colix2, (int) (ptFloat2.x), (int) (ptFloat2.y), (int) (ptFloat2.z));
                    }
                    ptScreen1.x = ptScreen1.x + (int) (bond.radius * 2.4);
                    ptScreen2.x = ptScreen2.x + (int) (bond.radius * 2.4);
                    for (float c = 0; c < 1; c = c + 0.2f) {
                        ptFloat1.x = ptScreen1.x + Math.round((ptScreen2.x - ptScreen1.x) * c);
                        ptFloat1.y = ptScreen1.y + Math.round((ptScreen2.y - ptScreen1.y) * c);
                        ptFloat1.z = ptScreen1.z + Math.round((ptScreen2.z - ptScreen1.z) * c);
                        ptFloat2.x = ptScreen1.x + Math.round((ptScreen2.x - ptScreen1.x) * (c + 0.1));
                        ptFloat2.y = ptScreen1.y + Math.round((ptScreen2.y - ptScreen1.y) * (c + 0.1));
                        ptFloat2.z = ptScreen1.z + Math.round((ptScreen2.z - ptScreen1.z) * (c + 0.1));
                        gdata.drawCylinder(bond, bond.radius / 2, colix1, (int) (ptFloat1.x), (int) (ptFloat1.y), (int) (ptFloat1.z), colix2, (int) (ptFloat2.x), (int) (ptFloat2.y), (int) (ptFloat2.z));
                    }

                } else {
                    gdata.drawCylinder(bond, bond.radius / 2, colix1, ptScreen1.x, ptScreen1.y, ptScreen1.z, colix2, ptScreen2.x, ptScreen2.y, ptScreen2.z);
                    ptScreen1.y = ptScreen1.y - (int) (bond.radius * 1.2);
                    ptScreen2.y = ptScreen2.y - (int) (bond.radius * 1.2);
                    for (float c = 0; c < 1; c = c + 0.2f) {
                        ptFloat1.x = ptScreen1.x + Math.round((ptScreen2.x - ptScreen1.x) * c);
                        ptFloat1.y = ptScreen1.y + Math.round((ptScreen2.y - ptScreen1.y) * c);
                        ptFloat1.z = ptScreen1.z + Math.round((ptScreen2.z - ptScreen1.z) * c);
                        ptFloat2.x = ptScreen1.x + Math.round((ptScreen2.x - ptScreen1.x) * (c + 0.1));
                        ptFloat2.y = ptScreen1.y + Math.round((ptScreen2.y - ptScreen1.y) * (c + 0.1));
                        ptFloat2.z = ptScreen1.z + Math.round((ptScreen2.z - ptScreen1.z) * (c + 0.1));
                        gdata.drawCylinder(bond, bond.radius / 2, colix1, (int) (ptFloat1.x), (int) (ptFloat1.y), (int) (ptFloat1.z), colix2, (int) (ptFloat2.x), (int) (ptFloat2.y), (int) (ptFloat2.z));
                    }
                    ptScreen1.y = ptScreen1.y + (int) (bond.radius * 2.4);
                    ptScreen2.y = ptScreen2.y + (int) (bond.radius * 2.4);
                    for (float c = 0; c < 1; c = c + 0.2f) {
                        ptFloat1.x = ptScreen1.x + Math.round((ptScreen2.x - ptScreen1.x) * c);
                        ptFloat1.y = ptScreen1.y + Math.round((ptScreen2.y - ptScreen1.y) * c);
                        ptFloat1.z = ptScreen1.z + Math.round((ptScreen2.z - ptScreen1.z) * c);
                        ptFloat2.x = ptScreen1.x + Math.round((ptScreen2.x - ptScreen1.x) * (c + 0.1));
                        ptFloat2.y = ptScreen1.y + Math.round((ptScreen2.y - ptScreen1.y) * (c + 0.1));
                        ptFloat2.z = ptScreen1.z + Math.round((ptScreen2.z - ptScreen1.z) * (c + 0.1));
                        gdata.drawCylinder(bond, bond.radius / 2, colix1, (int) (ptFloat1.x), (int) (ptFloat1.y), (int) (ptFloat1.z), colix2, (int) (ptFloat2.x), (int) (ptFloat2.y), (int) (ptFloat2.z));
                    }
                }
            } else if (bond.bondType == 5) {
                // Five center-line dashes at two thirds of the radius, in integer math.
                for (float c = 0; c < 1; c = c + 0.2f) {
                    ptFloat1.x = ptScreen1.x + Math.round((ptScreen2.x - ptScreen1.x) * c);
                    ptFloat1.y = ptScreen1.y + Math.round((ptScreen2.y - ptScreen1.y) * c);
                    ptFloat1.z = ptScreen1.z + Math.round((ptScreen2.z - ptScreen1.z) * c);
                    ptFloat2.x = ptScreen1.x + Math.round((ptScreen2.x - ptScreen1.x) * (c + 0.1));
                    ptFloat2.y = ptScreen1.y + Math.round((ptScreen2.y - ptScreen1.y) * (c + 0.1));
                    ptFloat2.z = ptScreen1.z + Math.round((ptScreen2.z - ptScreen1.z) * (c + 0.1));
                    gdata.drawCylinder(bond, bond.radius * 2 / 3, colix1, (int) (ptFloat1.x), (int) (ptFloat1.y), (int) (ptFloat1.z), colix2, (int) (ptFloat2.x), (int) (ptFloat2.y), (int) (ptFloat2.z));
                }
            }
        }
    }

    /**
     * Draws a text label next to an atom's sphere, using the screen point and diameter passed in
     * by drawAtom.
     */
    public void renderLabels(AtomMD atom,int diameter, Point3i ptInt) {
        if (Render.atomType == 1) {
            //显示原子标签
            if (cnt.labelList.getPickedCount() != 0 && cnt.labelList.isPicked(atom)) {
                if (cnt.labelType.get(atom)==1) {
                    String atomicSymbol = AtomProperties.getAtomicSymbol(atom.atomicNumber);
                    // Text sits 2 pixels right and down from the center, and its z is moved by
                    // half the diameter plus 2: z = 500 with a diameter of 20 gives 488.
                    gdata.drawText(atom, atomicSymbol, -16777216, ptInt.x + 2, ptInt.y + 2, ptInt.z - (diameter >> 1) - 2);
                } else if(cnt.labelType.get(atom)==2) {
                    // indexOf is zero-based, so the first atom in vAtom is labeled "1".
                    String atomicNumlabel = "" + (mol.vAtom.indexOf(atom) + 1);
                    // Only the symbol label passes the atom to drawText; the numbered labels pass
                    // null.
                    gdata.drawText(null, atomicNumlabel, -16777216, ptInt.x + 2, ptInt.y + 2, ptInt.z - (diameter >> 1) - 2);
                } else if (cnt.labelType.get(atom) == 3) {
                    String Elementnumlabel = AtomProperties.getAtomicSymbol(atom.atomicNumber) + (mol.vAtom.indexOf(atom) + 1);
                    gdata.drawText(null, Elementnumlabel, -16777216, ptInt.x + 2, ptInt.y + 2, ptInt.z - (diameter >> 1) - 2);
                }
            }
        }
    }

    /**
     * Uses only x and y, so depth plays no part. Example: pt0 = (0,0) and pt1 = (10,0) give fx =
     * -10 * y, which is -50 at y = 5 and 50 at y = -5.
     */
    private double fx(Point3i pt0, Point3i pt1, double x, double y) {
        // This defines the line which passes through pt0 and pt1.
        // A positive return is on one side of the line,
        // a negative return is on the other side, and
        // zero is exactly on the line.
        return (x - pt0.x) * ((double) pt1.y - pt0.y) - (y - pt0.y) * ((double) pt1.x - pt0.x);
    }

    //绘制xyz主轴以及三维坐标系
    void drawAxisXYZ() {
        // Does nothing unless the controller's showAxes flag is on.
        if (!cnt.showAxes) {
            return;

        }
        // Calls calculateAxes whenever the molecule's own showAxes flag is false, before reading
        // pO, pX, pY and pZ.
        if (!mol.showAxes) {
            mol.calculateAxes();
        }
        Point3i pt0 = new Point3i();
        Point3i ptX = new Point3i();
        Point3i ptY = new Point3i();
        Point3i ptZ = new Point3i();
        // The axis origin and end points go through the same viewer transform as the atoms, so the
        // axes rotate with the molecule.
        pt0.setT(viewer.transformPt(mol.pO));
        ptX.setT(viewer.transformPt(mol.pX));
        ptY.setT(viewer.transformPt(mol.pY));
        ptZ.setT(viewer.transformPt(mol.pZ));
        // Each axis is a 5-pixel cylinder in its own fixed color from the origin to its end point,
        // with a one-letter label drawn at that end.
        gdata.drawCylinder(null, 5, -65536, pt0.x, pt0.y, pt0.z, -65536, ptX.x, ptX.y, ptX.z);
        gdata.drawText(null, "X", -16711936, ptX.x, ptX.y, ptX.z);
        gdata.drawCylinder(null, 5, -16711936, pt0.x, pt0.y, pt0.z, -16711936, ptY.x, ptY.y, ptY.z);
        gdata.drawText(null, "Y", -16711936, ptY.x, ptY.y, ptY.z);
        gdata.drawCylinder(null, 5, -16776961, pt0.x, pt0.y, pt0.z, -16776961, ptZ.x, ptZ.y, ptZ.z);
        gdata.drawText(null, "Z", -16711936, ptZ.x, ptZ.y, ptZ.z);

    }
}
