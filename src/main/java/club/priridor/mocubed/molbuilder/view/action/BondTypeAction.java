/*
 * Edits the bonds in the current selection. Five methods set bondType 1 to 5 on every picked bond
 * or halfbond, and FuseTwoAtomToMoleCule joins two picked atoms with a bond, merging their
 * molecules if they differ. Each finished edit clears the picks, calls determinePanel.perform and
 * then invalidates the display. isChangeBondType reports whether the selection is anything other
 * than a pair of atoms.
 */
package club.priridor.mocubed.molbuilder.view.action;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.picking.PickedList;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.Primitive;

public class BondTypeAction {
    /**
     * Application context holding the picked list, UID list, viewer and display.
     */
    MolBuilder cnt;

    public BondTypeAction(MolBuilder cnt) {
        this.cnt = cnt;
    }

    public void singleBond() {


        // Picks that are neither a halfbond nor a bond, such as atoms, are left unchanged.
        for (int i = 0; i < cnt.pickedList.getPickedCount(); i++) {
            Primitive oneMD = (Primitive) cnt.pickedList.getPicked(i);
            if (oneMD instanceof HalfbondMD)
                ((HalfbondMD) oneMD).bondType = 1;
            if (oneMD instanceof BondMD)
                ((BondMD) oneMD).bondType = 1;
        }
        // The picks are cleared only after the loop, because the loop reads them by index.
        cnt.pickedList.removeAllPicked();
        cnt.determinePanel.perform();
        cnt.display.invalidate();
    }

    /**
     * Same pattern as singleBond, with bondType 2.
     */
    public void doubleBond() {


        for (int i = 0; i < cnt.pickedList.getPickedCount(); i++) {
            Primitive oneMD = (Primitive) cnt.pickedList.getPicked(i);
            if (oneMD instanceof HalfbondMD) {
                ((HalfbondMD) oneMD).bondType = 2;
            }
            if (oneMD instanceof BondMD)
                ((BondMD) oneMD).bondType = 2;
        }
        cnt.pickedList.removeAllPicked();
        cnt.determinePanel.perform();
        cnt.display.invalidate();
    }

    /**
     * Same pattern as singleBond, with bondType 3.
     */
    public void tripleBond() {
        for (int i = 0; i < cnt.pickedList.getPickedCount(); i++) {
            Primitive oneMD = (Primitive) cnt.pickedList.getPicked(i);
            if (oneMD instanceof HalfbondMD)
                ((HalfbondMD) oneMD).bondType = 3;
            if (oneMD instanceof BondMD)
                ((BondMD) oneMD).bondType = 3;
        }
        cnt.pickedList.removeAllPicked();
        cnt.determinePanel.perform();
        cnt.display.invalidate();
    }

    /**
     * Same pattern as singleBond, with bondType 4.
     */
    public void aromaticBond() {


        for (int i = 0; i < cnt.pickedList.getPickedCount(); i++) {
            Primitive oneMD = (Primitive) cnt.pickedList.getPicked(i);
            if (oneMD instanceof HalfbondMD)
                ((HalfbondMD) oneMD).bondType = 4;
            if (oneMD instanceof BondMD)
                ((BondMD) oneMD).bondType = 4;
        }
        cnt.pickedList.removeAllPicked();
        cnt.determinePanel.perform();
        cnt.display.invalidate();
    }

    /**
     * Same pattern as singleBond, with bondType 5.
     */
    public void hydrogenBond() {
        for (int i = 0; i < cnt.pickedList.getPickedCount(); i++) {
            Primitive oneMD = (Primitive) cnt.pickedList.getPicked(i);
            if (oneMD instanceof HalfbondMD)
                ((HalfbondMD) oneMD).bondType = 5;
            if (oneMD instanceof BondMD)
                ((BondMD) oneMD).bondType = 5;
        }
        cnt.pickedList.removeAllPicked();
        cnt.determinePanel.perform();
        cnt.display.invalidate();
    }

