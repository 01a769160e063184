/*
 * Holds the pixel color, depth and selection buffers of a software renderer, a second color and
 * depth pair for a transparent pass, and the ARGB Bitmap the frame is copied into. allocateBuffer
 * must run first, because the clear methods and allocateBufferT size their loops and arrays from
 * windowSize.
 */
package club.priridor.mocubed.molecule_data_viewer.graphics.utils;

import android.graphics.Bitmap;

public class Platform3D {
    public boolean blackBackground = true;

    Object[] selectedObject;
    int windowSize;
    int windowWidth, windowHeight;
    Bitmap buffImage;
    int[] pBuff;
    int[] zBuff;

    int[] pBuffT;
    int[] zBuffT;

    public void allocateBuffer(int width, int height) {
        this.windowWidth = width;
        this.windowHeight = height;
        // One entry per pixel in every buffer: a 4 by 3 window gives 12.
        windowSize = width * height;
        pBuff = new int[windowSize];
        zBuff = new int[windowSize];
        selectedObject = new Object[windowSize];

        buffImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public void clearBuffer() {
        for (int i = windowSize; --i >= 0; ) {
            // Each frame starts opaque black at the largest depth, so any pixel that is drawn
            // counts as nearer.
            pBuff[i] = 0xFF000000;
            zBuff[i] = Integer.MAX_VALUE;
            selectedObject[i] = null;
        }
    }

    public void allocateBufferT() {
        pBuffT = new int[windowSize];
        zBuffT = new int[windowSize];
    }

    public void clearBufferT() {
        for (int i = windowSize; --i >= 0; ) {
            pBuffT[i] = 0;
            zBuffT[i] = Integer.MAX_VALUE;
        }
    }
}
