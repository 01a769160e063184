/*
 * Renders a molecule scene in software to an Android Canvas and passes view changes on to
 * TransformManager. Each frame, renderScreenImage records the view size; beginRendering
 * reallocates the pixel and depth buffers only when that size changes, attaches them to the GData
 * shared with Render, and clears them; render then finalizes the transform and draws. The pixels
 * are copied into the Platform3D bitmap, and that bitmap is drawn at the canvas origin. Rotation,
 * zoom, translation and point conversion are passed straight to TransformManager, and picking
 * reads per-pixel arrays at offset y * width + x.
 */
package club.priridor.mocubed.molbuilder.JBuffer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import club.priridor.mocubed.molbuilder.JGraphics.GData;
import club.priridor.mocubed.molbuilder.JGraphics.Graphics3D;
import club.priridor.mocubed.molbuilder.JRender.Render;
import club.priridor.mocubed.molbuilder.JRender.TransformManager;
import club.priridor.mocubed.molbuilder.JUtil.Dimension;
import club.priridor.mocubed.molbuilder.JUtil.Matrix3f;
import club.priridor.mocubed.molbuilder.JUtil.Matrix4f;
import club.priridor.mocubed.molbuilder.JUtil.Point3fModel;
import club.priridor.mocubed.molbuilder.JUtil.Point3i;
import club.priridor.mocubed.molbuilder.JUtil.Vector3f;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.Primitive;

public class Viewer {

    TransformManager transformManager;
    Platform3D platform3D;

    /**
     * Built with the same gdata instance, so Render draws into whatever buffers beginRendering
     * attaches to gdata.
     */
    Render renderManager;
    GData gdata;
    public MolBuilder cnt;

    /**
     * widthBuff and heightBuff keep the size the buffers were last allocated for, and sizeBuff is
     * the Platform3D window size that bounds every per-pixel lookup.
     */
    int widthBuff, heightBuff, sizeBuff;
    Dimension sizeView;

    public Viewer(Context context, MolBuilder context1) {
        this.cnt = context1;
        platform3D = new Platform3D();

        gdata = new Graphics3D();
        sizeView = new Dimension();
        transformManager = new TransformManager(this);
        renderManager = new Render(context, gdata, this, context1);
    }

    public void renderScreenImage(Canvas screen, int width, int height) {
        // The size must be stored before the buffers are fetched, because beginRendering compares
        // it with the allocated size to decide whether to reallocate.
        sizeView.setSize(width, height);
        this.getScreenImageBuffer(screen);
    }

    private Object getScreenImageBuffer(Canvas screen) {
        Object bimage = getImage(true);
        if (bimage != null)
            renderBuffer(screen, bimage);
        return bimage;
    }

    private Object getImage(boolean isWindow) {
        beginRendering();
        Bitmap bbi = platform3D.buffImage;
        // Runs after beginRendering, so drawing lands in buffers that are attached, correctly
        // sized and cleared.
        this.render();
        // Copies the ARGB pixels row by row into the bitmap, using widthBuff as the row stride and
        // a region of widthBuff by heightBuff.
        bbi.setPixels(pBuff, 0, widthBuff, 0, 0, widthBuff, heightBuff);
        return bbi;
    }

    int[] pBuff;
    int[] zBuff;

    private void beginRendering() {

        // A size change drops the old buffers so the block below allocates new ones; for example,
        // a view going from 1080x1920 to 1920x1080 forces a new allocation.
        if (widthBuff != sizeView.width || heightBuff != sizeView.height) {
            widthBuff = sizeView.width;
            heightBuff = sizeView.height;
            releaseBuff();
        }

        // Also true on the very first frame, when pBuff has not yet been set.
        if (pBuff == null) {
            platform3D.allocateBuffer(widthBuff, heightBuff);
            pBuff = platform3D.pBuff;
            zBuff = platform3D.zBuff;
            ((GData) gdata).pbuf = pBuff;
            ((GData) gdata).zbuf = zBuff;
            // Read only after allocateBuffer, because the window size comes from that allocation.
            sizeBuff = platform3D.windowSize;
            ((GData) gdata).selectedObject = platform3D.selectedObject;
            ((GData) gdata).setParameters(widthBuff, heightBuff, false, sizeBuff);
            // Keeps the screen projection in step with the new buffer dimensions.
            transformManager.setScreenPixelCount(widthBuff, heightBuff);
        }
        // Runs every frame, even when the buffers are reused, so nothing from the previous frame
        // is left behind.
        platform3D.clearBuffer();
    }

    private void releaseBuff() {
        pBuff = null;
        zBuff = null;
    }

    private void renderBuffer(Canvas g, Object bimage) {
        g.drawBitmap((Bitmap) bimage, 0, 0, null);
    }

    public Point3i transformPt(Point3fModel pt) {
        return transformManager.transformPoint(pt);
    }

    public void transformModel(Point3fModel pt) {
        transformManager.transformPointModel(pt);
    }

    public Point3i transformPtScreen(Point3i pt) {
        return transformManager.transformByPointScreen(pt);
    }

    public void transformVector(Vector3f pt) {
        transformManager.transformVector(pt);
    }

    public short scaleToScreen(int Z, int realDistance) {
        return transformManager.scaleToScreen(Z, realDistance);
    }

