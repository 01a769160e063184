package club.priridor.mocubed.molbuilder.JBuffer;

import android.graphics.Bitmap;

/*
A buffered image & draw for the platform it's running on.
*/

public class Platform3D  {

    /*variables*/
    //for 2D background
    public boolean blackBackground = true;
    //for 3D render
    int [] pBuff, pBuffT;
    Object [] selectedObject;
    int [] zBuff, zBuffT;
    int windowSize, windowWidth, windowHeight;
    Bitmap buffImage;

    /*
    methods
    */
    public void allocateBuffer(int width, int height) {
        windowWidth = width;
        windowHeight = height;
        // Buffers hold twice width*height entries. For example, 100x50 gives 10000.
        int buff_len = windowWidth * windowHeight * 2;
        windowSize = buff_len;
        pBuff = new int[buff_len];
        zBuff = new int[buff_len];
        selectedObject = new Object[buff_len];
        //for phone
        buffImage = Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.ARGB_8888);
    } //allocateBuffer

    public void clearBuffer() {
        for(int i = 0; i < windowSize; i++) {
            selectedObject[i] = null;
            // Pixels are cleared to opaque black. Depth is set to the largest int, so any real
            // depth compares smaller.
            pBuff[i] = 0xff000000;//This is Black
            zBuff[i] = Integer.MAX_VALUE;
        }

    } //clearBuffer

    /**
     * Sized from windowSize, so allocateBuffer must run first. Before that, windowSize is 0.
     */
    public void allocateBufferT() {
        pBuffT = new int[windowSize];
        zBuffT = new int[windowSize];
    }//allocateBufferT

    public void clearBufferT() {
        for(int i=0; i < windowSize; i++) {
            // The T layer clears to 0 rather than to opaque black.
            pBuffT[i] = 0;
            zBuffT[i] = Integer.MAX_VALUE;
        }
    }//clearBufferT

} //class
