/*
 * Attaches a fragment read from an asset file at each single halfbond of a molecule. perform first
 * either deletes the selection with isAddFragment set, which leaves halfbonds where bonds were
 * cut, or calls HalfbondOperation.addHalfbonds. It then picks every single halfbond of the last
 * molecule in the universe. For each one it loads a fresh fragment with getFragmentMolecule, adds
 * it to the universe and fuses it at the fragment's first halfbond.
 */
package club.priridor.mocubed.molbuilder.view.action;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.Primitive;
import club.priridor.mocubed.molbuilder.model.internaldata.table.AtomProperties;
import club.priridor.mocubed.molbuilder.operation.halfbond.HalfbondOperation;
import club.priridor.mocubed.molbuilder.operation.join_molecules.FuseTwoMoleculeAtTwoHalfbond;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FragmentAction {
    MolBuilder cnt;
    private HalfbondOperation halfBond;
    DeleteSelected deleteSelected;

    public FragmentAction(MolBuilder context) {
        this.cnt = context;
        // Both helpers are made once and reused by every perform call.
        deleteSelected = new DeleteSelected(context);
        halfBond = new HalfbondOperation(cnt);

    }

    public void perform(String assetsPath) {
        // Panel button 1 selects the delete-and-replace path.
        if (cnt.determinePanel.periodicTableLimited.selectedBt == 1) {
            deleteSelected.isAddFragment = true;
            deleteSelected.execute();
        } else {
            halfBond.addHalfbonds(1);
        }
        MoleculeMD newMolecule = new MoleculeMD();

        // The loop leaves newMolecule as the last molecule in the universe; if there is none, it
        // stays a new empty MoleculeMD with no halfbonds.
        for (int i = 0; i < cnt.getCurrentUniverse().vMolecule.size(); i++) {
            newMolecule = cnt.getCurrentUniverse().vMolecule.get(i);
        }

        cnt.pickedList.removeAllPicked();

        for (int stepHf = newMolecule.vHalfbond.size() - 1; stepHf > -1; stepHf--) {
            HalfbondMD halfbond_md = newMolecule.vHalfbond.get(stepHf);
            if (halfbond_md.bondType == BondMD.SINGLE)
                cnt.pickedList.addPicked(halfbond_md);
        }


        // A new fragment is read for each halfbond, so every fuse gets its own copy.
        for (int i = 0; i < cnt.pickedList.getPickedCount(); i++) {
            Primitive pickedHalf = (Primitive) cnt.pickedList.getPicked(i);

            if (pickedHalf instanceof HalfbondMD) {
                MoleculeMD fragmentMove = getFragmentMolecule(assetsPath);
                // The fragment's first halfbond is the attachment point, so the file must contain
                // a bond to an atom with atomic number 9 for one to exist.
                HalfbondMD fragmentHalfbond = (HalfbondMD) fragmentMove.vHalfbond.get(0);
                HalfbondMD pickedfHalfbond = (HalfbondMD) pickedHalf;
                MoleculeMD pickedMove = cnt.uidList.getMolecule(pickedfHalfbond);
                cnt.getCurrentUniverse().vMolecule.addElement(fragmentMove);
                FuseTwoMoleculeAtTwoHalfbond fuseAction = new FuseTwoMoleculeAtTwoHalfbond(cnt);
                fuseAction.perform(pickedMove, pickedfHalfbond, fragmentMove, fragmentHalfbond);
            }
        }
    }

    /**
     * Reads a tab-separated asset. A line with four fields is an atom: element symbol, then x, y
     * and z. A line with three fields is a bond: two 1-based atom indexes, then a bond type. All
     * other lines are ignored.
     */
    public MoleculeMD getFragmentMolecule(String path) {

        MoleculeMD fragmentMolecule = new MoleculeMD();
        InputStream fis;
        // Index of the last atom read with atomic number 9; -1 means there is none.
        int halogen_cl = -1;
        try {
            fis = cnt.getApplicationContext().getAssets().open(path);
            BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));
            String content = buffer.readLine();

            while (content != null) {
                String split[] = content.split("\t");

                if (split.length == 4) {

                    AtomMD atom = new AtomMD();
                    atom.atomicNumber = AtomProperties.getAtomicNumber(split[0]);
                    if (atom.atomicNumber == 9)
                        halogen_cl = fragmentMolecule.vAtom.size();
                    atom.pt = new Point3f(Double.parseDouble(split[1]), Double.parseDouble(split[2]), Double.parseDouble(split[3]));
                    fragmentMolecule.vAtom.add(atom);

                } else if (split.length == 3) {
                    BondMD newBond = new BondMD();
                    // A bond line must come after the atom lines it refers to, because its indexes
                    // are resolved against the atoms read so far.
                    newBond.atom1 = fragmentMolecule.vAtom.get(Integer.parseInt(split[0]) - 1);
                    newBond.atom2 = fragmentMolecule.vAtom.get(Integer.parseInt(split[1]) - 1);

                    if (newBond.atom1.atomicNumber == 9 || newBond.atom2.atomicNumber == 9) {
                        HalfbondMD halfBond = new HalfbondMD();
                        halfBond.bondType = 1;
                        halfBond.atom = newBond.atom1.atomicNumber == 9 ? newBond.atom2 : newBond.atom1;
                        halfBond.direction = newBond.atom1.atomicNumber == 9 ? new Vector3fModel(newBond.atom2.pt, newBond.atom1.pt) : new Vector3fModel(newBond.atom1.pt, newBond.atom2.pt);
                        halfBond.direction.normalize();
                        fragmentMolecule.vHalfbond.add(halfBond);
                    } else {
                        newBond.bondType = Integer.parseInt(split[2]);
                        fragmentMolecule.vBond.add(newBond);
                    }
                }
                content = buffer.readLine();
            }
            // Only that one atom is removed, by the index recorded just before it was added.
            if (halogen_cl != -1)
                fragmentMolecule.vAtom.remove(halogen_cl);
            buffer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return fragmentMolecule;
    }


}
