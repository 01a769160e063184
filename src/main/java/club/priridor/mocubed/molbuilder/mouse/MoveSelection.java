/*
 * Computes a rotation center as the mean position of the picked atoms that lie in the molecule of
 * the first picked object. It publishes that center, and a flag, through static fields, so every
 * instance and any reader share one value.
 */
package club.priridor.mocubed.molbuilder.mouse;

import club.priridor.mocubed.molbuilder.JUtil.Point3fModel;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.Primitive;

public class MoveSelection {
    public MoveSelection(MolBuilder molbuilder) {
        mol = null;
        cnt = molbuilder;
    }

    /**
     * With no picks nothing changes. Picked objects that are not atoms, or that belong to another
     * molecule, are skipped, so atoms at x=1 and x=3 give x=2. If no atom counts, rotCenter stays
     * at the origin while flag is still set.
     */
    public void setRotateCenter() {
        if (cnt.pickedList.getPickedCount() == 0)
            return;
        flag = true;
        rotCenter.set(0.0F, 0.0F, 0.0F);
        mol = cnt.uidList.getMolecule((Primitive) cnt.pickedList.getPicked(0));
        int i = 0;
        for (int j = 0; j < cnt.pickedList.getPickedCount(); j++) {
            Object obj = cnt.pickedList.getPicked(j);
            if ((obj instanceof AtomMD) && mol.vAtom.contains(obj)) {
                i++;
                rotCenter.x += ((AtomMD) obj).pt.x;
                rotCenter.y += ((AtomMD) obj).pt.y;
                rotCenter.z += ((AtomMD) obj).pt.z;
            }
        }

        if (i != 0) {
            rotCenter.x /= i;
            rotCenter.y /= i;
            rotCenter.z /= i;
        }
    }

    public static Point3fModel rotCenter = new Point3fModel();
    public static boolean flag = false;
    MoleculeMD mol;
    MolBuilder cnt;

}
