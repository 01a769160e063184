/*
 * Provides the same float vector algebra as Vector3f on a separate Serializable type. It also
 * builds vectors from Point3fModel pairs, divides in place by a scalar and returns the squared
 * length. Instance scale, div, add, sub and normalize change this object; static add, sub,
 * multiply, scaleVector, unitVector, crossProduct and divide allocate new ones, while static scale
 * and changeSignToPositive change their argument. getVectorOrientation chains
 * projectVectorToPlane, changeSignToPositive and angleBetweenVectors, and angleBetween2Vectors
 * turns three points into two vectors for angleBetweenVectors.
 */
package club.priridor.mocubed.molbuilder.model.internaldata.math;

import club.priridor.mocubed.molbuilder.JUtil.Point3fModel;

import java.io.Serializable;

public class Vector3fModel implements Serializable {
    public float dx, dy, dz;

    public Vector3fModel() {}

    public Vector3fModel(float dx, float dy, float dz){
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public Vector3fModel(double x, double y, double z){
        this.dx = (float) x;
        this.dy = (float) y;
        this.dz = (float) z;
    }

    public void set(double x, double y, double z){
        this.dx = (float) x;
        this.dy = (float) y;
        this.dz = (float) z;
    }

    /**
     * Only elements 0, 1 and 2 are read; an array with fewer than three elements throws
     * ArrayIndexOutOfBoundsException.
     */
    public Vector3fModel(double[] a){
        this.dx = (float) a[0];
        this.dy = (float) a[1];
        this.dz = (float) a[2];
    }

    public Vector3fModel(Vector3fModel v){
        this.dx = v.dx;
        this.dy = v.dy;
        this.dz = v.dz;
    }

    public Vector3fModel(Point3f start, Point3f end){
        dx = end.x - start.x;
        dy = end.y - start.y;
        dz = end.z - start.z;
    }

    /**
     * Takes the same start-to-end difference as the Point3f constructor, using Point3fModel
     * coordinates: start (0,0,0) and end (1,2,2) give (1,2,2).
     */
    public Vector3fModel(Point3fModel start, Point3fModel end){
        dx = end.x - start.x;
        dy = end.y - start.y;
        dz = end.z - start.z;
    }

    public void normalize(){   //if the norm of this vector is 0, the components become NaN
        float x = this.dx;
        float y = this.dy;
        float z = this.dz;
        float norm = (float) Math.sqrt(x*x + y*y + z*z);
        this.dx /= norm;
        this.dy /= norm;
        this.dz /= norm;
    }

    public Vector3fModel negative(){
        return new Vector3fModel(-dx, -dy, -dz);
    }

    public Vector3fModel scale(float s){
        this.dx *= s;
        this.dy *= s;
        this.dz *= s;
        return this;
    }

    /**
     * Returns this after changing it; each product is formed in double and narrowed back to float
     * by the compound assignment.
     */
    public Vector3fModel scale(double s){
        this.dx *= s;
        this.dy *= s;
        this.dz *= s;
        return this;
    }

    /**
     * A divisor of exactly 0 returns null and leaves the components untouched, so a chained call
     * such as v.div(s).length() throws NullPointerException when s is 0. Any other divisor changes
     * this and returns it.
     */
    public Vector3fModel div(float s){
        if (s == 0) return null;
        this.dx /= s;
        this.dy /= s;
        this.dz /= s;
        return this;
    }

    /**
     * Changes the argument itself and returns the same reference.
     */
    public static Vector3fModel scale(Vector3fModel v, float s ){
        v.dx *= s;
        v.dy *= s;
        v.dz *= s;
        return v;
    }

    public void add(Vector3fModel v){
        this.dx += v.dx;
        this.dy += v.dy;
        this.dz += v.dz;
    }

    public void sub(Vector3fModel v){
        this.dx -= v.dx;
        this.dy -= v.dy;
        this.dz -= v.dz;
    }

    public float dot(Vector3fModel v){
        return this.dx * v.dx + this.dy * v.dy + this.dz * v.dz;
    }

    /**
     * Squares are taken in double, so large components stay finite before the square root.
     */
    public float length(){
        float x = this.dx;
        float y = this.dy;
        float z = this.dz;
        return (float) Math.sqrt((double) x*x + (double) y*y + (double) z*z);
    }

    /**
     * Skips the square root; (1,2,2) gives 9. The sum is formed in double and narrowed to float
     * only at the end.
     */
    public float lengthSquared(){
        float x = this.dx;
        float y = this.dy;
        float z = this.dz;
        return (float)((double) x*x + (double) y*y + (double) z*z);
    }

    public String toString(){
        return "dx = " + dx + ", y =  " + dy + ", z = " + dz;
    }

    public Vector3fModel copy(){
        Vector3fModel v = new Vector3fModel(dx, dy, dz);
        return v;
    }

    public static Vector3fModel scaleVector(Vector3fModel v, double scale){
        return new Vector3fModel(v.dx * scale, v.dy * scale, v.dz * scale);
    }

    /**
     * Translates p by v into a new Point3f; p keeps its coordinates.
     */
    public static Point3f add(Point3f p, Vector3fModel v){
        return new Point3f(p.x + v.dx, p.y + v.dy, p.z + v.dz);
    }

    public static Vector3fModel add(Vector3fModel v1, Vector3fModel v2){
        return new Vector3fModel(v1.dx + v2.dx, v1.dy + v2.dy, v1.dz + v2.dz);
    }

    public static Vector3fModel sub(Vector3fModel v1, Vector3fModel v2){
        return new Vector3fModel(v1.dx - v2.dx, v1.dy - v2.dy, v1.dz - v2.dz);
    }

    /**
     * Difference p1 − p2, which is the vector from p2 to p1.
     */
    public static Vector3fModel sub(Point3f p1, Point3f p2){
        return new Vector3fModel(p1.x - p2.x, p1.y - p2.y, p1.z - p2.z);
    }

    public static Vector3fModel multiply(Vector3fModel v1, double factor) {
        return new Vector3fModel(v1.dx * factor, v1.dy * factor, v1.dz * factor);
    }

    public static Vector3fModel multiply(Vector3fModel v1, float factor) {
        return new Vector3fModel(v1.dx * factor, v1.dy * factor, v1.dz * factor);
    }

    public static float dotProduct(Vector3fModel vector1, Vector3fModel vector2) {
        return vector1.dx*vector2.dx+vector1.dy*vector2.dy+vector1.dz*vector2.dz;
    }

    /**
     * Angle at vertex in radians, widened from the float that angleBetweenVectors returns.
     */
    public static double angleBetween2Vectors(Point3f p1,Point3f vertex,Point3f p3) {
        Vector3fModel vector_1 = Vector3fModel.sub(p1,vertex);
        Vector3fModel vector_2 = Vector3fModel.sub(p3,vertex);
        return Vector3fModel.angleBetweenVectors(vector_1,vector_2);
    }

    /**
     * Follows the right-hand rule: (0,1,0)×(0,0,1) gives (1,0,0).
     */
    public static Vector3fModel crossProduct(Vector3fModel vector1, Vector3fModel vector2) {
        float n1 = vector1.dy*vector2.dz - vector1.dz*vector2.dy;
        float n2 = vector1.dz*vector2.dx - vector1.dx*vector2.dz;
        float n3 = vector1.dx*vector2.dy - vector1.dy*vector2.dx;
        return new Vector3fModel(n1,n2,n3);
    }

    public static float distance(Vector3fModel vector1, Vector3fModel vector2){
        float x = vector1.dx - vector2.dx;
        float y = vector1.dy - vector2.dy;
        float z = vector1.dz - vector2.dz;
        return (float) Math.sqrt(x*x + y*y + z*z);
    }

    public static double norm(Vector3fModel v){
        float x = v.dx;
        float y = v.dy;
        float z = v.dz;
        double length = Math.sqrt(x*x + y*y + z*z);
        return length;
    }

    /**
     * A zero vector gives 0/0.0 and so NaN components.
     */
    public static Vector3fModel unitVector(Vector3fModel vector) {
        double vector_norm = Vector3fModel.norm(vector);
        return new Vector3fModel(vector.dx/vector_norm,vector.dy/vector_norm,vector.dz/vector_norm);
    }

    /**
     * If acos gets a cosine pushed past ±1 by rounding, it returns NaN, and the unit vectors are
     * summed instead. A sum longer than 1 means the inputs point the same way and 0 is returned;
     * otherwise π is returned. A zero input makes the sum NaN, the comparison fails and π results.
     */
    public static float angleBetweenVectors(Vector3fModel vector1, Vector3fModel vector2) {
        double cos = Vector3fModel.dotProduct(vector1,vector2) / (Vector3fModel.norm(vector1)*Vector3fModel.norm(vector2));
        double degrees = Math.acos(cos);
        if (Double.isNaN(degrees)) {
            Vector3fModel v1 = unitVector(vector1);
            Vector3fModel v2 = unitVector(vector2);
            v1 = add(v1, v2);
            if(norm(v1) > 1) {
                return 0.0F;
            } else {
                return (float) Math.PI;
            }
        } else {
            return (float) degrees;
        }
    }

    /**
     * Dividing by a zero float component produces infinity or NaN, not an exception.
     */
    public static Vector3fModel divide(Vector3fModel vector1, Vector3fModel vector2) {
        Vector3fModel result = new Vector3fModel();
        result.dx = vector1.dx / vector2.dx;
        result.dy = vector1.dy / vector2.dy;
        result.dz = vector1.dz / vector2.dz;
        return result;
    }

    /**
     * Negates all three components together when dx < 0, so the result has dx ≥ 0; when dx is 0
     * the signs of dy and dz are kept.
     */
    public static void changeSignToPositive(Vector3fModel v) {
        if (v.dx < 0) {
            v.dx *= -1;
            v.dy *= -1;
            v.dz *= -1;
        }
    }

    /**
     * Subtracts v's projection onto the normal, computed as the unit normal times (v·n)/|n|. With
     * v (2,0,5) and n (0,0,1) the removed part is (0,0,5), leaving (2,0,0).
     */
    public static Vector3fModel projectVectorToPlane(Vector3fModel v, Vector3fModel planeNormal) {
        double dotProduct = v.dot(planeNormal);
        Vector3fModel unitPlaneNormal = unitVector(planeNormal);
        Vector3fModel vectorRight = multiply(unitPlaneNormal,dotProduct / norm(planeNormal));
        Vector3fModel vectorUp = sub(v,vectorRight);
        return vectorUp;
    }

    /**
     * Projects first, then sets the sign of the in-plane vector by its dx, then returns the angle
     * in radians between that vector and planeNormal.
     */
    public static float getVectorOrientation(Vector3fModel v, Vector3fModel planeNormal) {
        Vector3fModel vectorInPlane = projectVectorToPlane(v,planeNormal);
        changeSignToPositive(vectorInPlane);
        return angleBetweenVectors(vectorInPlane,planeNormal);
    }
}
