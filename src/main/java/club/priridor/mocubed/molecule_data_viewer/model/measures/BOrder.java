package club.priridor.mocubed.molecule_data_viewer.model.measures;

import com.prilenex.molecularss.Atom;

/**
 * Bond_Order measure
 */
public class BOrder {
    /**
     * Stays null until assigned; the constructor sets only the atoms.
     */
    public Double value;//bond order value
    public Atom atom1, atom2;//atoms

    public BOrder(Atom a1, Atom a2) {
        atom1 = a1;
        atom2 = a2;
    }
}
