package club.priridor.mocubed.molbuilder.submission.util;

/**
 * Contains properties of the atoms, such as maximum valence.
 * This class contains properties used by this program, but not directly
 * stored in the AtomProperty objects.
 */

public class AtomPropertiesCustom {

    /**
     * Returns the maximum valence of the atoms.
     *
     * @param z An atomic number
     * @return maximum valence of the atom.
     */
    public static int getMaxValence(int z) {
        // Any atomic number not listed, such as 2, 10 or 26, keeps this 0.
        int max_valence = 0;
        switch (z) {
            // H, Li, Na, F, Cl, Br, I
            case 1:
            case 3:
            case 11:
            case 9:
            case 17:
            case 35:
            case 53:
                max_valence = 1;
                break;

            // Be, Mg, O, S
            case 4:
            case 12:
            case 8:
            case 16:
                max_valence = 2;
                break;

            // B, Al, N
            case 5:
            case 13:
            case 7:
                max_valence = 3;
                break;
            // C, Si
            case 6:
            case 14:
                max_valence = 4;
                break;
        }

        return max_valence;
    }
}
