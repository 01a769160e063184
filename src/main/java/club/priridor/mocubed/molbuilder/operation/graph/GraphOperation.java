/*
 * Treats a molecule as a graph of atoms and bonds, using an atom-by-bond incidence matrix and the
 * shared operate flag on atoms and bonds as the visited mark. The depth-first methods stop at any
 * atom whose flag is already set. Callers therefore build the matrix with getIncidenceMatrix and
 * clear the flags with deoperateAtomsAndBonds before running a traversal. findSmallerHalf chains
 * these steps to find which end of a bond lies on the side with fewer atoms.
 */
package club.priridor.mocubed.molbuilder.operation.graph;

import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;

/**
 * Graph traversal operations for molecule analysis
 * 
 * Performs graph traversal algorithms on molecular structures including atom/bond
 * connectivity analysis, depth-first selection and counting.
 * Used for analyzing molecular topology and performing operations that depend on
 * molecular structure.
 */
public class GraphOperation {
    /**
     * Row i is vAtom[i] and column j is vBond[j]; a cell is true when the atom is an end of that
     * bond. Both atoms of every bond must be in vAtom, since indexOf gives -1 otherwise and the
     * array write throws.
     */
    public static boolean[][] getIncidenceMatrix(MoleculeMD mol) {
        int m = mol.vAtom.size();
        int n = mol.vBond.size();
        boolean[][] incMatrix = new boolean[m][n];
        for (int i = 0; i < mol.vBond.size(); i++) {
            BondMD b = mol.vBond.get(i);
            AtomMD a1 = b.atom1;
            AtomMD a2 = b.atom2;
            int i1 = mol.vAtom.indexOf(a1);
            int i2 = mol.vAtom.indexOf(a2);
            incMatrix[i1][i] = true;
            incMatrix[i2][i] = true;
        }
        return incMatrix;
    }

    public static void deoperateAtomsAndBonds(MoleculeMD mol) {
        for (int i = 0; i < mol.vAtom.size(); i++) {
            mol.vAtom.get(i).operate = false;
        }
        for (int i = 0; i < mol.vBond.size(); i++) {
            mol.vBond.get(i).operate = false;
        }
    }

    /**
     * Marks a and everything reachable from it. ignoreB is marked when met but never crossed, so
     * this selects a's side of that bond, or the whole molecule if a ring goes around it.
     */
    public static void depthFirstSelectOperate(MoleculeMD mol, AtomMD a, BondMD ignoreB, boolean[][] incMatrix) {
        if (a.operate)
            return;
        a.operate = true;
        int ia = mol.vAtom.indexOf(a);
        for (int i = 0; i < mol.vBond.size(); i++) {
            if (incMatrix[ia][i]) {
                BondMD b = mol.vBond.get(i);
                b.operate = true;
                if (b != ignoreB) {
                    AtomMD a1 = b.atom1;
                    AtomMD a2 = b.atom2;
                    if (a1 != a)
                        depthFirstSelectOperate(mol, a1, ignoreB, incMatrix);
                    if (a2 != a)
                        depthFirstSelectOperate(mol, a2, ignoreB, incMatrix);
                }
            }
        }
    }

    /**
     * Recursing into an end that is an already-visited atom, such as a itself, returns false at
     * once; this is what stops the walk from looping back.
     */
    public static boolean depthFirstAreAtomsConnected(MoleculeMD mol, AtomMD a, AtomMD target, boolean[][] incMatrix) {
        if (a.operate)
            return false;
        a.operate = true;
        int ia = mol.vAtom.indexOf(a);
        for (int i = 0; i < mol.vBond.size(); i++) {
            if (incMatrix[ia][i]) {
                BondMD b = mol.vBond.get(i);
                b.operate = true;
                if (b.atom1 == target)
                    return true;
                if (b.atom2 == target)
                    return true;
                if (depthFirstAreAtomsConnected(mol, b.atom1, target, incMatrix))
                    return true;
                if (depthFirstAreAtomsConnected(mol, b.atom2, target, incMatrix))
                    return true;
            }
        }
        return false;
    }

    /**
     * i is the running count and each newly marked atom adds one. Only the top call skips the
     * given bond; deeper calls skip just the bond they arrived by. For the chain A-B-C, ignoring
     * A-B and starting at B from 0, B gives 1 and C gives 2.
     */
    public static int depthFirstCountOperation(MoleculeMD mol, AtomMD a, BondMD ignoreB, boolean[][] incMatrix, int i) {
        if (a.operate)
            return i;
        a.operate = true;
        i++;
        int ia = mol.vAtom.indexOf(a);
        for (int i0 = 0; i0 < mol.vBond.size(); i0++) {
            if (incMatrix[ia][i0]) {
                BondMD b = mol.vBond.get(i0);
                if (b != ignoreB) {
                    i = depthFirstCountOperation(mol, b.atom1, b, incMatrix, i);
                    i = depthFirstCountOperation(mol, b.atom2, b, incMatrix, i);
                }
            }
        }
        return i;
    }

    /**
     * The flags are cleared once, so the second count skips atoms already counted by the first.
     * For the chain A-B-C split at A-B, A counts 1 and B counts 2, giving {A, B}. Ties put atom2
     * first. In a ring, the first walk already marks atom2, so its count is 0.
     */
    public static AtomMD[] findSmallerHalf(MoleculeMD mol, BondMD b) {
        boolean[][] inc = getIncidenceMatrix(mol);
        deoperateAtomsAndBonds(mol);
        int ii1 = GraphOperation.depthFirstCountOperation(mol, b.atom1, b, inc, 0);
        int ii2 = GraphOperation.depthFirstCountOperation(mol, b.atom2, b, inc, 0);
        AtomMD[] aarr = new AtomMD[2];
        if (ii1 < ii2) {
            aarr[0] = b.atom1;
            aarr[1] = b.atom2;
        } else {
            aarr[0] = b.atom2;
            aarr[1] = b.atom1;
        }
        return aarr;
    }

}
