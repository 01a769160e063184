package club.priridor.mocubed.molecule_data_viewer.model.measures;

import com.prilenex.molecularss.Atom;

/**
 * Ruler measure
 */
public class Ruler {
    public Atom atom1, atom2;//atoms to measure the distance

    /**
     * Stores both atoms as given; the same atom twice is accepted.
     */
    public Ruler(Atom atom1, Atom atom2) {
        this.atom1 = atom1;
        this.atom2 = atom2;
    }
}
