/*
 * Holds one graph point: an x value, its value, and a vibration index.
 */
package club.priridor.mocubed.molecule_data_viewer.ir;

public class Pointf {
    public float x;
    public float fx;
    public int whichVibration;

    public Pointf(float _x, float _fx) {
        x = _x;
        fx = _fx;
    }
}
