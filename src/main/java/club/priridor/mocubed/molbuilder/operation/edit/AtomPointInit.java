package club.priridor.mocubed.molbuilder.operation.edit;

import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;

/**
 * Coordinates of an atom during edits
 * 
 * Data structure that provides all information about the coordinates of an
 * atom.
 */
public class AtomPointInit {
    /**
     * The atom whose coordinates are held in pt.
     */
    public AtomMD atom;

    public Point3f pt;
}
