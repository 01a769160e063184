/*
 * Renders a frame into a Canvas. It records the view size, then beginRendering reallocates buffers
 * when that size changes, hands the arrays to gdata, sets the rotation and clears them. render
 * finalizes the transform and has Render draw into those arrays, endRendering merges the
 * transparent pass, and the color buffer is copied into Platform3D's Bitmap and drawn. pBuff and
 * zBuff are the same arrays Platform3D and gdata hold, and a null pBuff means the next frame must
 * allocate them.
 */
package club.priridor.mocubed.molecule_data_viewer.graphics.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import club.priridor.mocubed.molbuilder.JGraphics.GData;
import club.priridor.mocubed.molbuilder.JGraphics.Graphics3D;
import club.priridor.mocubed.molbuilder.JUtil.Dimension;
import club.priridor.mocubed.molbuilder.JUtil.Point3fModel;
import club.priridor.mocubed.molbuilder.JUtil.Point3i;
import club.priridor.mocubed.molecule_data_viewer.QChemViewer;
import club.priridor.mocubed.molecule_data_viewer.graphics.render.Render;
import club.priridor.mocubed.molecule_data_viewer.graphics.render.TransformManager;
import club.priridor.mocubed.molecule_data_viewer.model.surface.Surface;

import java.util.Vector;

public class Viewer {
    public Vector<Object> hmSelectedObject = new Vector<>();

    public GData gdata;

    public QChemViewer qChemViewer = new QChemViewer();
    public Platform3D platform3D = new Platform3D();
    public Render renderManager;
    public Viewer(Context context) {
        gdata = new Graphics3D();
        renderManager = new Render(context, gdata, this);
    }

    /**
     * These alias Platform3D's arrays, and a null pBuff is the signal for beginRendering to
     * allocate new ones.
     */
    int[] pBuff, zBuff;
    int sizeBuff;
    int widthBuff, heightBuff;
    Dimension sizeView = new Dimension();
    TransformManager transformManager = new TransformManager(this);

    public void setSurface
            (Surface surface) {
        renderManager.setSurface(surface);
        gdata.setSurface(surface);
    }
    /**
     * Entry point for each frame: only sizeView changes here, and the buffers follow it in
     * beginRendering.
     */
    public void renderScreenImage(Canvas canvas, int width, int height) {
        sizeView.setSize(width, height);
        getScreenImageBuffer(canvas);
    }
    private Object getScreenImageBuffer(Canvas canvas) {
        Object image = getImage(true);
        if (image != null) {
            renderBuffer(canvas, image);
        }
        return image;
    }
    private Object getImage(boolean isScreenImage) {
        beginRendering();
        Bitmap buffImage = platform3D.buffImage;
        render();
        endRendering();
        int[] pb = pBuff;
        int w = widthBuff;
        int h = heightBuff;
        // Copies the whole w by h frame with row stride w, which fits because pBuff was allocated
        // from the same widthBuff and heightBuff.
        buffImage.setPixels(pb, 0, w, 0, 0, w, h);
        return buffImage;

    }
    private void beginRendering() {
        // Any change in either dimension drops the buffers, even when the pixel count stays the
        // same, as in 800x600 to 600x800.
        if (widthBuff != sizeView.width
                || heightBuff != sizeView.height) {
            this.widthBuff = sizeView.width;
            this.heightBuff = sizeView.height;
            releaseBuff();
        }
        boolean antiAlias = false;
        if (pBuff == null) {
            platform3D.allocateBuffer(widthBuff, heightBuff);
            pBuff = platform3D.pBuff;
            zBuff = platform3D.zBuff;
            gdata.pbuf = pBuff;
            gdata.zbuf = zBuff;
            // Transparent buffers are only allocated when Render.transparent is set, so otherwise
            // gdata gets whatever Platform3D holds, which is null until allocateBufferT has run.
            if (Render.transparent) {
                platform3D.allocateBufferT();
            }
            gdata.pbufT = platform3D.pBuffT;
            gdata.zbufT = platform3D.zBuffT;
            sizeBuff = platform3D.windowSize;
            gdata.selectedObject = platform3D.selectedObject;
            gdata.setParameters(widthBuff, heightBuff, antiAlias, sizeBuff);

            transformManager.setScreenPixelCount(widthBuff, heightBuff);
        }
        GData g3d = gdata;

        // The rotation matrix is set on every frame, before the buffers are cleared and anything
        // is drawn.
        g3d.setRotationMatrix(transformManager
                .getStereoRotationMatrix(true));
        platform3D.clearBuffer();

        // In transparent mode, new transparent arrays are allocated and handed to gdata on every
        // frame, and only then cleared.
        if (Render.transparent) {
            allocateTBuffer();
            gdata.pbufT = platform3D.pBuffT;
            gdata.zbufT = platform3D.zBuffT;
            platform3D.clearBufferT();
        }
    }

    private void endRendering() {
        // Runs after render() has filled both passes and walks sizeBuff entries, the pixel count
        // stored when the buffers were allocated.
        if (gdata.pbufT != null && Render.transparent) {
            for (int i = 0; i < this.sizeBuff; i++) {
                Log.d("AASS", "endRendering");
                Graphics3D.mergeBufferPixel(gdata.pbuf, gdata.pbufT[i], i, 0);
            }
        }
    }

    public void allocateTBuffer() {
        platform3D.allocateBufferT();
    }

    /**
     * Drops only the references; the allocation happens in the next beginRendering, once it sees
     * pBuff is null.
     */
    private void releaseBuff() {
        pBuff = null;
        zBuff = null;
    }
    private void renderBuffer(Canvas canvas, Object buffer) {
        canvas.drawBitmap((Bitmap) buffer, 0, 0, null);
    }
    public Point3i transformPt(Point3fModel pointAngstroms) {
        return transformManager.transformPoint(pointAngstroms);
    }
    public short scaleToScreen(int z, int mar) {
        return transformManager.scaleToScreen(z, mar);
    }
    /**
     * The transform is finalized before rendMolecule, so drawing uses the latest rotation,
     * translation and zoom.
     */
    public void render() {
        finalizeTransformParameters();
        renderManager.rendMolecule();
    }
    public void finalizeTransformParameters() {
        transformManager.finalizeTransformParameters();
    }
    public Render getRender() {
        return this.renderManager;
    }
    public int getScreenBuffWidth() {
        return sizeView.width;
    }
    public int getScreenBuffHeight() {
        return heightBuff;
    }
    public void rotateXYBy(float diffX, float diffY) {
        transformManager.rotateXYBy(diffX, diffY, null);
    }
    public void translateXYBy(int diffX, int diffY) {
        transformManager.translateXYBy(diffX, diffY);
    }
    public void zoomByFactor(float factor, int x, int y) {
        transformManager.zoomByFactor(factor, x, y);
    }
    /**
     * Unlike zoomByFactor, this finalizes the transform at once instead of waiting for the next
     * render().
     */
    public void adjustZoomFactor(float factor, int pointX, int pointY) {
        this.transformManager.zoomByFactor(factor, pointX, pointY);
        this.transformManager.finalizeTransformParameters();
    }
    public void resetFactor() {
        this.renderManager.isFirst = true;
        this.transformManager.resetZoomFactor();
    }
    public int getScreenWidth() {
        return this.widthBuff;
    }
    public int getScreenHeight() {
        return this.heightBuff;
    }
    /**
     * The next beginRendering compares these values with sizeView, and if they differ it sets them
     * back from sizeView and releases the buffers.
     */
    public void setScreenSize(int w, int h) {
        widthBuff = w;
        heightBuff = h;
    }
}
