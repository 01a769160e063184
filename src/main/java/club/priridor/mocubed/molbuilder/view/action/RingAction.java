/*
 * Loads a ring template by name from the asset files, converts it into the builder's internal
 * molecule form and appends the result to the current universe's molecules. Nothing here redraws
 * the display or saves state.
 */
package club.priridor.mocubed.molbuilder.view.action;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.operation.converter.MolecularSS2Internal;
import club.priridor.mocubed.molecule_data_viewer.fileUtil.FileUtil;

import com.prilenex.molecularss.MolecularSS;

public class RingAction {
    MolBuilder cnt;

    public RingAction(MolBuilder cnt){
        this.cnt = cnt;
    }

    public void perform(String ringName){
        MolecularSS molecularSS =
                new FileUtil(cnt).getAssetFile(ringName);

        //convert MolecularSS to Internal Data Structure
        MolecularSS2Internal molecularss2Internal =
                new MolecularSS2Internal(cnt);
        // The converter gets the parsed asset and 0 as its second argument; the returned molecule
        // is what gets added below.
        MoleculeMD molNew = molecularss2Internal.perform (molecularSS, 0);
        cnt.getCurrentUniverse().vMolecule.addElement(molNew);
    }
}
