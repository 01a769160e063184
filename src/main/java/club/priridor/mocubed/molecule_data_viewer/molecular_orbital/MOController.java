/*
 * Drives the orbital diagram: createMOSurface loads the last timestep's orbital table into a
 * shared MO_Config, builds the surface, and picks a restricted or unrestricted graph; the flag
 * methods forward to that graph and do nothing while none exists.
 */
package club.priridor.mocubed.molecule_data_viewer.molecular_orbital;

import android.content.Context;
import android.widget.Toast;

import club.priridor.mocubed.molecule_data_viewer.QChemViewer;
import club.priridor.mocubed.molecule_data_viewer.graphics.render.Render;

public class MOController {

    Context context;
    QChemViewer cnt;
    Render render;
    /**
     * Null until createMOSurface finds orbital data, and set back to null when a timestep has no
     * table of the chosen type.
     */
    private MOGraph mo_graph;
    private MO_Config mo_config;

    public MOController(Context context, QChemViewer cnt, Render render) {
        this.context = context;
        this.cnt = cnt;
        this.render = render;
        this.mo_config = new MO_Config(cnt, render);
    }

    /**
     * With no timesteps it returns early and leaves any earlier graph in place. A table with alpha
     * labels only gets a restricted graph; alpha and beta labels together get an unrestricted one.
     */
    public void createMOSurface (){
        // set data for mo surface
        if (cnt.getTimestepSize() > 0)
            mo_config.setMOConfig(cnt.getTimestepSize() - 1);
        else
            return;
        // no orbital table of the chosen type: no diagram
        if (mo_config.mot == null || mo_config.mot.alpha_mo_label == null) {
            mo_graph = null;
            Toast.makeText(context, "No molecular orbital data for this molecule.", Toast.LENGTH_LONG).show();
            return;
        }
        // create datagrid
        mo_config.createDatagrid();

        // create alpha/beta mo table
        if (mo_config.mot.alpha_mo_label != null && mo_config.mot.beta_mo_label == null)
            mo_graph = new RestrictedMOGraph(context, mo_config);
        else if (mo_config.mot.alpha_mo_label != null && mo_config.mot.beta_mo_label != null)
            mo_graph = new UnrestrictedMOGraph(context, mo_config);

        // load the graph data to ui
        mo_graph.setDataset();
    }

    public MOGraph getMOGraph () {
        if (mo_graph == null)
            return null;
        else
            return mo_graph;
    }

    public void setGenerateMOFlag (boolean flag) {
        if (mo_graph == null)
            return ;
        mo_graph.setGenerateMO(flag);
    }

    public boolean getGenerateMOFlag () {
        if (mo_graph == null)
            return false;
        return mo_graph.isGenerateMO();
    }

    /**
     * Only stored; it takes effect on the next createMOSurface, whose setMOConfig reads it.
     */
    public void setObTypeSelected (String type) {
        mo_config.setOrbitalTypeSelected(type);
    }


}
