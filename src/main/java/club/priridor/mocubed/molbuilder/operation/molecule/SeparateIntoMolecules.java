/*
 * Splits a molecule whose atoms no longer form one connected graph into separate molecules.
 * perform builds a connectivity matrix once, then runs a depth-first search from each atom not yet
 * placed in a group, and collects the atoms whose operate flag is set afterwards into a proposed
 * group. The first group stays in the given molecule. Each later group's atoms, halfbonds and
 * bonds are moved into a new MoleculeMD, which is added to the current universe and gets a rebuilt
 * UID list.
 */
package club.priridor.mocubed.molbuilder.operation.molecule;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;
import club.priridor.mocubed.molbuilder.operation.graph.GraphOperation;

import java.util.HashMap;
import java.util.Vector;

/////////////////////////////////////////////////////////////////////////
//     Separates molecule_md data into individual molecule_md data.
/////////////////////////////////////////////////////////////////////////
public class SeparateIntoMolecules {

    /**
     * Application context that supplies the current universe and the UID list.
     */
    MolBuilder cnt;

    /**
     * Holds the atoms one search reached, in the order they appear in oneMD's atom list.
     */
    class ProposedMolecule {
        Vector<AtomMD> vAtom = new Vector<AtomMD>();
    }

    int count = 0;

    public SeparateIntoMolecules(MolBuilder cnt) {
        this.cnt = cnt;
    }

    public void perform(MoleculeMD oneMD) {
        Vector vProposedMolecules = new Vector();
        // Used as a set of atoms already placed in a group, so each atom starts at most one
        // search.
        HashMap htMaps = new HashMap();

        HashMap colorMap = new HashMap();

        //  adjacency matrix is the original atom bonding.
        boolean adjacencyMatrix[][] = GraphOperation.getIncidenceMatrix(oneMD);

        // Example: atoms A and B bonded and C alone give the groups [A, B] and [C]; B starts no
        // search because the first search already placed it.
        for (int step = 0; step < oneMD.vAtom.size(); step++) {
            AtomMD oneAtom = (AtomMD) oneMD.vAtom.get(step);
            if (!htMaps.containsValue(oneAtom) == true) {
                GraphOperation.deoperateAtomsAndBonds(oneMD);
                // Depth first search
                GraphOperation.depthFirstSelectOperate(oneMD, oneAtom, null, adjacencyMatrix);

                ProposedMolecule oneProposedMolecule = new ProposedMolecule();
                for (int stepAtom = 0; stepAtom < oneMD.vAtom.size(); stepAtom++) {
                    AtomMD atomMD = (AtomMD) oneMD.vAtom.get(stepAtom);
                    if (atomMD.operate) {
                        oneProposedMolecule.vAtom.add(atomMD);
                        htMaps.put(atomMD, atomMD);
                    }
                }

                vProposedMolecules.add(oneProposedMolecule);
            }

        }

        RecenterMolecule recenterObj = new RecenterMolecule(cnt);

        // Starting at 1 leaves the first group in oneMD, so only the disconnected remainders
        // become new molecules.
        for (int step = 1; step < vProposedMolecules.size(); step++) {
            ProposedMolecule oneProposedMolecule = (ProposedMolecule) vProposedMolecules.get(step);
            MoleculeMD newMoleculeMD = new MoleculeMD();

            // Reverse walks over lists that shrink during the walk keep the remaining indexes
            // valid. A bond is moved when either of its atoms is in the group, and contains()
            // stops a bond from being added twice when both its ends are moved.
            for (int stepAtom = oneProposedMolecule.vAtom.size() - 1; stepAtom > -1; stepAtom--) {
                AtomMD atomMD = (AtomMD) oneProposedMolecule.vAtom.get(stepAtom);
                oneMD.vAtom.remove(atomMD);
                newMoleculeMD.vAtom.add(atomMD);

                for (int stepHalfbond = oneMD.vHalfbond.size() - 1; stepHalfbond > -1; stepHalfbond--) {
                    HalfbondMD halfbond_md = (HalfbondMD) oneMD.vHalfbond.get(stepHalfbond);
                    if (halfbond_md.atom == atomMD) {
                        oneMD.vHalfbond.remove(halfbond_md);
                        if (!newMoleculeMD.vHalfbond.contains(halfbond_md))
                            newMoleculeMD.vHalfbond.add(halfbond_md);
                    }
                }

                for (int stepBond = oneMD.vBond.size() - 1; stepBond > -1; stepBond--) {
                    BondMD bond_md = (BondMD) oneMD.vBond.get(stepBond);
                    if (bond_md.atom1 == atomMD || bond_md.atom2 == atomMD) {
                        oneMD.vBond.remove(bond_md);
                        if (!newMoleculeMD.vBond.contains(bond_md))
                            newMoleculeMD.vBond.add(bond_md);
                    }
                }
            }

            // The new molecule takes the original's zoom and an identity rotation.
            newMoleculeMD.setZoom(oneMD.getZoom());
            newMoleculeMD.setRotate(oneMD.getIdentity());
            cnt.getCurrentUniverse().vMolecule.add(newMoleculeMD);
            // The UID list is rebuilt so that lookups by atom or bond find the new molecule.
            cnt.uidList.makeUIDList(newMoleculeMD);

        }

        // Determine if the original molecule_md is empty and delete it from the universe if it is.
        if (oneMD.vAtom.size() == 0) {
            // The original molecule leaves the universe only when it has no atoms left.
            cnt.getCurrentUniverse().vMolecule.remove(oneMD);
        }

    }

}
