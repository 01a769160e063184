/*
 * Finds four atoms that describe how two bonds b1 and b2 connect with a dragged bond. The star
 * check looks for one atom shared by all three bonds and lists the outer atoms around it. The
 * chain check looks for three bonds linked end to end and lists the path's atoms. Each bond's
 * molecule is read from the MolBuilder's UID list, and that molecule's cycle information decides
 * the final ordering. Both checks return null when the bonds do not fit their pattern.
 */
package club.priridor.mocubed.molbuilder.operation.bond;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;

import java.util.Vector;

public class ChairOrStar {

    MolBuilder cnt;

    public ChairOrStar(MolBuilder controller) {
        this.cnt = controller;
    }

    public AtomMD[] findStarAtoms(BondMD b1, BondMD b2, BondMD dragBond) {
        //do three bonds meet in one atom?
        MoleculeMD m1 = cnt.uidList.getMolecule(b1);
        MoleculeMD m2 = cnt.uidList.getMolecule(b2);
        MoleculeMD m3 = cnt.uidList.getMolecule(dragBond);

        // Returns null only when b1 and b2 are in different molecules and b2 and dragBond are as
        // well.
        if (m1 != m2 && m2 != m3) return null;

        // Each of the eight endpoint combinations is tested in turn, and a later match overwrites
        // an earlier one.
        AtomMD commonAtom = null;
        if (b1.atom1 == b2.atom1 && b1.atom1 == dragBond.atom1) {
            commonAtom = b1.atom1;
        }
        if (b1.atom1 == b2.atom1 && b1.atom1 == dragBond.atom2) {
            commonAtom = b1.atom1;
        }
        if (b1.atom1 == b2.atom2 && b1.atom1 == dragBond.atom1) {
            commonAtom = b1.atom1;
        }
        if (b1.atom1 == b2.atom2 && b1.atom1 == dragBond.atom2) {
            commonAtom = b1.atom1;
        }
        if (b1.atom2 == b2.atom1 && b1.atom2 == dragBond.atom1) {
            commonAtom = b1.atom2;
        }
        if (b1.atom2 == b2.atom1 && b1.atom2 == dragBond.atom2) {
            commonAtom = b1.atom2;
        }
        if (b1.atom2 == b2.atom2 && b1.atom2 == dragBond.atom1) {
            commonAtom = b1.atom2;
        }
        if (b1.atom2 == b2.atom2 && b1.atom2 == dragBond.atom2) {
            commonAtom = b1.atom2;
        }
        if (commonAtom == null) return null;

        // The result order is b1's outer atom, the shared atom, b2's outer atom, then dragBond's
        // outer atom. Example: b1 = A–C, b2 = C–B and dragBond = C–D give [A, C, B, D].
        AtomMD atoms[] = new AtomMD[4];
        atoms[0] = MoleculeMD.getOtherAtom(b1, commonAtom);
        atoms[1] = commonAtom;
        atoms[2] = MoleculeMD.getOtherAtom(b2, commonAtom);
        atoms[3] = MoleculeMD.getOtherAtom(dragBond, commonAtom);

        //put dragBond's outer atom first when dragBond is in a cycle and b1 is not
        if (m1.isInCycle(dragBond) && !m1.isInCycle(b1)) {
            //swap 0 and 3
            AtomMD tmp = atoms[0];
            // In the example above, the swap turns [A, C, B, D] into [D, C, B, A].
            atoms[0] = atoms[3];
            atoms[3] = tmp;
        }

        return atoms;
    }

    public AtomMD[] findChairAtoms(BondMD b1, BondMD b2, BondMD dragBond) {
        //do three bonds meet in two different atoms?
        MoleculeMD m1 = cnt.uidList.getMolecule(b1);
        MoleculeMD m2 = cnt.uidList.getMolecule(b2);
        MoleculeMD m3 = cnt.uidList.getMolecule(dragBond);

        if (m1 != m2 && m2 != m3) return null;

        // Collects up to two chain candidates, b1→b2→dragBond and the reverse dragBond→b2→b1. b2
        // is always the middle link.
        Vector atomArrays = new Vector();

        AtomMD r[] = null;

        r = checkIfChair(b1, b2, dragBond);
        if (r != null) atomArrays.add(r);

        r = checkIfChair(dragBond, b2, b1);
        if (r != null) atomArrays.add(r);

        if (atomArrays.size() == 0) return null;

        //from all atomArrays found, which ones have their last link in a cycle?
        for (int i = 0; i < atomArrays.size(); i++) {
            r = (AtomMD[]) atomArrays.get(i);
            // r[2]–r[3] is the last link of the path: dragBond in the forward reading and b1 in
            // the reverse one.
            BondMD bond = m1.getSharedBond(r[2], r[3]);
            if (!m1.isInCycle(bond)) {
                //we want to return a link outside a cycle first
                return r;
            }
        }

        //simply return any
        return (AtomMD[]) atomArrays.get(0);
    }

    /**
     * Tries the eight orientations of the three bonds in a fixed order and returns the first that
     * links end to end. When several fit, that order decides which atom lands in which slot.
     */
    private AtomMD[] checkIfChair(BondMD b1, BondMD b2, BondMD dragBond) {
        AtomMD ret[];

        ret = checkIfChair(b1.atom1, b1.atom2, b2.atom1, b2.atom2, dragBond.atom1, dragBond.atom2);
        if (ret != null) return ret;

        ret = checkIfChair(b1.atom1, b1.atom2, b2.atom1, b2.atom2, dragBond.atom2, dragBond.atom1);
        if (ret != null) return ret;

        ret = checkIfChair(b1.atom1, b1.atom2, b2.atom2, b2.atom1, dragBond.atom1, dragBond.atom2);
        if (ret != null) return ret;

        ret = checkIfChair(b1.atom1, b1.atom2, b2.atom2, b2.atom1, dragBond.atom2, dragBond.atom1);
        if (ret != null) return ret;

        ret = checkIfChair(b1.atom2, b1.atom1, b2.atom1, b2.atom2, dragBond.atom1, dragBond.atom2);
        if (ret != null) return ret;

        ret = checkIfChair(b1.atom2, b1.atom1, b2.atom1, b2.atom2, dragBond.atom2, dragBond.atom1);
        if (ret != null) return ret;

        ret = checkIfChair(b1.atom2, b1.atom1, b2.atom2, b2.atom1, dragBond.atom1, dragBond.atom2);
        if (ret != null) return ret;

        ret = checkIfChair(b1.atom2, b1.atom1, b2.atom2, b2.atom1, dragBond.atom2, dragBond.atom1);
        if (ret != null) return ret;

        return null;
    }

    /**
     * Matches only when the first bond's second atom is the second bond's first atom, and the
     * second bond's second atom is the third bond's first atom. Example: A–B, B–C and C–D give [A,
     * B, C, D]. Atoms are not checked for being distinct.
     */
    private AtomMD[] checkIfChair(AtomMD b1_1, AtomMD b1_2, AtomMD b2_1, AtomMD b2_2, AtomMD dragBond_1, AtomMD dragBond_2) {
        AtomMD ret[] = new AtomMD[4];

        if (b1_2 != b2_1 || b2_2 != dragBond_1) {
            return null;
        } else {
            ret[0] = b1_1;
            ret[1] = b2_1;
            ret[2] = b2_2;
            ret[3] = dragBond_2;
            return ret;
        }
    }

}
