package club.priridor.mocubed.molecule_data_viewer.molecular_orbital;

import android.content.Context;

// Drawing the molecular orbital diagram of a closed-shell molecule: the alpha levels of UnrestrictedMOGraph only
public class RestrictedMOGraph extends UnrestrictedMOGraph
{
    public RestrictedMOGraph(Context context, MO_Config mo_conf) {
        super(context, mo_conf);
        // Set after super so that betaCount() returns 0, and setDataset and onDraw then skip every
        // beta array and the beta column.
        hasBeta = false;
    }
}
