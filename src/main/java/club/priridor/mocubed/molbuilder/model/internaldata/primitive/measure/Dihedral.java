/*
 * Holds four atoms for a measurement primitive, kept in the order the four-argument constructor
 * receives them; the no-argument constructor leaves every field null.
 */
package club.priridor.mocubed.molbuilder.model.internaldata.primitive.measure;

import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.Primitive;

public class Dihedral extends Primitive {
    public AtomMD atom1, atom2, atom3, atom4;
    /**
     * Neither constructor sets this point, so it stays null until something assigns it.
     */
    public Point3f ptHalfway;

    public Dihedral() {
    }

    public Dihedral(AtomMD atom1, AtomMD atom2, AtomMD atom3, AtomMD atom4) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.atom3 = atom3;
        this.atom4 = atom4;
    }
}
