/*
 * Turns a single drag step into either a rotation of the viewer or a real-world shift. Mouse must
 * set deltaX and deltaY against dragged before each call to solveDragMoused, which then stores the
 * new position.
 */
package club.priridor.mocubed.molbuilder.mouse;

import club.priridor.mocubed.molbuilder.JBuffer.Display;
import club.priridor.mocubed.molbuilder.JUtil.Point3i;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;

public class MouseActionManager
{
    public MouseActionManager(Display display0)
    {
        current = new MouseState();
        dragged = new MouseState();
        display = display0;
    }

    public void solvePressMoused(int i, int j, long l)
    {
        dragged.set(l, i, j);
    }

    /**
     * k is the screen depth used to map both points to the real world; with b true the result is
     * the x/y gap between the current point and the point one delta back, with z set to 0; with b
     * false it returns null.
     */
    public Point3f solveDragMoused(int i, int j, int k, long l ,boolean b)
    {
        dragged.set(l, i, j);
        Point3f point3f;
        if(!b)
        {
            float f = getDegrees(deltaX, 0);
            float f1 = getDegrees(deltaY, 1);
            display.viewer.rotateXYBy(f, f1);     /* 计算旋转后的旋转矩阵以及和旋转分量 */
            point3f = null;
        }else
        {
            Point3f point3f1 = display.viewer.transformToRealWorld(new Point3i(i, j, k));
            Point3f point3f2 = display.viewer.transformToRealWorld(new Point3i(i - deltaX, j - deltaY, k));
            point3f = new Point3f(point3f1.x - point3f2.x, point3f1.y - point3f2.y, 0.0F);
        }
        return point3f;
    }

    /**
     * j=0 uses the width and any other value uses the height, capped at 500 pixels; 50 pixels on
     * an 800-wide buffer gives 50/500*180 = 18 degrees.
     */
    protected float getDegrees(int i, int j)
    {
        int k;
        if (j == 0)
            k = display.viewer.getScreenBuffWidth();
        else
            k = display.viewer.getScreenBuffHeight();
        if (k > 500)
            k = 500;
        float f =(float) i / (float)k * 180F;
        return f;
    }

    public int deltaX;
    public int deltaY;
    MouseState current;
    MouseState dragged;
    private Display display;
}