    public void render() {
        // The transform is finalized before drawing so that rotations, zooms and translations made
        // since the last frame show up in this one.
        this.finalizeTransformParameters();
        renderManager.draw();
    }

    public void endRender() {
        // Goes through each pixel slot, looking up the object drawn there.
        for (int i = 0; i < sizeBuff; i++) {
            MoleculeMD mol = cnt.uidList.getMolecule((Primitive) ((GData) gdata).selectedObject[i]);
            // A pixel whose object maps to no molecule in uidList is skipped.
            if (mol == null) {
                continue;
            }
            // Only pixels belonging to a molecule held in the current universe's locked map are
            // passed to mergeBufferPixel.
            if (cnt.getCurrentUniverse().hmMoleculeLocked.containsValue(mol)) {
                Graphics3D.mergeBufferPixel(((GData) gdata).pbuf, -1, i, 0);
            }
        }
    }

    public void finalizeTransformParameters() {
        transformManager.finalizeTransformParameters();
    }

    public void resetForScreen() {
    }

    public Render getRender() {
        return renderManager;
    }

    public int getScreenBuffWidth() {
        return widthBuff;
    }

    public int getScreenBuffHeight() {
        return heightBuff;
    }

    public void rotateXYBy(float i, float v) {
        transformManager.rotateXYBy(i, v, null);
    }

    public void zoomByFactor(float factor, int x, int y) {
        transformManager.zoomByFactor(factor, x, y);
    }

    public AtomMD getSelectedAtom(int x, int y) {
        int width = ((GData) gdata).width;
        return null;
    }

    public BondMD getSelectedBond(int x, int y) {
        int width = ((GData) gdata).width;
        return null;
    }

    public HalfbondMD getSelectedHb(int x, int y) {
        int width = ((GData) gdata).width;
        return null;
    }

    public Object getSelectedObject(int x, int y) {
        // Example: with a width of 100, the point (5, 2) maps to offset 205, and it is used only
        // if it falls between 0 and sizeBuff - 1.
        int offset = y * ((GData) gdata).width + x;
        if (offset < sizeBuff && offset >= 0) {
            return ((GData) gdata).selectedObject[offset];
        }
        return null;
    }

    public int getDepthValueAt(int x, int y) {
        int offset = y * ((GData) gdata).width + x;
        if (offset < sizeBuff && offset >= 0) {
            return zBuff[offset];
        }
        // Integer.MIN_VALUE is returned to mean the point lies outside the depth buffer.
        return Integer.MIN_VALUE;
    }

    public void setTranslation(Point3fModel trans) {
        transformManager.setTranslation(trans);
    }

    public void setMatrixRotate(Matrix3f m3) {
        transformManager.setMatrixRotate(m3);
    }

    public Matrix3f getMatrixRotate() {
        return transformManager.getMatrixRotateForMol();
    }

    public Point3fModel getTranslation() {
        return transformManager.getTranslation();
    }

    public void resetFactor() {
        finalizeTransformParameters();
    }

    public void setCenterForAllMolecule() {
        // Only the rotation is reset here; the translation and the full transform matrix are left
        // as they are.
        transformManager.matrixRotate.setIdentity();
    }

    public Point3f transformToRealWorld(Point3i pt) {
        return transformManager.transformToRealWorld(pt);
    }

    public void resetRotateAndTransformToIdentity() {
        transformManager.matrixRotate.setIdentity();
        transformManager.matrixTransform.setIdentity();
    }

    public Matrix4f getMatrixTransform() {
        return transformManager.matrixTransform;
    }

    public void setMatrixTransform(Matrix4f m4) {
        // Writes into the matrix object TransformManager already holds through setM, instead of
        // replacing its reference.
        transformManager.matrixTransform.setM(m4);
    }

    public Point3fModel getPointTranslate() {
        return transformManager.fixedTranslation;
    }

    public void setPointTranslate(Point3fModel fixedTranslation) {
        this.transformManager.fixedTranslation.setT(fixedTranslation);
        // The fractions divide by the buffer size from the last frame, so they depend on widthBuff
        // and heightBuff having been set by an earlier render.
        transformManager.xTranslationFraction = ((transformManager.fixedTranslation.x) / widthBuff);
        transformManager.yTranslationFraction = ((transformManager.fixedTranslation.y) / heightBuff);
    }

    public void resetFactor1() {
        // Recomputes the transform matrix directly, without the full finalize step that render
        // performs.
        transformManager.calcTransformMatrix();
    }

    public void setScalePixelsPerAngstrom(float scale) {
        transformManager.scalePixelsPerAngstrom = scale;
    }

    public float getScalePixelsPerAngstrom() {
        return transformManager.scalePixelsPerAngstrom;
    }

    public void setRotateCenter(Point3fModel Point3f) {
        transformManager.setRotateCenter(Point3f);
    }

    public void adjustZoomFactor(float factor, int x, int y) {
        transformManager.zoomByFactor(factor, x, y);
        // Finalizes right after zooming so the new zoom takes effect at once; zoomByFactor alone
        // waits for the finalize call in the next render.
        finalizeTransformParameters();
    }

    public void setMoleculeCenter(Point3fModel point3fModel) {
        transformManager.setMoleculeCenter(point3fModel);
    }
}
