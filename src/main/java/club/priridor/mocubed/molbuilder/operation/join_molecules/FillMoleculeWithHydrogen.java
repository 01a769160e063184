/*
 * Turns halfbonds into explicit hydrogen atoms. Each new hydrogen sits at its atom's position plus
 * the unit halfbond direction scaled to the bond length from BondProperties. It is joined to that
 * atom by a bondType 1 bond, and the halfbond is removed. perform does this for every SINGLE
 * halfbond of a molecule, while replaceHalfbondWithHydrogen does it for one halfbond of any type.
 * Both rebuild the molecule's UID list through makeUIDList afterwards.
 */
package club.priridor.mocubed.molbuilder.operation.join_molecules;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.table.BondProperties;

/**
 * Hydrogen atom addition operations
 * 
 * Replaces single halfbonds with hydrogen atoms, placed along the halfbond
 * direction at the hydrogen bond length.
 */
public class FillMoleculeWithHydrogen {
    MolBuilder cnt;

    public FillMoleculeWithHydrogen(MolBuilder cnt) {
        this.cnt = cnt;
    }

    public void perform(MoleculeMD mol) {
        // Walks backwards because matched halfbonds are removed from vHalfbond inside the loop;
        // going down leaves the indices still to be visited unchanged.
        for (int i = mol.vHalfbond.size() - 1; i > -1; i--) {
            HalfbondMD hb = mol.vHalfbond.get(i); // !!!!!!!!!!!!!!!!! make this work with triple and double bonds too
            // Halfbonds of other types are left in place.
            if (hb.bondType == BondMD.SINGLE) {
                float len = BondProperties.getBondLength(1, hb.atom.atomicNumber, 1);
                // For example, a direction (0,0,2) becomes (0,0,1) scaled to length L, so an atom
                // at (1,2,3) gets its hydrogen at (1,2,3+L).
                Vector3fModel vlen = Vector3fModel.unitVector(hb.direction).scale(len);
                Point3f pt = hb.atom.pt.copy();
                pt.x += vlen.dx;
                pt.y += vlen.dy;
                pt.z += vlen.dz;
                // - join bond
                AtomMD amd = new AtomMD();
                amd.atomicNumber = 1;
                mol.vAtom.add(amd);
                amd.pt = pt;
                BondMD bmd = new BondMD();
                bmd.atom1 = hb.atom;
                bmd.atom2 = amd;
                bmd.bondType = 1;
                mol.vBond.add(bmd);
                mol.vHalfbond.remove(hb);
            }
        }
        cnt.uidList.makeUIDList(mol);
    }

    public void replaceHalfbondWithHydrogen(HalfbondMD hb) { // !!!!!!!!!!!!!!!!! make this work with triple and double bonds too
        // The molecule is found from the halfbond through the UID list rather than passed in.
        MoleculeMD mol = cnt.uidList.getMolecule(hb);
        float len = BondProperties.getBondLength(1, hb.atom.atomicNumber, 1);
        Vector3fModel vlen = Vector3fModel.unitVector(hb.direction).scale(len);
        Point3f pt = hb.atom.pt.copy();
        pt.x += vlen.dx;
        pt.y += vlen.dy;
        pt.z += vlen.dz;
        // - join bond
        AtomMD amd = new AtomMD();
        amd.atomicNumber = 1;
        mol.vAtom.add(amd);
        amd.pt = pt;
        BondMD bmd = new BondMD();
        bmd.atom1 = hb.atom;
        bmd.atom2 = amd;
        bmd.bondType = 1;
        mol.vBond.add(bmd);
        mol.vHalfbond.remove(hb);
        cnt.uidList.makeUIDList(mol);
    }
}
