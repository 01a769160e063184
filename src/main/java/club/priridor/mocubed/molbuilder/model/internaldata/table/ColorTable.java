/*
 * Keeps several four-float colour arrays and picks the background colour from the backgroundColor
 * mode field, which starts as MODE_BK_WHITE.
 */
package club.priridor.mocubed.molbuilder.model.internaldata.table;

public class ColorTable {

    public static final int MODE_BK_BLACK = 0;
    public static final int MODE_BK_WHITE = 1;

    public int backgroundColor = MODE_BK_WHITE;

    float[] black =        { 0f, 0f, 0f, 1f };
    float[] green =        { 0.1f, 1f, 0.1f, 0.8f };
    float[] yellow =       { 1f, 1f, 0.18f, 1f };
    float[] white =        { 1f, 1f, 1f, 1f };
    float[] darkgrey =     { 0.4f, 0.4f, 0.4f, 0.4f };
    public float[] measureColor =  { 1f, 0.5f, 0f, 1f };
    private static float[] selectedColour = { 1, 0, 1, 1 };
    /**
     * Returns the stored array itself, so writing into the result changes the table's colour. A
     * mode other than 0 or 1 falls back to black.
     */
    public float[] getBackgroundColor() {
        switch (backgroundColor) {
            case MODE_BK_BLACK: return black;
            case MODE_BK_WHITE: return white;
        }

        return black;
    }
}
