package club.priridor.mocubed.molbuilder.operation.molecule;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Matrix16f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;
import club.priridor.mocubed.molbuilder.operation.graph.GraphOperation;

import java.util.Vector;

/**
 * Turns the smaller side of a bond about the bond axis to the whole-degree angle with the least
 * summed repulsion. Bond types 2 and 4 instead line up the largest groups on each end.
 */
public class MinimizeRepulsion
{
  MolBuilder cnt;

  public MinimizeRepulsion(MolBuilder cnt)
  {
    this.cnt = cnt;
  }
  public void perform(MoleculeMD mol, BondMD bond)
  {
    // For bond types 2 and 4, make the largest groups planar instead of
    // searching for the rotation with the least repulsion.
    if (bond.bondType==2 ||
        bond.bondType==4)
    {
      makeLargestGroupsPlanar(mol, bond);
      return;
    }

    // We will apply a rotation matrix to all the atoms and halfbonds
    // on a particular side of the two atoms defining bond.
    // Make a list of atoms on both sides of this bond.
    boolean matrix[][] = GraphOperation.getIncidenceMatrix(mol);
    // Operate flags are cleared before each selection, so the two sides are not mixed by stale
    // marks.
    GraphOperation.deoperateAtomsAndBonds(mol);
    GraphOperation.depthFirstSelectOperate(mol, bond.atom1, bond, matrix);
    Vector atomsA = new Vector();
    for(int i=0;i<mol.vAtom.size();i++)
    {
      AtomMD atom = (AtomMD)mol.vAtom.get(i);
      if (atom.operate)
        atomsA.add(atom);
    }
    GraphOperation.deoperateAtomsAndBonds(mol);
    GraphOperation.depthFirstSelectOperate(mol, bond.atom2, bond, matrix);
    Vector atomsB = new Vector();
    for(int i=0;i<mol.vAtom.size();i++)
    {
      AtomMD atom = (AtomMD)mol.vAtom.get(i);
      if (atom.operate)
        atomsB.add(atom);
    }
    // Make atomsA refer to the larger group of atoms. We will rotate the smaller
    // group.
    if (atomsA.size()<=atomsB.size())
    {
      Vector temp = atomsA;
      atomsA = atomsB;
      atomsB = temp;
    }
    MoleculeMD brandNewMolA = new MoleculeMD();
    MoleculeMD brandNewMolB = new MoleculeMD();
    for(int i=0;i<atomsA.size();i++)
    {
      AtomMD atom = (AtomMD)atomsA.get(i);
      Point3f center = atom.pt;
      Point3f pt = new Point3f(center.x,center.y,center.z);
      // Each atom gets a fresh point, detaching it from any Point3f it shared before rotation.
      atom.pt = pt;
      brandNewMolA.vAtom.add(atom);
      // getRepulsors looks up halfbonds in these temporary molecules, so they must be copied in
      // here.
      brandNewMolA.vHalfbond.addAll(mol.getHalfbondsAttachedToAtom(atom));
    }
    for(int i=0;i<atomsB.size();i++)
    {
      AtomMD atom = (AtomMD)atomsB.get(i);
      Point3f center = atom.pt;
      Point3f pt = new Point3f(center.x,center.y,center.z);
      atom.pt = pt;
      brandNewMolB.vAtom.add(atom);
      brandNewMolB.vHalfbond.addAll(mol.getHalfbondsAttachedToAtom(atom));
    }

    // Repulsions are computed between the atom centers and halfbond
    // endpoints of the two groups.
    Repulsor repulsors0[] = getRepulsors(brandNewMolA);
    Repulsor repulsors1[] = getRepulsors(brandNewMolB);

    Point3f center = bond.atom1.pt;
    Vector3fModel axis = Vector3fModel.sub(center, bond.atom2.pt);
    // These objects are reused for all 360 angles; only pt and weight are overwritten each step.
    Repulsor repulsorsPrime[] = new Repulsor[repulsors1.length];
    for(int i=0;i<repulsorsPrime.length;i++)
    {
      repulsorsPrime[i] = new Repulsor(null,0);
    }
    // If every angle gives an infinite or NaN sum, no value is smaller and bestAngle stays 0.
    double repulsionValue = Double.MAX_VALUE;
    double bestAngle = 0;
    // Whole-degree steps 0 to 359; theta 0 is the current orientation.
    for(int theta=0;theta<360;theta++)
    {
      // Degrees to radians, e.g. 90 gives about 1.5708.
      Matrix16f matrix2 = Matrix16f.getRotationMatrixArbitrary(center, axis, (float)(Math.PI*theta/180.0));
      for(int i=0;i<repulsors1.length;i++)
      {
        repulsorsPrime[i].pt = matrix2.multiply(repulsors1[i].pt);
        repulsorsPrime[i].weight = repulsors1[i].weight;
      }
      double value = computeRepulsion(repulsors0,repulsorsPrime);
      // A strict comparison keeps the smallest angle among equal sums.
      if (value<repulsionValue)
      {
        bestAngle = theta;
        repulsionValue = value;
      }
    }
    Matrix16f matrix2 = Matrix16f.getRotationMatrixArbitrary(center, axis, (float)(bestAngle*Math.PI/180.0));
    // Apply this rotation matrix to all atoms and halfbonds on the smaller
    // side of this bond.
    for(int i=0;i<brandNewMolB.vAtom.size();i++)
    {
      AtomMD atom = (AtomMD)brandNewMolB.vAtom.get(i);
      Point3f pt = atom.pt;
      // The halfbond endpoints below use the old pt, so atom.pt is replaced only at the end of
      // this iteration.
      Point3f pt2 = matrix2.multiply(pt);
      // Rotate all of the halfbonds. This requires some care. Each halfbond
      // has a pointer to an atom and also a vector from the halfbond's atom
      // into the current halfbond of interest.
      Vector halfbonds = mol.getHalfbondsAttachedToAtom(atom);
      for(int j=0;j<halfbonds.size();j++)
      {
        HalfbondMD halfbond = (HalfbondMD)halfbonds.get(j);
        Point3f p0 = new Point3f();
        Vector3fModel v = halfbond.direction;
        p0.x = pt.x+v.dx;
        p0.y = pt.y+v.dy;
        p0.z = pt.z+v.dz;
        p0 = matrix2.multiply(p0);
        Vector3fModel v2 = new Vector3fModel();
        v2.dx = p0.x-pt2.x;
        v2.dy = p0.y-pt2.y;
        v2.dz = p0.z-pt2.z;
        halfbond.direction = v2;
      }
      atom.pt = pt2;
    }
  }
  // This routine quickly gets all of the atom centers and all of the
  // halfbonds' endpoints. These are then returned as a Repulsor object,
  // available for computing repulsions.
  private Repulsor[] getRepulsors(MoleculeMD mol)
  {
    // Each halfbond endpoint is its atom position plus direction, e.g. atom (0,0,0) with direction
    // (1,0,0) gives (1,0,0).
    Vector v = new Vector();
    for(int i=0;i<mol.vAtom.size();i++)
    {
      AtomMD atom = (AtomMD)mol.vAtom.get(i);
      Point3f pt = atom.pt;
      v.add(new Repulsor(pt,1));
      Vector halfbonds = mol.getHalfbondsAttachedToAtom(atom);
      for(int j=0;j<halfbonds.size();j++)
      {
        HalfbondMD halfbond = (HalfbondMD)halfbonds.get(j);
        Point3f pt2 = new Point3f();
        Vector3fModel v2 = halfbond.direction;
        pt2.x = pt.x+v2.dx;
        pt2.y = pt.y+v2.dy;
        pt2.z = pt.z+v2.dz;
        v.add(new Repulsor(pt2,0.1));
      }
    }
    Repulsor objects[] = new Repulsor[v.size()];
    v.copyInto(objects);
    return objects;
  }
  /**
   * Sums (w_i + w_j) / d^2 over every pair. Two atoms 2 apart add 2/4 = 0.5. A coincident pair
   * gives 1/0.0, which is Infinity.
   */
  private static double computeRepulsion(Repulsor repulsors0[],
                                         Repulsor repulsors1[])
  {
    double value = 0;
    for(int i=0;i<repulsors0.length;i++)
    {
      for(int j=0;j<repulsors1.length;j++)
      {
        double distance = Point3f.distance(repulsors0[i].pt, repulsors1[j].pt);
        double repulsion = 1/Math.pow(distance,2);
        repulsion*= (repulsors0[i].weight+repulsors1[j].weight);
        value = value+repulsion;
      }
    }
    return value;
  }

