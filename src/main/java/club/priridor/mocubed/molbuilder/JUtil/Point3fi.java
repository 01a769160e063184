package club.priridor.mocubed.molbuilder.JUtil;

/**
 * A point handed to the transform manager; it receives the rotated model coordinates.
 */
public class Point3fi extends Point3fModel {
}
