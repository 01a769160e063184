package club.priridor.mocubed.molecule_data_viewer.model.measures;

import com.prilenex.molecularss.Atom;

/**
 * Label to render
 */
public class Label {

    public static int TYPE_REMOVE = 0;
    public static int TYPE_ATOM = 1;
    public static int TYPE_NUMBER = 2;
    public static int TYPE_ATOM_NUMBER = 3;
    /**
     * New labels default to TYPE_ATOM; the type codes run from 0 to 3.
     */
    public int type = TYPE_ATOM;
    /**
     * atom
     */
    public Atom atom;//atom to draw the label
    /**
     * X,Y position
     */
    public float x,y;//position

    public Label() {
    }

}