  class Repulsor
  {
    public Point3f pt;
    double weight;
    public Repulsor(Point3f pt, double weight)
    {
      this.pt = pt;
      this.weight = weight;
    }
  }

  // This is the code for making the constituent involved in the selected bond
  // become completely planar.
  private void makeLargestGroupsPlanar(MoleculeMD mol, BondMD bond)
  {
    // First, get the largest large constituents off each atom that is part of the bond.
    Vector bonds1 = mol.getBondsAttachedToAtom(bond.atom1);
    Vector bonds2 = mol.getBondsAttachedToAtom(bond.atom2);
    // The selected bond is excluded; an atom with only this bond and no halfbonds counts 0 and
    // leaves the molecule unchanged.
    int count1 = (bonds1.size()-1) + mol.getHalfbondsAttachedToAtom(bond.atom1).size();
    int count2 = (bonds2.size()-1) + mol.getHalfbondsAttachedToAtom(bond.atom2).size();
    if (count1==0 || count2==0)
      // If either atom1 or atom2 is a loner, then return.
      return;
    Vector3fModel v0 = getVectorCorrespondingToLargestConstituent(mol,
                                                                  bond.atom1,
                                                                  bond);
    Vector3fModel v1 = getVectorCorrespondingToLargestConstituent(mol,
                                                                  bond.atom2,
                                                                  bond);
    // Now figure out how to make these two vectors become coplanar with the
    // bond axis.
    Point3f pt0 = bond.atom1.pt;
    Point3f pt1 = bond.atom2.pt;
    Vector3fModel v = new Vector3fModel(pt1, pt0);
    Matrix16f matrix = Matrix16f.createMatrixForProjectionOntoPlane(v);
    Vector3fModel v0Prime = Matrix16f.multiply(matrix, v0);
    Vector3fModel v1Prime = Matrix16f.multiply(matrix, v1);
    // A projected length under 0.01 means the constituent lies along the bond axis and has no
    // usable angle around it.
    if (v0Prime.length()<0.01 ||
        v1Prime.length()<0.01)
      return;
    // Now, figure out the angle between v0Prime and v1Prime, and then
    // figure out the rotation matrix required to change the v0 side so
    // that v0Prime will be coplanar with v1Prime.
    double theta = Vector3fModel.angleBetweenVectors(v0Prime,v1Prime)+(float)Math.PI;
    Matrix16f matrixB = Matrix16f.getRotationMatrixArbitrary(pt0, v, (float)theta);

    // Now apply this matrix to all of the atoms and halfbonds on this
    // side of the molecule.
    boolean matrixGraph[][] = GraphOperation.getIncidenceMatrix(mol);
    GraphOperation.deoperateAtomsAndBonds(mol);
    // Only the side reached from atom1 is rotated; the atom2 side stays fixed.
    GraphOperation.depthFirstSelectOperate(mol, bond.atom1, bond, matrixGraph);
    for(int i=0;i<mol.vAtom.size();i++)
    {
      AtomMD atom = (AtomMD)mol.vAtom.get(i);
      if (!atom.operate)
        continue;
      Point3f pt = atom.pt;
      // Apply the operator matrix.
      Point3f pt2 = matrixB.multiply(pt);
      // Now apply it to all of the halfbonds involving this atom.
      Vector halfbonds = mol.getHalfbondsAttachedToAtom(atom);
      for(int j=0;j<halfbonds.size();j++)
      {
        HalfbondMD halfbond = (HalfbondMD)halfbonds.get(j);
        Point3f p0 = new Point3f();
        Vector3fModel v2 = halfbond.direction;
        p0.x = pt.x+v2.dx;
        p0.y = pt.y+v2.dy;
        p0.z = pt.z+v2.dz;
        p0 = matrixB.multiply(p0);
        Vector3fModel v3 = new Vector3fModel();
        v3.dx = p0.x-pt2.x;
        v3.dy = p0.y-pt2.y;
        v3.dz = p0.z-pt2.z;
        halfbond.direction = v3;
      }
      atom.pt = pt2;
    }
  }
  /**
   * Returns the vector from atom0 to the neighbour heading its largest branch, ignoring the given
   * bond. With no other bond, it uses the first halfbond's direction. The caller's count check
   * ensures that halfbond exists.
   */
  private Vector3fModel getVectorCorrespondingToLargestConstituent(MoleculeMD mol,
                                                                 AtomMD atom0,
                                                                 BondMD bond)
  {
    Vector bonds = mol.getBondsAttachedToAtom(atom0);
    boolean matrix[][] = GraphOperation.getIncidenceMatrix(mol);
    AtomMD largestAtom = null;
    // Starting at -1 lets the first branch win even when its count is 0.
    int largestCount = -1;
    for(int i=0;i<bonds.size();i++)
    {
      BondMD b = (BondMD)bonds.get(i);
      if (b==bond)
        continue;
      // The constituent we're interested in begins with atom1.
      AtomMD atom1 = MoleculeMD.getOtherAtom(b, atom0);
      // See how many atoms involved in this constituent.
      GraphOperation.deoperateAtomsAndBonds(mol);
      int count = GraphOperation.depthFirstCountOperation(mol, atom1, b, matrix, 0);
      // A strict comparison keeps the earlier bond when branches tie.
      if (count>largestCount)
      {
        largestCount = count;
        largestAtom = atom1;
      }
    }
    Vector3fModel v;
    if (largestAtom == null)
    {
      // Find a halfbond and use that to return a vector.
      Vector halfbonds = mol.getHalfbondsAttachedToAtom(atom0);
      v = ((HalfbondMD)halfbonds.get(0)).direction.copy();
    }
    else
    {
      Point3f pt0 = atom0.pt;
      Point3f pt1 = largestAtom.pt;
      v = Vector3fModel.sub(pt1,pt0);
    }
    return v;
  }
}
