package club.priridor.mocubed.molbuilder.view.panel;

import club.priridor.mocubed.molbuilder.MolBuilder;

/**
 * Holds a valence label and the bond types it allows.
 */
public class ValenceButton {
	MolBuilder cnt;
	public String valence;
	/**
	 * The constructor fills indices 1..4 from btn1..btn4 and leaves index 0 false.
	 */
	public boolean[] bondTypes = { false, false, false, false, false };

	// constructor for valence button
	public ValenceButton(MolBuilder arg, String v1, boolean btn1,
			boolean btn2, boolean btn3, boolean btn4) {
		cnt = arg;
		valence = v1;
		bondTypes[1] = btn1;
		bondTypes[2] = btn2;
		bondTypes[3] = btn3;
		bondTypes[4] = btn4;
	}
	//5: always matches, -1: never matches
	//otherwise the flag stored in bondTypes decides
    public boolean isBondMatching(int bondType) {
        // Any other value outside 0..4 throws ArrayIndexOutOfBoundsException.
        if (bondType == 5) {
            return true;
        } else if (bondType == -1) {
            return false;
        }

        return bondTypes[bondType];
    }
}
