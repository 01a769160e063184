/*
 * Deletes every picked bond, halfbond and atom from the molecule that owns it, then repairs each
 * molecule it touched. In createHalfbonds, a bond that lost one atom becomes a halfbond on the
 * atom that remains. SeparateIntoMolecules then splits any molecule that is no longer connected.
 * isAddFragment changes how deleted hydrogens are handled and is reset at the end of every
 * execute, so a caller must set it right before the call.
 */
package club.priridor.mocubed.molbuilder.view.action;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.Primitive;
import club.priridor.mocubed.molbuilder.operation.molecule.SeparateIntoMolecules;

import java.util.HashMap;
import java.util.Vector;

public class DeleteSelected {
    /**
     * When true, bonds left by a deleted hydrogen are kept, so createHalfbonds turns them into
     * halfbonds.
     */
    boolean isAddFragment = false;
    MolBuilder cnt;

    public DeleteSelected(MolBuilder cnt) {
        this.cnt = cnt;
    }

    public void execute() {

        Vector vMolecules = new Vector();
        // Used as a set of touched molecules, so each is repaired once however many picks it held.
        HashMap checkList = new HashMap();

        for (int step = 0; step < cnt.pickedList.getPickedCount(); step++) {
            Primitive oneMD = (Primitive) cnt.pickedList.getPicked(step);
            if (oneMD instanceof BondMD) {
                BondMD bondMD = (BondMD) cnt.pickedList.getPicked(step);
                // The owner is looked up before removal, while the UID list still maps the
                // primitive.
                MoleculeMD oneMolecule = cnt.uidList.getMolecule(bondMD);

                oneMolecule.vBond.remove(bondMD);
                // Deleting a bond also deletes a hydrogen at atom1, or else one at atom2; if both
                // ends are hydrogen, only atom1 goes.
                if (bondMD.atom1.atomicNumber == 1) {
                    oneMolecule.vAtom.remove(bondMD.atom1);
                } else if (bondMD.atom2.atomicNumber == 1) {
                    oneMolecule.vAtom.remove(bondMD.atom2);
                }
                checkList.put(oneMolecule, oneMolecule);

            } else if (oneMD instanceof HalfbondMD) {
                HalfbondMD halfMD = (HalfbondMD) cnt.pickedList.getPicked(step);
                MoleculeMD oneMolecule = cnt.uidList.getMolecule(halfMD);

                oneMolecule.vHalfbond.remove(halfMD);
                checkList.put(oneMolecule, oneMolecule);

            } else if (oneMD instanceof AtomMD) {
                AtomMD atomMD = (AtomMD) cnt.pickedList.getPicked(step);
                MoleculeMD oneMolecule = cnt.uidList.getMolecule(atomMD);

                oneMolecule.vAtom.remove(atomMD);
                checkList.put(oneMolecule, oneMolecule);

                // When a hydrogen is deleted, drop the bonds that lost one of their atoms.
                if (!isAddFragment && atomMD.atomicNumber == 1) {
                    // Without isAddFragment, bonds to the deleted hydrogen are dropped entirely,
                    // so no halfbond appears where it was.
                    for (int stepBond = oneMolecule.vBond.size() - 1; stepBond > -1; stepBond--) {
                        BondMD bond_md = oneMolecule.vBond.get(stepBond);
                        boolean found1 = oneMolecule.vAtom.contains(bond_md.atom1);

                        boolean found2 = oneMolecule.vAtom.contains(bond_md.atom2);
                        if (found1 == false || found2 == false) {
                            oneMolecule.vBond.remove(bond_md);
                        }
                    }
                }
                // Halfbonds on the deleted atom go with it; removing by index in a backward walk
                // keeps the lower indexes valid.
                for (int stepHalfbond = oneMolecule.vHalfbond.size() - 1; stepHalfbond > -1; stepHalfbond--) {
                    HalfbondMD halfbond_md = (HalfbondMD) oneMolecule.vHalfbond.get(stepHalfbond);
                    if (halfbond_md.atom == atomMD) oneMolecule.vHalfbond.remove(stepHalfbond);
                }


            }
        }
        SeparateIntoMolecules separate = new SeparateIntoMolecules(cnt);


        // The keys are copied to an array before separate.perform changes the universe.
        Object keys[] = checkList.keySet().toArray();
        for (int step = 0; step < keys.length; step++) {
            MoleculeMD oneMolecule = (MoleculeMD) keys[step];
            if (oneMolecule != null) {
                // Halfbonds are made first, so separate.perform sees only bonds whose two atoms
                // still exist.
                createHalfbonds(oneMolecule);
                separate.perform(oneMolecule);
            }
        }

        // Clears two further pick collections held by the context; the picked list itself is not
        // cleared here.
        cnt.pickedAtoms.clear();
        cnt.pickedBonds.clear();

        isAddFragment = false;

    }

    // See if any candidates for halfbonds.
    public void createHalfbonds(MoleculeMD oneMolecule) {

        // Example: deleting C from a C–O bond gives found1 false and found2 true. O then gets a
        // halfbond whose unit direction points from O toward the old C position, and the bond is
        // removed. A bond whose two atoms are both gone is simply dropped.
        for (int step = oneMolecule.vBond.size() - 1; step > -1; step--) {
            BondMD bond_md = oneMolecule.vBond.get(step);
            boolean found1 = oneMolecule.vAtom.contains(bond_md.atom1);
            boolean found2 = oneMolecule.vAtom.contains(bond_md.atom2);

            if (found1 == false && found2 == false) // Delete and continue
            {
                oneMolecule.vBond.remove(bond_md);
            } else if (found1 == false && found2 == true) // One found the sp halfbond.
            {
                HalfbondMD halfbond_md = new HalfbondMD();
                halfbond_md.atom = bond_md.atom2;
                halfbond_md.direction = Vector3fModel.unitVector(new Vector3fModel(bond_md.atom2.pt, bond_md.atom1.pt));
                oneMolecule.vHalfbond.add(halfbond_md);
                oneMolecule.vBond.remove(bond_md);
            } else if (found1 == true && found2 == false) // One found the sp halfbond.
            {
                HalfbondMD halfbond_md = new HalfbondMD();
                halfbond_md.atom = bond_md.atom1;
                halfbond_md.direction = Vector3fModel.unitVector(new Vector3fModel(bond_md.atom1.pt, bond_md.atom2.pt));
                oneMolecule.vHalfbond.add(halfbond_md);
                oneMolecule.vBond.remove(bond_md);
            }

        }
        // The UID list is rebuilt so that the new halfbonds map to this molecule.
        cnt.uidList.makeUIDList(oneMolecule);
    }

}
