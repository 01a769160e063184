/*
 * Builds and applies 4x4 float transforms stored as 16 values in column-major order, with the
 * translation in f[12], f[13] and f[14]. Factory and init methods fill identity, translation,
 * single-axis and arbitrary-axis rotations, plane projections and bases that turn local z towards
 * a direction. The multiply and apply methods compose two matrices or move a point or vector by
 * one. getAsString and getMatrix16fFromString convert to and from whitespace-separated text in
 * storage order. The float overload of createRotateToVectorMatrix shares static vectors and one
 * static result matrix across all calls.
 */
package club.priridor.mocubed.molecule_data_viewer.model.math;

import java.util.StringTokenizer;

public class Matrix16fModel {
    /**
     * Column-major storage: f[0..3] is the first column, and a point is transformed as f[0]*x +
     * f[4]*y + f[8]*z + f[12] for its x. The array is public, so callers may read and write
     * entries directly.
     */
    public float[] f;

    /**
     * Starts as the identity, so copy, the static builders and string parsing only need to
     * overwrite entries.
     */
    public Matrix16fModel() {
        f = new float[16];
        setToIdentityMatrix();
    }

    /**
     * Each axis becomes one column, so the matrix maps local x, y and z onto the three given
     * vectors; the values are copied as given, with no normalisation or orthogonality check.
     */
    public Matrix16fModel(Vector3fModel rotationAxisX, Vector3fModel rotationAxisY, Vector3fModel rotationAxisZ) {
        f = new float[16];
        f[0] = rotationAxisX.dx;
        f[1] = rotationAxisX.dy;
        f[2] = rotationAxisX.dz;
        f[3] = 0;

        f[4] = rotationAxisY.dx;
        f[5] = rotationAxisY.dy;
        f[6] = rotationAxisY.dz;
        f[7] = 0;

        f[8] = rotationAxisZ.dx;
        f[9] = rotationAxisZ.dy;
        f[10] = rotationAxisZ.dz;
        f[11] = 0;

        f[12] = 0;
        f[13] = 0;
        f[14] = 0;
        f[15] = 1;
    }

    /**
     * Returns the backing array itself, not a copy, so writes through it change this matrix.
     */
    public float[] getAsFloat16() {
        return f;
    }