    /**
     * The first two picks must be atoms, because both are cast to AtomMD. bondType is stored on
     * the bond exactly as given.
     */
    public void FuseTwoAtomToMoleCule(int bondType) {

        PickedList pickedList = cnt.pickedList;
        AtomMD atom1 = (AtomMD) pickedList.getPicked(0);
        AtomMD atom2 = (AtomMD) cnt.pickedList.getPicked(1);

        // The owning molecules come from the UID list, so that list must be current for both
        // atoms.
        MoleculeMD fromMolecule = cnt.uidList.getMolecule(atom1);
        MoleculeMD toMolecule = cnt.uidList.getMolecule(atom2);

        // When both atoms are in one molecule, a bond is only added or retyped and nothing is
        // moved.
        if (fromMolecule == toMolecule) {

            //Determine if a bond already exist between the two atoms. If so, change the bond
            for (int stepBond = toMolecule.vBond.size() - 1; stepBond > -1; stepBond--) {
                BondMD bond_md = toMolecule.vBond.get(stepBond);
                // The pair matches in either order, so an existing atom2–atom1 bond is found for
                // atom1 and atom2. The method returns at once, leaving the picks and the display
                // as they were.
                if ((bond_md.atom1 == atom1 && bond_md.atom2 == atom2) || (bond_md.atom1 == atom2 && bond_md.atom2 == atom1)) {
                    bond_md.bondType = bondType;
                    return;
                }
            }

            BondMD newBond = new BondMD();
            newBond.atom1 = atom1;
            newBond.atom2 = atom2;
            newBond.bondType = bondType;
            fromMolecule.vBond.add(newBond);
            cnt.uidList.makeUIDList(fromMolecule);

            cnt.pickedList.removeAllPicked();
            cnt.determinePanel.perform();
            cnt.display.invalidate();

            return;
        }

        // For different molecules, every atom, bond and halfbond of toMolecule is appended to
        // fromMolecule; walking backwards keeps the indexes valid while items are removed.
        for (int stepAtom = toMolecule.vAtom.size() - 1; stepAtom > -1; stepAtom--) {
            AtomMD atomMD = (AtomMD) toMolecule.vAtom.get(stepAtom);
            fromMolecule.vAtom.add(atomMD);
            toMolecule.vAtom.remove(atomMD);
        }

        for (int stepBond = toMolecule.vBond.size() - 1; stepBond > -1; stepBond--) {
            BondMD bond_md = toMolecule.vBond.get(stepBond);
            fromMolecule.vBond.add(bond_md);
            toMolecule.vBond.remove(bond_md);
        }

        for (int stepHf = toMolecule.vHalfbond.size() - 1; stepHf > -1; stepHf--) {
            HalfbondMD hf_md = toMolecule.vHalfbond.get(stepHf);
            fromMolecule.vHalfbond.add(hf_md);
            toMolecule.vHalfbond.remove(hf_md);
        }

        // recalculate the atom real position
        cnt.viewer.setMatrixRotate(fromMolecule.getRotate());
        cnt.viewer.resetFactor();

        // Each atom's pt is recomputed from its ptScreen after fromMolecule's rotation is set, so
        // moved atoms and original atoms are derived through the same rotation.
        for (int stepAtom = 0; stepAtom < fromMolecule.vAtom.size(); stepAtom++) {
            AtomMD atomMD = fromMolecule.vAtom.get(stepAtom);
            atomMD.pt = cnt.viewer.transformToRealWorld(atomMD.ptScreen);
        }

        // The new bond is added after the merge, so both of its ends lie in fromMolecule when the
        // UID list is rebuilt.
        BondMD newBond = new BondMD();
        newBond.atom1 = atom1;
        newBond.atom2 = atom2;
        newBond.bondType = bondType;
        fromMolecule.vBond.add(newBond);
        cnt.uidList.makeUIDList(fromMolecule);
        // The now empty toMolecule is dropped from the universe.
        cnt.getCurrentUniverse().vMolecule.remove(toMolecule);
        // ui update
        cnt.pickedList.removeAllPicked();
        cnt.determinePanel.perform();
        cnt.display.invalidate();
    }

    // True unless exactly two atoms are picked.
    public boolean isChangeBondType() {
        // Example: two AtomMD picks give false; an atom plus a bond, or three atoms, give true.
        boolean isSingleAtoms = false;
        if (cnt.pickedList.getPickedCount() == 2) {
            if (cnt.pickedList.getPicked(0) instanceof AtomMD && cnt.pickedList.getPicked(1) instanceof AtomMD) {
                isSingleAtoms = true;
            } else
                isSingleAtoms = false;
        } else {
            isSingleAtoms = false;
        }

        return !isSingleAtoms;
    }
}
