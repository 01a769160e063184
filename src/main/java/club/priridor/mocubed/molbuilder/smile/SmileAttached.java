/*
 * Serializable holder for one string in the field smile.
 */
package club.priridor.mocubed.molbuilder.smile;

import java.io.Serializable;

public class SmileAttached implements Serializable {

    private static final long serialVersionUID = 1L;
    public String smile;

}