    /**
     * Each value is followed by one space, giving a trailing space; getMatrix16fFromString splits
     * on whitespace, so this text parses back into the same 16 values in the same order.
     */
    public String getAsString() {
        StringBuffer sbuf = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            sbuf.append(f[i] + " ");
        }
        return sbuf.toString();
    }

    /**
     * The new matrix gets its own array, so later changes to either matrix do not affect the
     * other.
     */
    public Matrix16fModel copy() {
        Matrix16fModel nmat = new Matrix16fModel();
        nmat.f[0] = f[0];
        nmat.f[1] = f[1];
        nmat.f[2] = f[2];
        nmat.f[3] = f[3];
        nmat.f[4] = f[4];
        nmat.f[5] = f[5];
        nmat.f[6] = f[6];
        nmat.f[7] = f[7];
        nmat.f[8] = f[8];
        nmat.f[9] = f[9];
        nmat.f[10] = f[10];
        nmat.f[11] = f[11];
        nmat.f[12] = f[12];
        nmat.f[13] = f[13];
        nmat.f[14] = f[14];
        nmat.f[15] = f[15];
        return nmat;
    }

    public void setToIdentityMatrix() {
        f[0] = 1;
        f[1] = 0;
        f[2] = 0;
        f[3] = 0;

        f[4] = 0;
        f[5] = 1;
        f[6] = 0;
        f[7] = 0;

        f[8] = 0;
        f[9] = 0;
        f[10] = 1;
        f[11] = 0;

        f[12] = 0;
        f[13] = 0;
        f[14] = 0;
        f[15] = 1;
    }

    /**
     * Overwrites all 16 entries in place, dropping any earlier rotation, and gives the same values
     * as createTranslationMatrix.
     */
    public void initForTranslation(Vector3fModel translation) {

        f[0] = 1;
        f[1] = 0;
        f[2] = 0;
        f[3] = 0;

        f[4] = 0;
        f[5] = 1;
        f[6] = 0;
        f[7] = 0;

        f[8] = 0;
        f[9] = 0;
        f[10] = 1;
        f[11] = 0;

        f[12] = translation.dx;
        f[13] = translation.dy;
        f[14] = translation.dz;
        f[15] = 1;
    }

    // Rotation by the given angle about the axis running through the two points.
    public void initForRotation(Point3fModel rotationAxisOrigin, Point3fModel rotationAxisVector, double angle) {
        // Rotates about the line through the two points, so points on that line stay fixed. The
        // second point is a position, not a direction; the axis direction is its offset from the
        // first point.
        double u = rotationAxisOrigin.x;
        double v = rotationAxisOrigin.y;
        double w = rotationAxisOrigin.z;
        double x = rotationAxisVector.x;
        double y = rotationAxisVector.y;
        double z = rotationAxisVector.z;

        double deltax = x - u;
        double deltay = y - v;
        double deltaz = z - w;

        // l2 is the squared axis length, and every entry is divided by it, so the axis need not be
        // unit length. If the two points coincide, l2 is 0 and the double divisions give NaN or
        // infinite entries rather than throwing.
        double l2 = deltax * deltax + deltay * deltay + deltaz * deltaz;
        double l = Math.sqrt(l2);

        double cosine = Math.cos(angle);
        double oneMinusCosine = 1.0 - cosine;
        double sine = Math.sin(angle);

        // The upper 3x3 is the axis-angle rotation with the direction left unnormalised. Example:
        // axis (0,0,0) to (0,0,1) with angle π/2 gives l2 = 1, cos 0 and sin 1, so f[0] = 0, f[1]
        // = 1, f[4] = -1 and f[5] = 0. The x axis then maps to +y, a counterclockwise turn seen
        // from +z.
        f[0] = (float) ((deltax * deltax + (deltay * deltay + deltaz * deltaz) * cosine) / l2);
        f[1] = (float) ((deltax * deltay * oneMinusCosine + deltaz * l * sine) / l2);
        f[2] = (float) ((deltax * deltaz * oneMinusCosine - deltay * l * sine) / l2);

        f[3] = 0;

        f[4] = (float) ((deltax * deltay * oneMinusCosine - deltaz * l * sine) / l2);
        f[5] = (float) ((deltay * deltay + (deltax * deltax + deltaz * deltaz) * cosine) / l2);
        f[6] = (float) ((deltay * deltaz * oneMinusCosine + deltax * l * sine) / l2);

        f[7] = 0;

        f[8] = (float) ((deltax * deltaz * oneMinusCosine + deltay * l * sine) / l2);
        f[9] = (float) ((deltay * deltaz * oneMinusCosine - deltax * l * sine) / l2);
        f[10] = (float) ((deltaz * deltaz + (deltax * deltax + deltay * deltay) * cosine) / l2);

        f[11] = 0;

        // The translation equals the origin point minus its rotated image, which keeps the axis
        // fixed. Example: axis through (1,0,0) along +z with angle π/2 gives f[12] = 1, f[13] = -1
        // and f[14] = 0. Then (1,0,0) rotates to (0,1,0) and shifts back to (1,0,0).
        f[12] = (float) ((u * (deltay * deltay + deltaz * deltaz) - deltax * (v * deltay + w * deltaz)
            + (deltax * (v * deltay + w * deltaz) - u * (deltay * deltay + deltaz * deltaz)) * cosine
            + (v * deltaz - w * deltay) * l * sine) / l2);
        f[13] = (float) ((v * (deltax * deltax + deltaz * deltaz) - deltay * (u * deltax + w * deltaz)
            + (deltay * (u * deltax + w * deltaz) - v * (deltax * deltax + deltaz * deltaz)) * cosine
            + (w * deltax - u * deltaz) * l * sine) / l2);
        f[14] = (float) ((w * (deltax * deltax + deltay * deltay) - deltaz * (u * deltax + v * deltay)
            + (deltaz * (u * deltax + v * deltay) - w * (deltax * deltax + deltay * deltay)) * cosine
            + (u * deltay - v * deltax) * l * sine) / l2);
        f[15] = 1;

    }

    // Rotation by the given angle about the axis starting at the origin point with the given direction.
    public void initForRotation(Point3fModel rotationAxisOrigin, Vector3fModel rotationAxisVector, double angle) {
        // The second point is rebuilt as origin plus direction, and the deltas below subtract the
        // origin again, so they equal the direction vector. From here on, the formulas match the
        // two-point overload exactly.
        double u = rotationAxisOrigin.x;
        double v = rotationAxisOrigin.y;
        double w = rotationAxisOrigin.z;
        double x = rotationAxisOrigin.x + rotationAxisVector.dx;
        double y = rotationAxisOrigin.y + rotationAxisVector.dy;
        double z = rotationAxisOrigin.z + rotationAxisVector.dz;

        double deltax = x - u;
        double deltay = y - v;
        double deltaz = z - w;

        double l2 = deltax * deltax + deltay * deltay + deltaz * deltaz;
        double l = Math.sqrt(l2);

        double cosine = Math.cos(angle);
        double oneMinusCosine = 1.0 - cosine;
        double sine = Math.sin(angle);

        f[0] = (float) ((deltax * deltax + (deltay * deltay + deltaz * deltaz) * cosine) / l2);
        f[1] = (float) ((deltax * deltay * oneMinusCosine + deltaz * l * sine) / l2);
        f[2] = (float) ((deltax * deltaz * oneMinusCosine - deltay * l * sine) / l2);

        f[3] = 0;

        f[4] = (float) ((deltax * deltay * oneMinusCosine - deltaz * l * sine) / l2);
        f[5] = (float) ((deltay * deltay + (deltax * deltax + deltaz * deltaz) * cosine) / l2);
        f[6] = (float) ((deltay * deltaz * oneMinusCosine + deltax * l * sine) / l2);

        f[7] = 0;

        f[8] = (float) ((deltax * deltaz * oneMinusCosine + deltay * l * sine) / l2);
        f[9] = (float) ((deltay * deltaz * oneMinusCosine - deltax * l * sine) / l2);
        f[10] = (float) ((deltaz * deltaz + (deltax * deltax + deltay * deltay) * cosine) / l2);

        f[11] = 0;

        f[12] = (float) ((u * (deltay * deltay + deltaz * deltaz) - deltax * (v * deltay + w * deltaz)
            + (deltax * (v * deltay + w * deltaz) - u * (deltay * deltay + deltaz * deltaz)) * cosine
            + (v * deltaz - w * deltay) * l * sine) / l2);
        f[13] = (float) ((v * (deltax * deltax + deltaz * deltaz) - deltay * (u * deltax + w * deltaz)
            + (deltay * (u * deltax + w * deltaz) - v * (deltax * deltax + deltaz * deltaz)) * cosine
            + (w * deltax - u * deltaz) * l * sine) / l2);
        f[14] = (float) ((w * (deltax * deltax + deltay * deltay) - deltaz * (u * deltax + v * deltay)
            + (deltaz * (u * deltax + v * deltay) - w * (deltax * deltax + deltay * deltay)) * cosine
            + (u * deltay - v * deltax) * l * sine) / l2);
        f[15] = 1;

    }

    /**
     * Uses only the upper 3x4 part; f[3], f[7], f[11] and f[15] are never read, so no perspective
     * divide happens. apply(Point3fModel) and the static multiply(Matrix16fModel, Point3fModel)
     * compute the same result.
     */
    public Point3fModel multiply(Point3fModel in) {

        Point3fModel out = new Point3fModel();

        out.x = f[0] * in.x + f[4] * in.y + f[8] * in.z + f[12];
        out.y = f[1] * in.x + f[5] * in.y + f[9] * in.z + f[13];
        out.z = f[2] * in.x + f[6] * in.y + f[10] * in.z + f[14];

        return out;
    }


    public Point3fModel apply(Point3fModel in) {

        Point3fModel out = new Point3fModel();

        out.x = f[0] * in.x + f[4] * in.y + f[8] * in.z + f[12];
        out.y = f[1] * in.x + f[5] * in.y + f[9] * in.z + f[13];
        out.z = f[2] * in.x + f[6] * in.y + f[10] * in.z + f[14];

        return out;
    }

    /**
     * The translation f[12..14] is added here too, so a matrix with a nonzero translation shifts
     * the vector just as it would a point.
     */
    public Vector3fModel apply(Vector3fModel in) {

        Vector3fModel out = new Vector3fModel();

        out.dx = f[0] * in.dx + f[4] * in.dy + f[8] * in.dz + f[12];
        out.dy = f[1] * in.dx + f[5] * in.dy + f[9] * in.dz + f[13];
        out.dz = f[2] * in.dx + f[6] * in.dy + f[10] * in.dz + f[14];
        return out;
    }


    /**
     * Returns a new, independent identity matrix; the writes repeat what the constructor already
     * set.
     */
    public static Matrix16fModel createIdentityMatrix() {
        Matrix16fModel mat = new Matrix16fModel();

        mat.f[0] = 1;
        mat.f[1] = 0;
        mat.f[2] = 0;
        mat.f[3] = 0;

        mat.f[4] = 0;
        mat.f[5] = 1;
        mat.f[6] = 0;
        mat.f[7] = 0;

        mat.f[8] = 0;
        mat.f[9] = 0;
        mat.f[10] = 1;
        mat.f[11] = 0;

        mat.f[12] = 0;
        mat.f[13] = 0;
        mat.f[14] = 0;
        mat.f[15] = 1;

        return mat;
    }

    /**
     * Only the translation column differs from identity, so a point (px,py,pz) maps to (px+x,
     * py+y, pz+z).
     */
    public static Matrix16fModel createTranslationMatrix(float x, float y, float z) {
        Matrix16fModel mat = new Matrix16fModel();

        mat.f[0] = 1;
        mat.f[1] = 0;
        mat.f[2] = 0;
        mat.f[3] = 0;

        mat.f[4] = 0;
        mat.f[5] = 1;
        mat.f[6] = 0;
        mat.f[7] = 0;

        mat.f[8] = 0;
        mat.f[9] = 0;
        mat.f[10] = 1;
        mat.f[11] = 0;

        mat.f[12] = x;
        mat.f[13] = y;
        mat.f[14] = z;
        mat.f[15] = 1;

        return mat;
    }

    /**
     * Fills |n|²·I − n·nᵀ for normal n. For a unit normal, this removes the component along n and
     * projects onto the plane through the origin. A longer normal also scales the result by |n|².
     * Example: n = (0,0,1) gives a diagonal of 1, 1, 0 with all off-diagonal entries 0, so z is
     * dropped.
     */
    public static Matrix16fModel createMatrixForProjectionOntoPlane(Vector3fModel immutablePlaneNormal) {
        Matrix16fModel mat = new Matrix16fModel();

        double x = immutablePlaneNormal.dx;
        double y = immutablePlaneNormal.dy;
        double z = immutablePlaneNormal.dz;

        mat.f[0] = (float) (y * y + z * z);
        mat.f[1] = (float) (-x * y);
        mat.f[2] = (float) (-x * z);
        mat.f[3] = 0;

        mat.f[4] = (float) (-x * y);
        mat.f[5] = (float) (z * z + x * x);
        mat.f[6] = (float) (-y * z);
        mat.f[7] = 0;

        mat.f[8] = (float) (-x * z);
        mat.f[9] = (float) (-y * z);
        mat.f[10] = (float) (x * x + y * y);
        mat.f[11] = 0;

        mat.f[12] = 0;
        mat.f[13] = 0;
        mat.f[14] = 0;
        mat.f[15] = 1;

        return mat;
    }

    /**
     * Column 1 is (0, cos, -sin) and column 2 is (0, sin, cos). With π/2, y maps to -z and z maps
     * to +y, while x stays unchanged.
     */
    public static Matrix16fModel createXRotationMatrix(float angleInRadians) {

        float cosxa = (float)Math.cos(angleInRadians);
        float sinxa = (float)Math.sin(angleInRadians);

        Matrix16fModel mat = new Matrix16fModel();
        mat.f[0] = 1;
        mat.f[1] = 0;
        mat.f[2] = 0;
        mat.f[3] = 0;

        mat.f[4] = 0;
        mat.f[5] = cosxa;
        mat.f[6] = -sinxa;
        mat.f[7] = 0;

        mat.f[8] = 0;
        mat.f[9] = sinxa;
        mat.f[10] = cosxa;
        mat.f[11] = 0;

        mat.f[12] = 0;
        mat.f[13] = 0;
        mat.f[14] = 0;
        mat.f[15] = 1;

        return mat;
    }

    /**
     * Column 0 is (cos, 0, sin), so with π/2 the x axis maps to +z and z maps to -x; y stays
     * unchanged.
     */
    public static Matrix16fModel createYRotationMatrix(float angleInRadians) {

        float cosya = (float)Math.cos(angleInRadians);
        float sinya = (float)Math.sin(angleInRadians);

        Matrix16fModel mat = new Matrix16fModel();
        mat.f[0] = cosya;
        mat.f[1] = 0;
        mat.f[2] = sinya;
        mat.f[3] = 0;

        mat.f[4] = 0;
        mat.f[5] = 1;
        mat.f[6] = 0;
        mat.f[7] = 0;

        mat.f[8] = -sinya;
        mat.f[9] = 0;
        mat.f[10] = cosya;
        mat.f[11] = 0;

        mat.f[12] = 0;
        mat.f[13] = 0;
        mat.f[14] = 0;
        mat.f[15] = 1;

        return mat;
    }

    /**
     * Column 0 is (cos, -sin, 0), so with π/2 the x axis maps to -y and y maps to +x; z stays
     * unchanged.
     */
    public static Matrix16fModel createZRotationMatrix(float angleInRadians) {

        float coszq = (float) Math.cos(angleInRadians);
        float sinzq = (float) Math.sin(angleInRadians);

        Matrix16fModel mat = new Matrix16fModel();
        mat.f[0] = coszq;
        mat.f[1] = -sinzq;
        mat.f[2] = 0;
        mat.f[3] = 0;

        mat.f[4] = sinzq;
        mat.f[5] = coszq;
        mat.f[6] = 0;
        mat.f[7] = 0;

        mat.f[8] = 0;
        mat.f[9] = 0;
        mat.f[10] = 1;
        mat.f[11] = 0;

        mat.f[12] = 0;
        mat.f[13] = 0;
        mat.f[14] = 0;
        mat.f[15] = 1;

        return mat;
    }

    /**
     * Adds directly to the translation column. When f[3], f[7] and f[11] are 0 and f[15] is 1, as
     * with every builder here except string parsing, this shifts results after the existing
     * transform.
     */
    public static void translate(Matrix16fModel mat, float x, float y, float z) {
        mat.f[12] += x;
        mat.f[13] += y;
        mat.f[14] += z;
    }

    /**
     * Same as the float overload, with the shift taken from the vector's components.
     */
    public static void translate(Matrix16fModel mat, Vector3fModel direction) {
        mat.f[12] += direction.dx;
        mat.f[13] += direction.dy;
        mat.f[14] += direction.dz;
    }

    // Column-major product matA * matB.
    public static Matrix16fModel multiply(Matrix16fModel matA, Matrix16fModel matB) {
        // Entry [row r, column c] is stored at f[c*4 + r] and equals row r of matA dotted with
        // column c of matB. Applying the result to a point runs matB first and then matA. Example:
        // matA a translation by (1,0,0) and matB a z rotation leave the translation unrotated, at
        // (1,0,0). Neither argument is modified.
        Matrix16fModel matnew = new Matrix16fModel();

        matnew.f[0] = (matA.f[0] * matB.f[0]) + (matA.f[4] * matB.f[1])
            + (matA.f[8] * matB.f[2]) + (matA.f[12] * matB.f[3]);
        matnew.f[4] = (matA.f[0] * matB.f[4]) + (matA.f[4] * matB.f[5])
            + (matA.f[8] * matB.f[6]) + (matA.f[12] * matB.f[7]);
        matnew.f[8] = (matA.f[0] * matB.f[8]) + (matA.f[4] * matB.f[9])
            + (matA.f[8] * matB.f[10]) + (matA.f[12] * matB.f[11]);
        matnew.f[12] = (matA.f[0] * matB.f[12]) + (matA.f[4] * matB.f[13])
            + (matA.f[8] * matB.f[14]) + (matA.f[12] * matB.f[15]);
        matnew.f[1] = (matA.f[1] * matB.f[0]) + (matA.f[5] * matB.f[1])
            + (matA.f[9] * matB.f[2]) + (matA.f[13] * matB.f[3]);
        matnew.f[5] = (matA.f[1] * matB.f[4]) + (matA.f[5] * matB.f[5])
            + (matA.f[9] * matB.f[6]) + (matA.f[13] * matB.f[7]);
        matnew.f[9] = (matA.f[1] * matB.f[8]) + (matA.f[5] * matB.f[9])
            + (matA.f[9] * matB.f[10]) + (matA.f[13] * matB.f[11]);
        matnew.f[13] = (matA.f[1] * matB.f[12]) + (matA.f[5] * matB.f[13])
            + (matA.f[9] * matB.f[14]) + (matA.f[13] * matB.f[15]);
        matnew.f[2] = (matA.f[2] * matB.f[0]) + (matA.f[6] * matB.f[1])
            + (matA.f[10] * matB.f[2]) + (matA.f[14] * matB.f[3]);
        matnew.f[6] = (matA.f[2] * matB.f[4]) + (matA.f[6] * matB.f[5])
            + (matA.f[10] * matB.f[6]) + (matA.f[14] * matB.f[7]);
        matnew.f[10] = (matA.f[2] * matB.f[8]) + (matA.f[6] * matB.f[9])
            + (matA.f[10] * matB.f[10]) + (matA.f[14] * matB.f[11]);
        matnew.f[14] = (matA.f[2] * matB.f[12]) + (matA.f[6] * matB.f[13])
            + (matA.f[10] * matB.f[14]) + (matA.f[14] * matB.f[15]);
        matnew.f[3] = (matA.f[3] * matB.f[0]) + (matA.f[7] * matB.f[1])
            + (matA.f[11] * matB.f[2]) + (matA.f[15] * matB.f[3]);
        matnew.f[7] = (matA.f[3] * matB.f[4]) + (matA.f[7] * matB.f[5])
            + (matA.f[11] * matB.f[6]) + (matA.f[15] * matB.f[7]);
        matnew.f[11] = (matA.f[3] * matB.f[8]) + (matA.f[7] * matB.f[9])
            + (matA.f[11] * matB.f[10]) + (matA.f[15] * matB.f[11]);
        matnew.f[15] = (matA.f[3] * matB.f[12]) + (matA.f[7] * matB.f[13])
            + (matA.f[11] * matB.f[14]) + (matA.f[15] * matB.f[15]);

        return matnew;

    }


    /**
     * Same as apply(Vector3fModel): the translation column is added to the vector.
     */
    public static Vector3fModel multiply(Matrix16fModel a, Vector3fModel b) {
        Vector3fModel out = new Vector3fModel();

        out.dx = a.f[0] * b.dx + a.f[4] * b.dy + a.f[8] * b.dz + a.f[12];
        out.dy = a.f[1] * b.dx + a.f[5] * b.dy + a.f[9] * b.dz + a.f[13];
        out.dz = a.f[2] * b.dx + a.f[6] * b.dy + a.f[10] * b.dz + a.f[14];

        return out;
    }

    /**
     * Same arithmetic as the instance multiply(Point3fModel), with the matrix passed as an
     * argument.
     */
    public static Point3fModel multiply(Matrix16fModel a, Point3fModel in) {

        Point3fModel out = new Point3fModel();

        out.x = a.f[0] * in.x + a.f[4] * in.y + a.f[8] * in.z + a.f[12];
        out.y = a.f[1] * in.x + a.f[5] * in.y + a.f[9] * in.z + a.f[13];
        out.z = a.f[2] * in.x + a.f[6] * in.y + a.f[10] * in.z + a.f[14];

        return out;
    }

    /**
     * Same formulas as initForRotation(Point3fModel, Vector3fModel), but computed entirely in
     * float and returned as a new matrix. A zero direction again gives l2 = 0 and NaN or infinite
     * entries.
     */
    public static Matrix16fModel getRotationMatrixArbitrary(Point3fModel start, Vector3fModel dir, float angleInRadians) {

        Matrix16fModel Rv = new Matrix16fModel();

        float u = start.x;
        float v = start.y;
        float w = start.z;
        float x = start.x + dir.dx;
        float y = start.y + dir.dy;
        float z = start.z + dir.dz;

        // Rebuilding x, y, z and subtracting start in float can round, so the deltas may differ
        // slightly from dir when start is large compared to dir.
        float deltax = x - u;
        float deltay = y - v;
        float deltaz = z - w;

        float l2 = deltax * deltax + deltay * deltay + deltaz * deltaz;
        float l = (float) Math.sqrt(l2);
        float costheta = (float) Math.cos(angleInRadians);
        float onem = 1.0f - costheta;
        float sintheta = (float) Math.sin(angleInRadians);

        Rv.f[0] = (deltax * deltax + (deltay * deltay + deltaz * deltaz) * costheta) / l2;
        Rv.f[1] = (deltax * deltay * onem + deltaz * l * sintheta) / l2;
        Rv.f[2] = (deltax * deltaz * onem - deltay * l * sintheta) / l2;
        Rv.f[3] = 0;

        Rv.f[4] = (deltax * deltay * onem - deltaz * l * sintheta) / l2;
        Rv.f[5] = (deltay * deltay + (deltax * deltax + deltaz * deltaz) * costheta) / l2;
        Rv.f[6] = (deltay * deltaz * onem + deltax * l * sintheta) / l2;
        Rv.f[7] = 0;

        Rv.f[8] = (deltax * deltaz * onem + deltay * l * sintheta) / l2;
        Rv.f[9] = (deltay * deltaz * onem - deltax * l * sintheta) / l2;
        Rv.f[10] = (deltaz * deltaz + (deltax * deltax + deltay * deltay) * costheta) / l2;
        Rv.f[11] = 0;

        Rv.f[12] = (u * (deltay * deltay + deltaz * deltaz) - deltax * (v * deltay + w * deltaz)
            + (deltax * (v * deltay + w * deltaz) - u * (deltay * deltay + deltaz * deltaz)) * costheta
            + (v * deltaz - w * deltay) * l * sintheta) / l2;
        Rv.f[13] = (v * (deltax * deltax + deltaz * deltaz) - deltay * (u * deltax + w * deltaz)
            + (deltay * (u * deltax + w * deltaz) - v * (deltax * deltax + deltaz * deltaz)) * costheta
            + (w * deltax - u * deltaz) * l * sintheta) / l2;
        Rv.f[14] = (w * (deltax * deltax + deltay * deltay) - deltaz * (u * deltax + v * deltay)
            + (deltaz * (u * deltax + v * deltay) - w * (deltax * deltax + deltay * deltay)) * costheta
            + (u * deltay - v * deltax) * l * sintheta) / l2;
        Rv.f[15] = 1.0f;

        return Rv;
    }

    /**
     * Reads exactly 16 whitespace-separated tokens in storage order and ignores any beyond the
     * sixteenth. Fewer tokens make nextToken throw NoSuchElementException, and a non-numeric token
     * makes parseFloat throw NumberFormatException. f[3], f[7], f[11] and f[15] are taken as
     * given.
     */
    public static Matrix16fModel getMatrix16fFromString(String strm16f) {
        StringTokenizer st = new StringTokenizer(strm16f);
        Matrix16fModel mat = new Matrix16fModel();

        mat.f[0] = Float.parseFloat(st.nextToken());
        mat.f[1] = Float.parseFloat(st.nextToken());
        mat.f[2] = Float.parseFloat(st.nextToken());
        mat.f[3] = Float.parseFloat(st.nextToken());

        mat.f[4] = Float.parseFloat(st.nextToken());
        mat.f[5] = Float.parseFloat(st.nextToken());
        mat.f[6] = Float.parseFloat(st.nextToken());
        mat.f[7] = Float.parseFloat(st.nextToken());

        mat.f[8] = Float.parseFloat(st.nextToken());
        mat.f[9] = Float.parseFloat(st.nextToken());
        mat.f[10] = Float.parseFloat(st.nextToken());
        mat.f[11] = Float.parseFloat(st.nextToken());

        mat.f[12] = Float.parseFloat(st.nextToken());
        mat.f[13] = Float.parseFloat(st.nextToken());
        mat.f[14] = Float.parseFloat(st.nextToken());
        mat.f[15] = Float.parseFloat(st.nextToken());

        return mat;
    }

    // Scratch vectors reused by createRotateToVectorMatrix(float, float, float).
    static Vector3fModel zVec = new Vector3fModel();
    /**
     * These statics are shared by all callers and threads. Each call to the float overload
     * overwrites them.
     */
    static Vector3fModel xVec = new Vector3fModel();
    static Vector3fModel yVec = new Vector3fModel();

    // Builds an orthonormal basis whose z axis points along the given direction.
    public static Matrix16fModel createRotateToVectorMatrix(Vector3fModel dir) {

        // The basis's columns are perpendicular x, y and the normalised direction, so the matrix
        // maps local +z onto the direction.
        Vector3fModel org = dir.copy();
        org.normalize();
        Vector3fModel xAxis;
        // Picks a vector perpendicular to org: (-dz, 0, dx) and (0, dz, -dy) each have zero dot
        // product with org. The first is used only when dx is nonzero, and the second is all zero
        // only if dx, dy and dz are all 0. So any nonzero direction yields a nonzero x axis.
        if (Math.abs(org.dx) > Math.abs(org.dy)) {
            xAxis = new Vector3fModel(-org.dz, 0, org.dx);
        } else {
            xAxis = new Vector3fModel(0, org.dz, -org.dy);
        }
        // org × xAxis points along the third axis of a right-handed frame in which org is z and
        // xAxis is x.
        Vector3fModel yAxis = Vector3fModel.crossProduct(org, xAxis);

        xAxis.normalize();
        yAxis.normalize();
        org.normalize();

        // Example: dir (0,0,1) takes the else branch, giving xAxis (0,1,0) and yAxis (-1,0,0). The
        // result is a quarter turn about z rather than the identity, even though dir already
        // points along +z.
        Matrix16fModel m = new Matrix16fModel();
        m.f[0] = xAxis.dx;
        m.f[1] = xAxis.dy;
        m.f[2] = xAxis.dz;
        m.f[3] = 0;

        m.f[4] = yAxis.dx;
        m.f[5] = yAxis.dy;
        m.f[6] = yAxis.dz;
        m.f[7] = 0;

        m.f[8] = org.dx;
        m.f[9] = org.dy;
        m.f[10] = org.dz;
        m.f[11] = 0;

        m.f[12] = 0;
        m.f[13] = 0;
        m.f[14] = 0;
        m.f[15] = 1;

        return m;
    }

    /**
     * The one result object returned by every call to createRotateToVectorMatrix(float, float,
     * float). A caller that keeps it must copy() it before the next call, which overwrites it.
     */
    static Matrix16fModel matRotateToVector = new Matrix16fModel();

    // Same as createRotateToVectorMatrix(Vector3fModel) but fills and returns a shared static matrix.
    public static Matrix16fModel createRotateToVectorMatrix(float x, float y, float z) {

        // Same basis construction as the Vector3fModel overload, but it writes into the shared
        // static vectors and matrix instead of allocating new objects.
        zVec.dx = x;
        zVec.dy = y;
        zVec.dz = z;
        zVec.normalize();
        if (Math.abs(zVec.dx) > Math.abs(zVec.dy)) {
            xVec.dx = -zVec.dz;
            xVec.dy = 0;
            xVec.dz = zVec.dx;
        } else {
            xVec.dx = 0;
            xVec.dy = zVec.dz;
            xVec.dz = -zVec.dy;
        }
        // The cross product zVec × xVec, written out component by component.
        yVec.dx = zVec.dy * xVec.dz - zVec.dz * xVec.dy;
        yVec.dy = zVec.dz * xVec.dx - zVec.dx * xVec.dz;
        yVec.dz = zVec.dx * xVec.dy - zVec.dy * xVec.dx;

        xVec.normalize();
        yVec.normalize();
        zVec.normalize();

        matRotateToVector.f[0] = xVec.dx;
        matRotateToVector.f[1] = xVec.dy;
        matRotateToVector.f[2] = xVec.dz;
        matRotateToVector.f[3] = 0;

        matRotateToVector.f[4] = yVec.dx;
        matRotateToVector.f[5] = yVec.dy;
        matRotateToVector.f[6] = yVec.dz;
        matRotateToVector.f[7] = 0;

        matRotateToVector.f[8] = zVec.dx;
        matRotateToVector.f[9] = zVec.dy;
        matRotateToVector.f[10] = zVec.dz;
        matRotateToVector.f[11] = 0;

        matRotateToVector.f[12] = 0;
        matRotateToVector.f[13] = 0;
        matRotateToVector.f[14] = 0;
        matRotateToVector.f[15] = 1;

        return matRotateToVector;
    }

    /**
     * Prints the 16 entries in storage order, four to a line, so each printed line is one column
     * of the column-major matrix.
     */
    public static void PrintMatrix(Matrix16fModel m) {
        System.out.println("matrix[0] := " + m.f[0] + " matrix[1] := " + m.f[1] + " matrix[2] := "
            + m.f[2] + " matrix[3] := " + m.f[3]);
        System.out.println("matrix[4] := " + m.f[4] + " matrix[5] := " + m.f[5] + " matrix[6] := "
            + m.f[6] + " matrix[7] := " + m.f[7]);
        System.out.println("matrix[8] := " + m.f[8] + " matrix[9] := " + m.f[9] + " matrix[10] := "
            + m.f[10] + " matrix[11] := " + m.f[11]);
        System.out.println("matrix[12] := " + m.f[12] + " matrix[13] := " + m.f[13] + " matrix[14] := "
            + m.f[14] + " matrix[15] := " + m.f[15]);

    }

    /**
     * Prints only the translation column f[12], f[13] and f[14].
     */
    public static void PrintXYZ(Matrix16fModel m) {
        System.out.println("X := " + m.f[12] + " Y := " + m.f[13] + " Z := " + m.f[14]);

    }



}
