/*
 * Wraps one molecule and tracks which of its timesteps is current. loadMolecularSS ignores null
 * input and molecules without timesteps. Otherwise it takes the label from the Identification
 * property and selects the last timestep. The timestep getters return null or zero until a
 * molecule is loaded.
 */
package club.priridor.mocubed.molecule_data_viewer;

import club.priridor.mocubed.molecule_data_viewer.model.datacube.Datagrid;

import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.prop.Identification;
import com.prilenex.molecularss.timestep.Timestep;

import java.util.Vector;

public class QChemViewer {
    public MolecularSS mol;// pointer to molSS whose properties will be alter by gui
    public String label = "Untitled";
    public int currentConfiguration = 0;
    public boolean changed = false;
    public Datagrid datagrid;
    public boolean bondOrder = false;
    public boolean valency = false;
    public boolean flag = false;
    public String gaussianDir = "C:\\G09W";
    public boolean UNABLE_POPUP =false;
    public Vector<Object> selectionForRender = new Vector<>();

    public void setFunctionForSeparateView(){
        UNABLE_POPUP =true;
    }
    public void loadMolecularSS(MolecularSS molecularSS){
        if (molecularSS == null)
            return;
        // On a rejected input, the previously loaded molecule, label and index stay unchanged.
        if (molecularSS.vTimestep.size() < 1){
            System.out.println("time step is less than 1 so exiting application");
            return;
        }
        this.mol = molecularSS;
        Identification identification = (Identification)mol.getProperty(Identification.class);
        if (identification != null)
            this.label = identification.userLabel;
        // Zero-based, so a molecule with 5 timesteps starts at index 4, its final configuration.
        currentConfiguration = mol.vTimestep.size()-1;
    }

    //Getter method:
    public MolecularSS getMolecularSS() {
        return mol;
    }

    public Timestep getCurrentTimestep(){
        if (mol == null)
            return null;
        return mol.vTimestep.get(currentConfiguration);
    }
    public int getCurrentTimestepNumber(){
        return currentConfiguration;
    }
    public int getTimestepSize(){
        if (mol == null)
            return 0;
        return mol.vTimestep.size();
    }
    public Timestep getTimestep(int number) {
        if (mol == null)
            return null;
        // number is not range-checked here; it must lie between 0 and getTimestepSize() - 1.
        return mol.vTimestep.get(number);
    }

    // empty function
    public void removeSurface(){
    }
}
