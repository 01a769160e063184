package club.priridor.mocubed.molecule_data_viewer.model.surface;

import club.priridor.mocubed.molecule_data_viewer.model.math.Point3fModel;

import java.util.Vector;

/**
 * Surface class base used for collections
 */
public class Surface {
    /**
     * finished ?
     */
    public boolean pause = true;
    public boolean justGo = false;

    /**
     * Vector of triangles
     */
    public Vector<Triangle> vTriangle = new Vector<>();

    /**
     * Get center
     *
     * @return center point3f model
     */
    public Point3fModel getCenter() {
        // Always a new point at the origin, so callers may modify it.
        return new Point3fModel(0, 0, 0);
    }

}
