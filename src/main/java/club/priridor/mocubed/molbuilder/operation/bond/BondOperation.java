/*
 * Sets the bond type for the current selection. When exactly two atoms are picked, it creates a
 * bond, retypes the existing one, or fuses their two molecules through a new bond. Otherwise it
 * retypes every picked bond or half-bond and then clears the selection. It also asks a ChairOrStar
 * helper for four atoms describing how three bonds are arranged, trying the star pattern before
 * the chain pattern. The MolBuilder's picked list and UID list are the state it reads and updates.
 */
package club.priridor.mocubed.molbuilder.operation.bond;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.Primitive;
import club.priridor.mocubed.molbuilder.operation.molecule.FuseTwoMoleculesViaNewBond;

public class BondOperation {

    MolBuilder cnt;
    ChairOrStar chairOrStar;

    public BondOperation(MolBuilder cnt) {
        this.cnt = cnt;
        chairOrStar = new ChairOrStar(cnt);
    }

    /**
     * The three two-atom branches return early and leave the selection as it is. Only the fallback
     * loop clears the picked list.
     */
    public void changeBond(int changeBondType) {
        if (cnt.pickedList.getPickedCount() == 2 && cnt.pickedList.getPicked(0) instanceof AtomMD && cnt.pickedList.getPicked(1) instanceof AtomMD) {
            AtomMD a1 = (AtomMD) cnt.pickedList.getPicked(0);
            AtomMD a2 = (AtomMD) cnt.pickedList.getPicked(1);
            MoleculeMD m1 = cnt.uidList.getMolecule(a1);
            MoleculeMD m2 = cnt.uidList.getMolecule(a2);
            //two different atoms
            if (m1 == m2 && m1.getSharedBond(a1, a2) == null) {
                //no bond there yet
                BondMD b = new BondMD();
                b.atom1 = a1;
                b.atom2 = a2;
                b.bondType = changeBondType;
                m1.vBond.add(b);
                // makeUIDList is rerun on m1 only here, because a primitive was added. The retype
                // branch below adds nothing and skips it.
                cnt.uidList.makeUIDList(m1);
                return;
            } else if (m1 == m2 && m1.getSharedBond(a1, a2) != null) {
                //bond is already there
                m1.getSharedBond(a1, a2).bondType = changeBondType;
                return;
            } else if (m1 != m2) {
                // Atoms in different molecules are handed to FuseTwoMoleculesViaNewBond together
                // with the requested bond type.
                FuseTwoMoleculesViaNewBond fuseTwoMolecules = new FuseTwoMoleculesViaNewBond(cnt);
                fuseTwoMolecules.perform(a1, a2, changeBondType);
                return;
            }
        }

        for (int i = 0; i < cnt.pickedList.getPickedCount(); i++) {
            // The cast assumes every picked item is a Primitive. Picked atoms and any other kinds
            // are left unchanged.
            Primitive p = (Primitive) cnt.pickedList.getPicked(i);
            if (p instanceof BondMD) {
                ((BondMD) p).bondType = changeBondType;
            }
            if (p instanceof HalfbondMD) {
                ((HalfbondMD) p).bondType = changeBondType;
            }
        }
        cnt.pickedList.removeAllPicked();
    }

    /**
     * The star test runs first, so when all three bonds share one atom the chain test is never
     * reached. Null means neither pattern fits.
     */
    public AtomMD[] determineChairOrStar(BondMD b1, BondMD b2, BondMD dragBond) {
        AtomMD[] atoms = chairOrStar.findStarAtoms(b1, b2, dragBond);
        if (atoms != null) {
            return atoms;
        }
        atoms = chairOrStar.findChairAtoms(b1, b2, dragBond);
        if (atoms != null) {
            return atoms;
        }
        return null;
    }

}
