/*
 * Holds a mutable 3D point as three public float fields, filled from floats, from doubles narrowed
 * to float, from another Point3f or from a Point3fModel. copy and the copy constructor create a
 * separate instance, so later set or setT calls on one leave the other unchanged. Static helpers
 * return the Euclidean distance between two points, their midpoint as a new Point3f, and the
 * distance from the origin.
 */
package club.priridor.mocubed.molbuilder.model.internaldata.math;

import club.priridor.mocubed.molbuilder.JUtil.Point3fModel;

import java.io.Serializable;

public class Point3f implements Serializable {
    public float x, y, z;

    public Point3f(){}
    public Point3f(float x, float y, float z){
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point3f(double x, double y, double z){
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
    }

    public Point3f(Point3f p){
        this.x = p.x;
        this.y = p.y;
        this.z = p.z;
    }

    public Point3f copy(){
        Point3f p = new Point3f(this.x, this.y, this.z);
        return p;
    }

    /**
     * Differences and squares are taken in float; the points (0,0,0) and (3,4,0) give 5.
     */
    public static float distance(Point3f p1, Point3f p2){
        float x = p1.x - p2.x;
        float y = p1.y - p2.y;
        float z = p1.z - p2.z;
        return (float) Math.sqrt(x*x + y*y + z*z);
    }

    public static Point3f average(Point3f p1, Point3f p2){
        float x = (p1.x + p2.x) / 2;
        float y = (p1.y + p2.y) / 2;
        float z = (p1.z + p2.z) / 2;
        return new Point3f(x, y, z);
    }

    /**
     * Distance of p from the origin; squares are taken in float and only the square root is in
     * double.
     */
    public static double norm(Point3f p){
        float x = p.x;
        float y = p.y;
        float z = p.z;
        return Math.sqrt(x*x + y*y + z*z);
    }

    @Override
    public String toString(){
        // Gives x, y and z separated by tabs, with a trailing tab.
        return x + "\t" + y + "\t" + z + "\t";
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setT(Point3fModel p) {
        this.x = p.x;
        this.y = p.y;
        this.z = p.z;
    }

    public void setT(Point3f p) {
        this.x = p.x;
        this.y = p.y;
        this.z = p.z;
    }
}
