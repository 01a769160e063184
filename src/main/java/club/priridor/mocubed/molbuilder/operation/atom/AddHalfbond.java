/*
 * Adds an open bond stub to an atom, pointed away from what is already attached to it. Each bond
 * and halfbond already on the atom becomes a Repulsor that holds a unit direction and a weight
 * class. perform picks a direction from these repulsors, appends a new HalfbondMD with that
 * direction and the given bond type to the atom's molecule, and then rebuilds that molecule's UID
 * list.
 */
package club.priridor.mocubed.molbuilder.operation.atom;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;

import java.util.Vector;

public class AddHalfbond {
    public AddHalfbond(MolBuilder molbuilder)
    {
        controller = null;
        controller = molbuilder;
    }

    /**
     * atommd must be known to uidList; each bond from getBondsAttachedToAtom is expected to have
     * atommd as one end, because otherwise atommd1 stays null.
     */
    public void perform(AtomMD atommd, int type)
    {
        MoleculeMD molecule = controller.uidList.getMolecule(atommd);
        Vector vector = new Vector();
        Vector vector1 = molecule.getBondsAttachedToAtom(atommd);
        for(int i = 0; i < vector1.size(); i++)
        {
            AtomMD atommd1 = null;
            if(((BondMD)vector1.get(i)).atom1 == atommd)
                atommd1 = ((BondMD)vector1.get(i)).atom2;
            else if(((BondMD)vector1.get(i)).atom2 == atommd)
                atommd1 = ((BondMD)vector1.get(i)).atom1;
            Point3f point3f = atommd.pt;
            Point3f point3f2 = atommd1.pt;
            // Direction runs from atommd to its neighbor, normalized so that only the angle
            // matters when the repulsion is scored.
            Vector3fModel vector3fModel = new Vector3fModel(point3f2.x - point3f.x, point3f2.y - point3f.y, point3f2.z - point3f.z);
            Vector3fModel unitVector3fModel = Vector3fModel.unitVector(vector3fModel);
            Repulsor repulsor = new Repulsor();
            // A hydrogen neighbor gets its own weight class, which pushes less than a heavier
            // neighbor in the search below.
            if(atommd1.atomicNumber == 1)
                repulsor.type = TYPE_BOND_HYDROGEN;
            else
                repulsor.type = TYPE_BOND_NON_HYDROGEN;
            repulsor.unitVector = unitVector3fModel;
            vector.add(repulsor);
        }

        // Stubs already on this atom repel as well, so repeated calls spread the new stubs apart.
        for(int j = 0; j < molecule.vHalfbond.size(); j++)
        {
            HalfbondMD halfbondmd = (HalfbondMD)molecule.vHalfbond.get(j);
            if(halfbondmd.atom == atommd)
            {
                Vector3fModel vector3fModel2 = halfbondmd.direction.copy();
                vector3fModel2 = Vector3fModel.unitVector(vector3fModel2);
                Repulsor repulsor2 = new Repulsor();
                repulsor2.type = TYPE_HALFBOND;
                repulsor2.unitVector = vector3fModel2;
                vector.add(repulsor2);
            }
        }

        Vector3fModel bondVector3fModel = null;
        // With nothing attached, the stub points along +x.
        if(vector.size() == 0)
        {
            Vector3fModel vector3fModel1 = new Vector3fModel();
            vector3fModel1.dx = 1.0F;
            vector3fModel1.dy = 0.0F;
            vector3fModel1.dz = 0.0F;
            bondVector3fModel = vector3fModel1;
        }
        // With one neighbor or stub, the new stub points exactly opposite it.
        if(vector.size() == 1)
        {
            Vector3fModel vector3fModel3 = ((Repulsor)vector.get(0)).unitVector;
            Vector3fModel vector3fModel4 = new Vector3fModel();
            vector3fModel4.dx = -vector3fModel3.dx;
            vector3fModel4.dy = -vector3fModel3.dy;
            vector3fModel4.dz = -vector3fModel3.dz;
            bondVector3fModel = vector3fModel4;
        }
        if(vector.size() > 1)
        {
            // search the direction with the lowest repulsion from the existing bonds and halfbonds
            float f = Float.MAX_VALUE;
            // Candidates are grid points in the cube from -2 to 2 at steps of 0.1, normalized onto
            // the unit sphere, about 41*40*41 of them; each one is scored against every repulsor.
            for(double d = -2D; d <= 2D; d += 0.10000000000000001D)
            {
                for(double d1 = -2D; d1 < 2D; d1 += 0.10000000000000001D)
                {
                    for(double d2 = -2D; d2 <= 2D; d2 += 0.10000000000000001D)
                    {
                        Vector3fModel vector3fModel5 = new Vector3fModel(d2, d1, d);
                        vector3fModel5 = Vector3fModel.unitVector(vector3fModel5);
                        Point3f point3f3 = new Point3f(vector3fModel5.dx, vector3fModel5.dy, vector3fModel5.dz);
                        float f1 = 0.0F;
                        for(int k = 0; k < vector.size(); k++)
                        {
                            Repulsor repulsor1 = (Repulsor)vector.get(k);
                            Point3f point3f1 = new Point3f(repulsor1.unitVector.dx, repulsor1.unitVector.dy, repulsor1.unitVector.dz);
                            double d3 = Point3f.distance(point3f3, point3f1);
                            // A candidate within 0.1 of an existing direction gets the maximum
                            // score, so it can never be chosen.
                            if(d3 < 0.10000000000000001D)
                            {
                                f1 = Float.MAX_VALUE;
                                break;
                            }
                            // The score sums weight/distance, with 1.3 for non-hydrogen bonds, 1.1
                            // for hydrogen bonds and 0.9 for stubs; two non-hydrogen bonds along
                            // +x and -x give +y a score of 2*1.3/1.414, about 1.84.
                            if(repulsor1.type == TYPE_BOND_NON_HYDROGEN)
                                f1 += 1.3D / d3;
                            else
                            if(repulsor1.type == TYPE_BOND_HYDROGEN)
                                f1 += 1.1000000000000001D / d3;
                            else
                                f1 += 0.9D / d3;
                        }
                        // Strict less-than keeps the first candidate found when scores are equal.
                        if(f1 < f)
                        {
                            f = f1;
                            bondVector3fModel = vector3fModel5;
                        }
                    }

                }

            }
        }
        // The stub belongs to atommd; the UID list is rebuilt so that the new halfbond is
        // included.
        HalfbondMD halfbondmd1 = new HalfbondMD();
        halfbondmd1.atom = atommd;
        molecule.vHalfbond.add(halfbondmd1);
        halfbondmd1.direction = bondVector3fModel;
        halfbondmd1.bondType = type;
        controller.uidList.makeUIDList(molecule);
    }

    public static int TYPE_BOND_HYDROGEN = 1;
    public static int TYPE_BOND_NON_HYDROGEN = 2;
    public static int TYPE_HALFBOND = 3;
    MolBuilder controller;

    /**
     * One existing direction around the atom, with its type selecting the repulsion weight.
     */
    class Repulsor
    {

        int type;
        Vector3fModel unitVector;

        Repulsor()
        {
        }
    }

}
