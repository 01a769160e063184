/*
 * Adds a given number of halfbonds through AddHalfbond, either to every atom in the current pick
 * list or to one given atom.
 */
package club.priridor.mocubed.molbuilder.operation.halfbond;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.Primitive;
import club.priridor.mocubed.molbuilder.operation.atom.AddHalfbond;

/**
 * Halfbond addition operations for molecular editing
 * 
 * Wrapper class that adds halfbonds to the picked atoms or to a given atom.
 */
public class HalfbondOperation {
    MolBuilder cnt;

    public HalfbondOperation(MolBuilder cnt) {
        this.cnt = cnt;
    }

    /**
     * Picks that are not atoms are skipped, and the pick list is emptied afterwards even when no
     * pick was an atom; the single-atom overload leaves the picks untouched.
     */
    public void addHalfbonds(int number) {
        AddHalfbond op = new AddHalfbond(cnt);
        for (int i = 0; i < cnt.pickedList.getPickedCount(); i++) {
            Primitive p = (Primitive) cnt.pickedList.getPicked(i);
            if (p instanceof AtomMD) {
                op.perform((AtomMD) p, number);
            }
        }
        cnt.pickedList.removeAllPicked();
    }

    public void addHalfbonds(int number, AtomMD at) {
        AddHalfbond op = new AddHalfbond(cnt);
        op.perform(at, number);
    }
}
