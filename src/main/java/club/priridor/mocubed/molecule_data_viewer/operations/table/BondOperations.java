/*
 * Answers bond questions about the molecule in the viewer's current timestep: which bonds touch an
 * atom, which bond joins two atoms, and which atom lies across one bond or between two bonds. The
 * timestep is fetched again from the QChemViewer on every loop pass. Every match uses reference
 * identity, so only the very Atom and Bond objects held by that timestep will match.
 */
package club.priridor.mocubed.molecule_data_viewer.operations.table;

import club.priridor.mocubed.molecule_data_viewer.QChemViewer;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.timestep.Bond;

import java.util.Vector;

public class BondOperations {

    public QChemViewer cnt;

    public BondOperations(QChemViewer cnt) {
        this.cnt = cnt;
    }

    /**
     * Collects every bond in vBond with the atom at either end, in vBond order; an atom with no
     * bonds gives an empty vector, never null.
     */
    public Vector<Bond> getBondsAttachedToAtom(Atom atom) {
        Vector<Bond> vbonds = new Vector<Bond>();
        for (int i = 0; i < cnt.getCurrentTimestep().vBond.size(); i++) {
            Bond b = cnt.getCurrentTimestep().vBond.get(i);
            if (b.atom1 == atom || b.atom2 == atom) {
                vbonds.add(b);
            }
        }
        return vbonds;
    }

    /**
     * Matches the pair in either order and returns the first such bond in vBond, or null when the
     * two atoms are not bonded.
     */
    public Bond getSharedBond(Atom atom1, Atom atom2) {
        for (int i = 0; i < cnt.getCurrentTimestep().vBond.size(); i++) {
            Bond b = cnt.getCurrentTimestep().vBond.get(i);
            if (b.atom1 == atom1 && b.atom2 == atom2) {
                return b;
            } else if (b.atom1 == atom2 && b.atom2 == atom1) {
                return b;
            }
        }
        return null;
    }

    /**
     * Membership is not checked: for an atom at neither end of the bond, atom1 is returned.
     */
    public Atom getOtherAtom(Bond b, Atom atom) {
        if (b.atom1 == atom) {
            return b.atom2;
        } else {
            return b.atom1;
        }
    }

    /**
     * b1.atom1 is tested first, so two bonds over the same pair of atoms return b1.atom1; bonds
     * with no common atom give null.
     */
    public Atom getSharedAtom(Bond b1, Bond b2) {
        if (b1.atom1 == b2.atom1) {
            return b1.atom1;
        } else if (b1.atom1 == b2.atom2) {
            return b1.atom1;
        } else if (b1.atom2 == b2.atom1) {
            return b1.atom2;
        } else if (b1.atom2 == b2.atom2) {
            return b1.atom2;
        }
        return null;
    }

}
