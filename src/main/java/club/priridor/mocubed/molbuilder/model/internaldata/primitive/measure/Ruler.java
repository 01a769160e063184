/*
 * Holds two atoms and a float x, y position; the two-argument constructor sets only the atoms,
 * leaving x and y at 0, and the empty one leaves the atoms null.
 */
package club.priridor.mocubed.molbuilder.model.internaldata.primitive.measure;

import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.Primitive;

public class Ruler extends Primitive {
    public AtomMD atom1, atom2;
    public float x, y;

    public Ruler() {
    }

    public Ruler(AtomMD atom1, AtomMD atom2) {
        this.atom1 = atom1;
        this.atom2 = atom2;
    }
}
