package club.priridor.mocubed.molbuilder.operation.molecule;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;

// This class takes two molecules and fuses them together by making a
// new bond between two atoms.
//
// The first molecule will keep its UID, and the second molecule will
// cease to exist.

public class FuseTwoMoleculesViaNewBond
{
  public MolBuilder cnt;
  public BondMD resultingNewBond;

  public FuseTwoMoleculesViaNewBond(MolBuilder cnt)
  {
    this.cnt = cnt;
  }
  public void perform(AtomMD atom1, AtomMD atom2, int bondType)
  {
    MoleculeMD mol1 = cnt.uidList.getMolecule(atom1);
    MoleculeMD mol2 = cnt.uidList.getMolecule(atom2);

    // We need to make both of the molecules agree about the global coordinate
    // system.
    ChangeToGlobalCS cs = new ChangeToGlobalCS(cnt);
    // Both molecules go to the same frame before merging, so mixing their coordinates in mol1
    // stays consistent.
    cs.perform(mol1);
    cs.perform(mol2);

    // Move all of the atoms.
    for(int i=mol2.vAtom.size()-1;i>-1;i--)
    {
      AtomMD atom = (AtomMD)mol2.vAtom.get(i);
      Point3f center = atom.pt;
      mol1.vAtom.add(atom);
      atom.pt = center;
      mol2.vAtom.remove(atom);
    }

    // Move all of the bonds.
    for(int i=mol2.vBond.size()-1;i>-1;i--)
    {
      BondMD bond = (BondMD)mol2.vBond.get(i);
      mol1.vBond.add(bond);
      mol2.vBond.remove(bond);
    }

    // Move all of the halfbonds.
    for(int i=mol2.vHalfbond.size()-1;i>-1;i--)
    {
      HalfbondMD halfbond = (HalfbondMD)mol2.vHalfbond.get(i);
      mol1.vHalfbond.add(halfbond);
      mol2.vHalfbond.remove(halfbond);
    }

    // Create the new bond.
    BondMD newBond = new BondMD();
    newBond.atom1 = atom1;
    newBond.atom2 = atom2;
    newBond.bondType = bondType;
    // The new bond is added only after all of mol2's atoms are in mol1, so both its atoms belong
    // to mol1.
    mol1.vBond.add(newBond);

    // Delete mol2 from UniverseMD. Note that it is now fused into mol1.
    cnt.uidList.makeUIDList(mol1);
    new RecenterMolecule(cnt).perform(mol1);
    // By this point mol2 holds no atoms, bonds or halfbonds.
    cnt.getCurrentUniverse().vMolecule.remove(mol2);
  }
}
