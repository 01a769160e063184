package club.priridor.mocubed.molbuilder.JUtil;

/**
 * A direction (dx, dy, dz) for the builder's transform: the model's math.Vector3f under the name the Viewer uses.
 */
public class Vector3f extends club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3f {
}
