/*
 * Shifts a molecule so that the midpoint of the box enclosing its atom centers and halfbond
 * endpoints lands on the origin. It first runs ChangeToGlobalCS, so positions and directions are
 * measured after that transform. It then gathers the box corners in pt0 and pt1 and finally moves
 * each atom.
 */
package club.priridor.mocubed.molbuilder.operation.molecule;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;

// This class translates the molecule so that the center of its bounding
// box (atoms and halfbond endpoints) sits at the origin.
public class RecenterMolecule
{
  MolBuilder controller;

  public RecenterMolecule(MolBuilder controller)
  {
    this.controller = controller;
  }
  public void perform(MoleculeMD mol)
  {
    new ChangeToGlobalCS(controller).perform(mol);
    Point3f pt0 = new Point3f(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
    Point3f pt1 = new Point3f(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
    for(int i=0;i<mol.vAtom.size();i++)
    {
      AtomMD atom = (AtomMD)mol.vAtom.get(i);
      Point3f pt = atom.pt;
      if (pt.x<pt0.x)
        pt0.x = pt.x;
      if (pt.y<pt0.y)
        pt0.y = pt.y;
      if (pt.z<pt0.z)
        pt0.z = pt.z;
      if (pt.x>pt1.x)
        pt1.x = pt.x;
      if (pt.y>pt1.y)
        pt1.y = pt.y;
      if (pt.z>pt1.z)
        pt1.z = pt.z;
    }
    // A halfbond endpoint is its atom's position plus its direction; the copy only gives a
    // separate point to hold that sum.
    for(int i=0;i<mol.vHalfbond.size();i++)
    {
      HalfbondMD halfbond = (HalfbondMD)mol.vHalfbond.get(i);
      Point3f pt = halfbond.atom.pt;
      Point3f pt2 = pt.copy();
      pt2.x = pt.x+halfbond.direction.dx;
      pt2.y = pt.y+halfbond.direction.dy;
      pt2.z = pt.z+halfbond.direction.dz;
      if (pt2.x<pt0.x)
        pt0.x = pt2.x;
      if (pt2.y<pt0.y)
        pt0.y = pt2.y;
      if (pt2.z<pt0.z)
        pt0.z = pt2.z;
      if (pt2.x>pt1.x)
        pt1.x = pt2.x;
      if (pt2.y>pt1.y)
        pt1.y = pt2.y;
      if (pt2.z>pt1.z)
        pt1.z = pt2.z;
    }
    // Translate the molecule so that the center of the box lies on the origin.
    Vector3fModel v = new Vector3fModel((pt0.x+pt1.x)/2,(pt0.y+pt1.y)/2,(pt0.z+pt1.z)/2);

    // Only atom points are moved, in place; halfbond directions are relative to their atom, so
    // their endpoints move with it. Example: atoms at x=2 and x=6 with an endpoint at x=8 give a
    // box from 2 to 8 and midpoint 5, so the atom at 2 moves to -3.
    for(int i=0;i<mol.vAtom.size();i++)
    {
      AtomMD atom = (AtomMD)mol.vAtom.get(i);
      Point3f pt = atom.pt;
      pt.x-= v.dx;
      pt.y-= v.dy;
      pt.z-= v.dz;
    }
  }
}
