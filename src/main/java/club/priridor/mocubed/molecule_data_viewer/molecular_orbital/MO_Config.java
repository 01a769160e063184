/*
 * Holds the orbital selection for one timestep and turns it into a surface: setMOConfig must run
 * first to set the timestep and table, createDatagrid then computes the grid into the viewer's
 * shared datagrid, and createSurface reads that grid back to build triangles handed to the
 * renderer.
 */
package club.priridor.mocubed.molecule_data_viewer.molecular_orbital;

import club.priridor.mocubed.molecule_data_viewer.QChemViewer;
import club.priridor.mocubed.molecule_data_viewer.graphics.render.Render;
import club.priridor.mocubed.molecule_data_viewer.model.datacube.DatagridToSurface;
import club.priridor.mocubed.molecule_data_viewer.model.surface.Surface;
import club.priridor.mocubed.molecule_data_viewer.model.surface.Triangle;

import com.prilenex.molecularss.timestep.Timestep;
import com.prilenex.molecularss.timestep.prop.electronicstructure.molecularorbital.MolecularOrbitalTable;

import java.util.Vector;

public class MO_Config {

    private QChemViewer cnt;
    private Render render;

    private Timestep curr_Timestep = null;
    public MolecularOrbitalTable mot = null;
    public boolean alpha = true;
    /**
     * Orbital index; -1 means none chosen, and createDatagrid does nothing until it is set.
     */
    public int mo = -1;
    /**
     * Contour level; createSurface uses it and its negative for the two lobes.
     */
    private double isovalue = 0.004;

    private boolean bHighQuality = true;

    /**
     * Last table seen per type; setMOConfig only overwrites these, so a type missing from a later
     * timestep keeps its earlier table.
     */
    MolecularOrbitalTable motDelocalized = null;
    MolecularOrbitalTable motLocalized = null;
    MolecularOrbitalTable motGaussian = null;

    public String orbitalType = "Delocalized";

    public MO_Config (QChemViewer cnt, Render render) {
        this.cnt = cnt;
        this.render = render;
    }

    public void setMOConfig(int timestepIndex) {
        this.curr_Timestep = cnt.getMolecularSS().vTimestep.get(timestepIndex);
        Vector motVec = this.curr_Timestep.getAllProperties(MolecularOrbitalTable.class);
        if (motVec.size() > 0){
            for (int i = 0; i < motVec.size(); i++){
                mot = (MolecularOrbitalTable) motVec.get(i);
                // mot doubles as the loop variable, so if orbitalType names none of the three
                // types it is left as the last table scanned.
                if (mot.mo_type.compareTo("Delocalized") == 0){
                    motDelocalized = mot;
                } else if (mot.mo_type.compareTo("Localized") == 0){
                    motLocalized = mot;
                } else if (mot.mo_type.compareTo("Gaussian") == 0){
                    motGaussian = mot;
                }
            }
        }
        if (orbitalType.compareTo("Delocalized") == 0){
            mot = motDelocalized;
        } else if (orbitalType.compareTo("Localized") == 0){
            mot = motLocalized;
        } else if (orbitalType.compareTo("Gaussian") == 0){
            mot = motGaussian;
        }
    }

    public void setOrbitalTypeSelected(String type){
        this.orbitalType = type;
    }

    public void createDatagrid(){
        if (mo < 0)
            return ;
        // create an instance of the slater type orbital computing class
        ComputeSlaterTypeOrbital csto = new ComputeSlaterTypeOrbital(cnt, curr_Timestep, mot);

        // calculate the interpolated MO grid
        cnt.datagrid = csto.calculateMO(alpha, mo, bHighQuality);
        // calculateMO may yield no grid; the viewer's surface is then left unchanged.
        if(cnt.datagrid == null)
            return;

        // convert grid to surface
        Surface surfacePos = createSurface(curr_Timestep, true, false);

        // set created surface
        render.viewer.setSurface(surfacePos);
    }

    public Surface createSurface(Timestep ts, boolean bTwoLobes, boolean bFixedSize)
    {
        if(cnt.datagrid == null)
            return null;

        // convert the datagrid to surface
        DatagridToSurface dts = new DatagridToSurface(cnt);
        // bFixedSize is passed through as the total-density switch.
        dts.isTotalDensity = bFixedSize;
        // Positive-isovalue surface; with bTwoLobes the negative-isovalue triangles are appended
        // into this same surface, which is what is returned.
        Surface retSurfacePos = dts.perform(cnt.datagrid, (float)isovalue);

        if(bTwoLobes)
        {
            Surface retSurfaceNeg = dts.perform(cnt.datagrid, -(float)isovalue);
            for(int i=0; i<retSurfaceNeg.vTriangle.size(); i++)
            {
                // Get the triangle
                Triangle triangle = retSurfaceNeg.vTriangle.elementAt(i);
                retSurfacePos.vTriangle.add(triangle);
            }
        }

        return retSurfacePos;
    }

}
