/*
 * Handles mouse input on the molecule view: clicks toggle the pick state of the object under the
 * cursor, presses choose a depth and a rotation center, and drags rotate or move every molecule in
 * the current universe. mousePressed records the press position in the MouseActionManager and
 * stores depthValue. mouseDragged reads both of these. For each molecule, it loads that molecule's
 * matrix into the shared viewer, lets the action manager rotate the viewer or compute a shift, and
 * writes the resulting matrix back to the molecule.
 */
package club.priridor.mocubed.molbuilder.mouse;

import club.priridor.mocubed.molbuilder.JBuffer.Display;
import club.priridor.mocubed.molbuilder.JBuffer.Viewer;
import club.priridor.mocubed.molbuilder.JRender.MoleCuleRender;
import club.priridor.mocubed.molbuilder.JUtil.Point3fModel;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;

public class Mouse
{
    /**
     * Fields are reset first, and then the controller and viewer of display0 are cached; the
     * action manager gets the same display, so both classes act on one viewer.
     */
    public Mouse(Display display0)
    {
        display = null;
        cnt = null;
        viewer = null;
        DEFAULT_MOUSE_WHEEL_FACTOR = 1.15F;
        selectNothing = false;
        mouseDragging = false;
        depthValue = 0;
        action = new MouseActionManager(display0);
        display = display0;
        cnt = display.cnt;
        viewer = display.viewer;
    }

    /**
     * Each wheel step scales by 1.15, so i=2 zooms by about 1.32 and i=-1 by about 0.87; j and k
     * are passed on to the viewer unchanged.
     */
    public void zoomByFactor(int i, int j, int k)
    {
        float f = (float)Math.pow(1.1499999761581421D, i);
        display.viewer.zoomByFactor(f, j, k);
    }

    /**
     * Returns true only when nothing lies under (i, j), so a caller can tell a click on empty
     * space from a toggle; the panel is refreshed only after a toggle.
     */
    public boolean mouseClicked(int i, int j)
    {
        Object obj = viewer.getSelectedObject(i, j);
        if (obj != null)
        {
            if (cnt.pickedList.isPicked(obj))
                cnt.pickedList.removePicked(obj);
            else
                cnt.pickedList.addPicked(obj);
            cnt.determinePanel.perform();
        }
        return obj == null;
    }

    /**
     * The press position is recorded before the lock check, so a later drag measures its deltas
     * from here even when the press is then ignored.
     */
    public void mousePressed(int i, int j, long l)
    {
        MoleCuleRender.MouseDrag = false;
        cnt.vPoligonSelection.clear();
        action.solvePressMoused(i, j, l);
        Object obj = viewer.getSelectedObject(i, j); /* 被选中的atom，molecule，halfbond */
        // Pressing on a locked object returns early, leaving selectedObject, depthValue and the
        // rotation center as the previous press set them.
        if (cnt.getCurrentUniverse().hmMoleculeLocked.get(obj) != null)
            return;
        cnt.selectedObject = obj;       /* set selectObject */
        selectNothing = true;
        if (obj != null)
        {
            selectNothing = false;
            depthValue = viewer.getDepthValueAt(i, j);
        }
        // A press on empty space uses the stored depthOfRotation and the universe center; a hit
        // moves the center only when selectedMol is already set.
        if (selectNothing && cnt.getCurrentUniverse().vMolecule.size() != 0)
        {
            depthValue = (int)cnt.depthOfRotation;
            cnt.centerOfRotation = cnt.centerOfUniverse();
        } else
        if (!selectNothing && cnt.selectedMol != null)
            cnt.centerOfRotation = cnt.centerOfMolecule(cnt.selectedMol);
        reCalculateCenterOfMolecule(); //旋转中心
    }

    /**
     * Gives the viewer the center of each molecule in turn, with that molecule's getIdentity
     * matrix loaded, and resets the viewer's factor after each one.
     */
    private void reCalculateCenterOfMolecule()
    {
        int i = cnt.getCurrentUniverse().vMolecule.size();
        for (int j = 0; j < i; j++)
        {
            MoleculeMD atommd = (MoleculeMD)cnt.getCurrentUniverse().vMolecule.get(j);
            cnt.display.viewer.setMatrixRotate(atommd.getIdentity());
            Point3fModel point3f = cnt.centerOfMolecule(atommd);
            cnt.display.viewer.setMoleculeCenter(point3f);
            cnt.display.viewer.resetFactor();
        }

    }

    /**
     * b true moves the molecules and b false rotates them. The deltas are taken once, before the
     * loop, because solveDragMoused overwrites the dragged position for each molecule, so every
     * molecule gets the same delta; dragging is flagged even when the universe is empty.
     */
    public void mouseDragged(int i, int j, long l,boolean b)
    {
        MoleCuleRender.MouseDrag = true;
        mouseDragging = true;
        if (cnt.getCurrentUniverse().vMolecule.size() == 0)
            return;
        action.deltaX = i - action.dragged.x;
        action.deltaY = j - action.dragged.y;
        int k = cnt.getCurrentUniverse().vMolecule.size();
        for (int i1 = 0; i1 < k; i1++)
        {
            MoleculeMD atommd = (MoleculeMD)cnt.getCurrentUniverse().vMolecule.get(i1);
            // The viewer holds one matrix at a time, so each molecule's matrix is loaded before
            // the step and read back into it on the next line.
            viewer.setMatrixRotate(atommd.getIdentity());
            viewer.resetFactor();
            Point3f trans = action.solveDragMoused(i, j, depthValue, l,b);
            atommd.setRotate(viewer.getMatrixRotate());
            if(!(trans == null))
                cnt.translateRealMol(atommd, trans);  /* 直接在方法内部中转换为真实世界的坐标 */
        }

    }

    private final float DEFAULT_MOUSE_WHEEL_FACTOR;
    public boolean selectNothing;
    boolean mouseDragging;
    private int depthValue;
    MouseActionManager action;
    Display display;
    MolBuilder cnt;
    Viewer viewer;
}
