/*
 * Holds a mutable single-precision 3D point or vector, with helpers for distance, midpoint, cross
 * product, normalization and scaling. Instance methods such as add, div, cross, normalize and
 * scale change this object in place, while copy and the static helpers return new objects.
 */
package club.priridor.mocubed.molecule_data_viewer.model.math;

public class Point3fModel {
    public float x;
    public float y;
    public float z;

    public Point3fModel() {
    }

    public void set(float sx, float sy, float sz) {
        x = sx;
        y = sy;
        z = sz;
    }

    public Point3fModel(float sx, float sy, float sz) {
        x = sx;
        y = sy;
        z = sz;
    }
    
    public Point3fModel(double sx, double sy, double sz) {
        x = (float) sx;
        y = (float) sy;
        z = (float) sz;
    }

    public Point3fModel(Point3fModel p) {
        x = p.x;
        y = p.y;
        z = p.z;
    }

    public Point3fModel copy() {
        return new Point3fModel(x, y, z);
    }

    public static void PrintPoint(Point3fModel a) {
        System.out.println("x := " + a.x + " y := " + a.y + " z := " + a.z);
    }

    /**
     * Gives the Euclidean distance. For example, (0,0,0) to (3,4,0) gives sqrt(9+16) = 5.
     */
    public static float distance(Point3fModel a, Point3fModel b) {
        float x = (a.x - b.x);
        float y = (a.y - b.y);
        float z = (a.z - b.z);
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    public static Point3fModel average(Point3fModel a, Point3fModel b) {
        return new Point3fModel((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2);
    }

    /**
     * Squares are computed in float, and only the sum is widened to double.
     */
    public static double norm(Point3fModel a) {
        return Math.sqrt(a.x * a.x + a.y * a.y + a.z * a.z);
    }

    public void add(Point3fModel n) {
        x += n.x;
        y += n.y;
        z += n.z;
    }
    
    public void add(Vector3fModel v) {
        x += v.dx;
        y += v.dy;
        z += v.dz;
    }

    /**
     * A zero divisor leaves the point unchanged instead of producing infinities.
     */
    public void div(int division) {
        if (division == 0) return;
        x /= division;
        y /= division;
        z /= division;
    }

    public static Point3fModel sub(Point3fModel a, Point3fModel b) {
        return new Point3fModel(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public void cross(Point3fModel a, Point3fModel b) {
        x = a.y * b.z - b.y * a.z;
        y = a.z * b.x - b.z * a.x;
        z = a.x * b.y - a.y * b.x;
    }

    /**
     * A zero-length vector is left as it is, which avoids division by zero.
     */
    public void normalize() {
        float len = (float) norm(this);
        if (len == 0.0f) return;
        x /= len;
        y /= len;
        z /= len;
    }

    public float length() {
        // Each component is widened to double before squaring, so large components do not overflow
        // to infinity as float products would.
        return (float) Math.sqrt((double) x * x + (double) y * y + (double) z * z);
    }

	@Override
	public String toString() {
		return x + "\t" + y + "\t" + z + "\t";
	}

	public void scale(float scale) {
        x *= scale;
        y *= scale;
        z *= scale;
	}

	/**
	 * Scales this point in place and also returns a separate copy of the scaled values.
	 */
	public Point3fModel scale(int scale) {
        x *= scale;
        y *= scale;
        z *= scale;
        return new Point3fModel(x, y, z);
	}
}
