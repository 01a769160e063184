/*
 * Finds the axis-aligned bounding box of a molecule's atom centers and takes its midpoint. It then
 * measures the largest distance from that midpoint to an atom center plus that atom's radius from
 * AtomProperties. Atom coordinates are only read.
 */
package club.priridor.mocubed.molbuilder.operation.molecule;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.table.AtomProperties;

// This class computes the center of a molecule's bounding box and the
// largest distance from it to an atom's surface. The result is not used.

public class OptimizeMoleculesLocation
{
  MolBuilder cnt;

  public OptimizeMoleculesLocation(MolBuilder cnt)
  {
    this.cnt = cnt;
  }

  public void perform(MoleculeMD mol)
  {
    // The corners start at opposite float extremes so the first atom sets both of them; with no
    // atoms the midpoint becomes (0,0,0) and the distance stays 0.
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
    // Center of the bounding box.
    Vector3fModel v = new Vector3fModel((pt0.x+pt1.x)/2,(pt0.y+pt1.y)/2,(pt0.z+pt1.z)/2);

    float maxDistance = 0;
    for(int i=0;i<mol.vAtom.size();i++)
    {
      AtomMD atom = (AtomMD)mol.vAtom.get(i);
      Point3f pt = atom.pt;
      float xx = pt.x-v.dx;
      float yy = pt.y-v.dy;
      float zz = pt.z-v.dz;
      float d = (float)Math.sqrt(xx*xx+yy*yy+zz*zz);
      // Adding the radius reaches the far side of the atom: atoms at x=0 and x=4 give midpoint
      // x=2, so each lies 2 away plus its radius.
      d+= AtomProperties.getAtomicRadius(atom.atomicNumber);
      if (d>maxDistance)
        maxDistance = d;
    }
  }
}
