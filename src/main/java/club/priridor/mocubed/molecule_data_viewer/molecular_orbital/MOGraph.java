/*
 * Base view for orbital diagrams; subclasses hold the generate-orbital flag and load their data in
 * setDataset.
 */
package club.priridor.mocubed.molecule_data_viewer.molecular_orbital;

import android.content.Context;
import android.view.View;

abstract public class MOGraph extends View {
    public MOGraph(Context context) {
        super(context);
    }

    abstract public void setGenerateMO(boolean isGenerate);

    abstract public boolean isGenerateMO ();

    abstract public void setDataset();
}
