/*
 * Groups the model's collections: a Vector of MoleculeMD, a Vector of Primitive and a
 * MoleculeMD-to-MoleculeMD map, each created empty by the constructor so they are non-null after
 * construction.
 */
package club.priridor.mocubed.molbuilder.model.internaldata;

import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.Primitive;

import java.util.HashMap;
import java.util.Vector;

public class Universe {
    public Vector<MoleculeMD> vMolecule;
    public Vector<Primitive> vMeasurer;
    /**
     * Key lookup depends on how MoleculeMD defines equals and hashCode.
     */
    public HashMap<MoleculeMD, MoleculeMD> hmMoleculeLocked;

    public Universe() {
        vMolecule = new Vector<>();
        vMeasurer = new Vector<>();
        hmMoleculeLocked = new HashMap<>();
    }
}
