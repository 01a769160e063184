/*
 * Holds one atom, a float x, y position and an int type, with four static constants naming the
 * type values 0 to 3.
 */
package club.priridor.mocubed.molbuilder.model.internaldata.primitive.measure;

import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.Primitive;

public class Label extends Primitive {
    public static int TYPE_REMOVE     = 0;
    public static int TYPE_ATOM       = 1;
    public static int TYPE_NUMBER     = 2;
    public static int TYPE_ATOM_NUMBER = 3;

    public AtomMD atom;
    public float x, y;
    /**
     * Starts at 1, the same value as TYPE_ATOM.
     */
    public int type = 1;
}
