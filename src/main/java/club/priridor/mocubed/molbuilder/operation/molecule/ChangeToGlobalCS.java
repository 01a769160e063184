/*
 * Applies a Matrix16f to every atom position of a molecule in place, then rebuilds each halfbond
 * direction so it still points to its own endpoint after that endpoint is transformed too. The
 * atom loop must run first: it saves each atom's old position, and the halfbond loop needs that to
 * find the old endpoint.
 */
package club.priridor.mocubed.molbuilder.operation.molecule;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Matrix16f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;

import java.util.HashMap;

public class ChangeToGlobalCS
{
  MolBuilder cnt;

  public ChangeToGlobalCS(MolBuilder cnt)
  {
    this.cnt = cnt;
  }
  public void perform(MoleculeMD mol)
  {
    // Make a list of the old coordinates for all of the atoms.
    HashMap h = new HashMap();
    for(int i=0;i<mol.vAtom.size();i++)
    {
      AtomMD atom = (AtomMD)mol.vAtom.get(i);
      Point3f pt0 = atom.pt;
      // The copy keeps the old position, because pt0 is then overwritten in place and atom.pt
      // stays the same object.
      h.put(atom, pt0.copy());
      // Transform the atom coordinates.
      Matrix16f matrix = new Matrix16f();
      Point3f pt = matrix.multiply(pt0);
      pt0.x = pt.x;
      pt0.y = pt.y;
      pt0.z = pt.z;
    }
    for(int i=0;i<mol.vHalfbond.size();i++)
    {
      HalfbondMD halfbond = (HalfbondMD)mol.vHalfbond.get(i);
      Vector3fModel v = halfbond.direction;
      // Each halfbond's atom must be in vAtom, or this lookup gives null. Example: old atom
      // (1,0,0) and direction (0,1,0) give old endpoint (1,1,0); the new direction is transformed
      // (1,1,0) minus the atom's transformed position.
      Point3f pt00 = (Point3f)h.get(halfbond.atom);
      Point3f pt1 = new Point3f(pt00.x+v.dx,pt00.y+v.dy,pt00.z+v.dz);
      Matrix16f matrix = new Matrix16f();
      pt1 = matrix.multiply(pt1);
      Point3f pt2 = halfbond.atom.pt;
      v.dx = pt1.x-pt2.x;
      v.dy = pt1.y-pt2.y;
      v.dz = pt1.z-pt2.z;
    }
  }
}
