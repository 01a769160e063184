package club.priridor.mocubed.molbuilder.operation.edit;

import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;

/**
 * Coordinates of a halfbond during edits
 * 
 * Data structure that provides all information about the coordinates of a
 * halfbond.
 */
public class HalfbondPointInit {
    /**
     * The halfbond whose point during an edit is held in pt.
     */
    public HalfbondMD hb;

    public Point3f pt;
}
