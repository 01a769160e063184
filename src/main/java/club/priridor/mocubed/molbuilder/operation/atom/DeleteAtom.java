/*
 * Deletes an atom from its molecule and leaves an open halfbond on each former neighbor, built
 * from the neighbor's and the deleted atom's positions. The bonds and halfbonds of the atom are
 * removed with it. The UID list is then rebuilt, all picks are cleared, and every Label, Ruler,
 * Protractor or Dihedral that refers to the atom is dropped. The edited molecule is then passed to
 * SeparateIntoMolecules, and the new neighbor stubs are returned.
 */
package club.priridor.mocubed.molbuilder.operation.atom;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.Primitive;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.measure.Dihedral;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.measure.Label;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.measure.Protractor;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.measure.Ruler;
import club.priridor.mocubed.molbuilder.operation.molecule.SeparateIntoMolecules;

import java.util.Vector;

public class DeleteAtom
{
    public DeleteAtom(MolBuilder molbuilder)
    {
        cnt = null;
        cnt = molbuilder;
    }

    public Vector<HalfbondMD> perform(AtomMD atommd)
    {
        MoleculeMD molecule = cnt.uidList.getMolecule(atommd); /* 得到被编辑的分子 */
        Vector<HalfbondMD> vBonds = new Vector<HalfbondMD>();
        Vector vector = molecule.getBondsAttachedToAtom(atommd); /* 获取和移除的原子Atom 相连的bonds */

        // Each bond becomes a stub on the atom at its other end, added both to the molecule and to
        // the returned list before the bond itself is removed.
        for(int bondIndex = 0; bondIndex < vector.size(); bondIndex++)
        {
            AtomMD otherAtom = MoleculeMD.getOtherAtom((BondMD)vector.get(bondIndex), atommd);
            HalfbondMD halfbondmd = new HalfbondMD();
            halfbondmd.atom = otherAtom;
            vBonds.add(halfbondmd);//被移除的Atom所毗邻的bonds和bonds所连接的atoms。
            halfbondmd.direction = new Vector3fModel(otherAtom.pt, atommd.pt);
            molecule.vBond.remove((BondMD)vector.get(bondIndex));

            molecule.vHalfbond.add(halfbondmd);//得到的halfbond是从哪两个atom产生的，那个atom是被移除的atom，那个是邻居atom
        }

        molecule.vAtom.remove(atommd);

        // Stubs that sat on the deleted atom itself are removed, since their owner is gone.
        Vector vector2 = molecule.getHalfbondsAttachedToAtom(atommd);
        for(int index = 0; index < vector2.size(); index++)
            molecule.vHalfbond.remove((HalfbondMD)vector2.get(index));

        cnt.uidList.makeUIDList(molecule);
        // Every pick is cleared, not only the deleted atom, and this happens after the UID list is
        // rebuilt.
        cnt.pickedList.removeAllPicked();
        int k = cnt.getCurrentUniverse().vMeasurer.size();
        // The loop runs backward, so removing a measurer shifts only entries that were already
        // checked and none is skipped.
        for(int l = k - 1; l > -1; l--)
        {
            Primitive primitive = (Primitive)cnt.getCurrentUniverse().vMeasurer.get(l);
            if(primitive instanceof Label)
            {
                Label label = (Label)primitive;
                if(label.atom == atommd)
                    cnt.getCurrentUniverse().vMeasurer.remove(label);
            } else
            if(primitive instanceof Ruler)
            {
                Ruler ruler = (Ruler)primitive;
                if(ruler.atom1 == atommd || ruler.atom2 == atommd)
                    cnt.getCurrentUniverse().vMeasurer.remove(ruler);
            } else
            if(primitive instanceof Protractor)
            {
                Protractor protractor = (Protractor)primitive;
                if(protractor.atom1 == atommd || protractor.atom2 == atommd || protractor.atom3 == atommd)
                    cnt.getCurrentUniverse().vMeasurer.remove(protractor);
            } else
            if(primitive instanceof Dihedral)
            {
                Dihedral dihedral = (Dihedral)primitive;
                if(dihedral.atom1 == atommd || dihedral.atom2 == atommd || dihedral.atom3 == atommd || dihedral.atom4 == atommd)
                    cnt.getCurrentUniverse().vMeasurer.remove(dihedral);
            }
        }

        (new SeparateIntoMolecules(cnt)).perform(molecule);
        // Returns the stubs now on the former neighbors, the same objects added to the molecule,
        // after SeparateIntoMolecules has seen the final bond set.
        return vBonds;
    }

    MolBuilder cnt;
}
