/*
 * Groups three Atom references, which the constructor sets and public mutable fields hold.
 */
package club.priridor.mocubed.molecule_data_viewer.model.measures;

import com.prilenex.molecularss.Atom;

/**
 * Protractor measure
 */
public class Protractor {
    public Atom atom1, atom2, atom3;//three atoms to select

    /**
     * Keeps the argument order and accepts null atoms without a check.
     */
    public Protractor(Atom atom1, Atom atom2, Atom atom3) {this.atom1 = atom1;this.atom2 = atom2;this.atom3 = atom3;}
}
