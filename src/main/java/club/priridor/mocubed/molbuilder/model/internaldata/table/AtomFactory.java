/*
 * Builds a new molecule holding exactly one atom of a given atomic number and gives that atom
 * half-bonds laid out by a named geometry. makeMonoAtomicMolecule first picks a position at z =
 * MolBuilder.DEEPTRANSLATIONFACTOR. It steps along x while checkOverLap finds an atom of the
 * current universe within 0.2 on every axis. It then hands the molecule to attachHalfbonds, which
 * maps the geometry string to one private static builder. Each builder appends HalfbondMD objects
 * to vHalfbond, tied to the atom at vAtom index 0, each with a bond type of 1 to 4 and a
 * direction. The only shared state is the MolBuilder reference, read only by the overlap check.
 */
package club.priridor.mocubed.molbuilder.model.internaldata.table;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;

/**
 * Builds single-atom molecules whose half-bonds are laid out according to a named geometry.
 */
public class AtomFactory {
    /**
     * Source of the current universe, read only by checkOverLap to find atoms already placed; the
     * static half-bond builders never use it.
     */
    MolBuilder cnt;

    /**
     * Keeps the given MolBuilder for later overlap checks; nothing is read from it here, so the
     * universe it returns is looked up fresh on every check.
     */
    public AtomFactory(MolBuilder molBuilder) {
        this.cnt = molBuilder;
    }

    /**
     * Creates a molecule holding one atom together with the half-bonds of the given geometry.
     *
     * @param atomicNumber is the Atomic Chart number, e.g. 78 for platinum
     * @param geometry     is the string ID of the half-bond geometry
     * @param attached     selects the bond-order variant of mixed geometries; 0 is treated as 1, -1 adds no half-bonds
     * @return A monoAtomic Molecule
     */
    public MoleculeMD makeMonoAtomicMolecule(int atomicNumber, String geometry, int attached) {
        // The molecule is created here and this method does not put it into the current universe,
        // so the overlap scan below only sees atoms that were already there.
        MoleculeMD retVal = new MoleculeMD();
        AtomMD atom;

        atom = new AtomMD();
        atom.atomicNumber = atomicNumber;
        // The atom must be the first entry of vAtom, because every half-bond builder ties its
        // half-bonds to vAtom.get(0); its position is filled in just after.
        retVal.vAtom.add(atom);
        // The preferred spot is x = 0, y = 0 at the fixed depth; only when an existing atom
        // already sits inside the 0.2 box around it does the search along x start.
        if (!checkOverLap(0f, 0f, MolBuilder.DEEPTRANSLATIONFACTOR)) {
            atom.pt = new Point3f(0f, 0f, MolBuilder.DEEPTRANSLATIONFACTOR);
        } else {
            // step along x until a free position is found
            float i = 0.8f;
            // Each candidate is 0.8 further along +x with y and z unchanged. An atom blocks a
            // candidate only if its x lies within 0.2 of it, and that 0.4-wide window is narrower
            // than the 0.8 step. So each existing atom can block at most one candidate and the
            // loop ends after at most as many steps as there are atoms. Example: atoms at x = 0.1
            // and x = 0.75 block 0 and 0.8, so the atom lands at x = 1.6. Repeated float addition
            // can drift slightly, e.g. to about 2.4000001 on the third step.
            while (checkOverLap(i, 0f, MolBuilder.DEEPTRANSLATIONFACTOR)) {
                i += 0.8f;
            }
            // Only x differs from the preferred spot, so a displaced atom stays at y = 0 and at
            // the same depth.
            atom.pt = new Point3f(i, 0f, MolBuilder.DEEPTRANSLATIONFACTOR);
        }
        // Half-bonds are added after the position is set, and their directions are relative
        // vectors, so they stay unchanged wherever the atom ends up.
        attachHalfbonds(retVal, geometry, attached);
        return retVal;
    }

    /**
     * Reports whether any atom of any molecule in the current universe lies inside an axis-aligned
     * box reaching 0.2 each way from (x, y, z). All three axes must be strictly within 0.2: an
     * atom at (0.1, 0.3, z) does not overlap (0, 0, z) because its y differs by 0.3. The
     * comparison is a box, not a sphere, so a point 0.19 off on every axis still counts as
     * overlapping. An empty universe, or one whose molecules have no atoms, gives false.
     */
    boolean checkOverLap(float x, float y, float z) {
        int m;
        int a;
        MoleculeMD molecule;
        AtomMD atom;
        boolean hasOverlap = false;

        // getCurrentUniverse() is called again on every outer iteration and inside it, so the scan
        // reads whichever universe MolBuilder reports at each step.
        for (m = 0; m < cnt.getCurrentUniverse().vMolecule.size(); m++) {
            molecule = (cnt.getCurrentUniverse().vMolecule.get(m));
            for (a = 0; a < molecule.vAtom.size(); a++) {
                atom = molecule.vAtom.get(a);
                // Example: with an atom at (0.1, -0.05, D) and the query (0, 0, D), the
                // differences are 0.1, 0.05 and 0, all below 0.2, so the point overlaps.
                if ((Math.abs(atom.pt.x - x) < 0.2) && (Math.abs(atom.pt.y - y) < 0.2) && (Math.abs(atom.pt.z - z) < 0.2)) {
                    hasOverlap = true;
                    // The break leaves only the inner atom loop; the outer loop goes on through
                    // the remaining molecules, but hasOverlap stays true once set, so the result
                    // is the same.
                    break;
                }
            }
        }
        return hasOverlap;
    }

    /*
     * Dispatches on the geometry name; "attached" picks which half-bond of a mixed geometry
     * carries the higher bond order.
     */
    private static void attachHalfbonds(MoleculeMD theMolecule, String geometry, int attached) {
        if (attached == 0) {
            attached = 1;
        }
        // Returning here happens before the geometry string is looked at, so with -1 the molecule
        // keeps its single bare atom whatever geometry is passed. On every other path geometry
        // must be non-null, since compareTo is called on it.
        if (attached == -1) return;
        // compareTo(...) == 0 is an exact, case-sensitive match, so "Single" or "single " match
        // nothing. A name that matches no branch falls through every test and leaves the molecule
        // with no half-bonds, without any error.
        if (geometry.compareTo("single") == 0) {
            AtomFactory.single(theMolecule);
        } else if (geometry.compareTo("double") == 0) {
            AtomFactory.doubleBond(theMolecule);
        } else if (geometry.compareTo("triple") == 0) {
            AtomFactory.triple(theMolecule);
        } else if (geometry.compareTo("linear") == 0) {
            AtomFactory.linear(theMolecule);
        } else if (geometry.compareTo("double_double") == 0) {
            AtomFactory.doubleDouble(theMolecule);
        } else if (geometry.compareTo("single_double") == 0) {
            // Only the mixed geometries single_double, single_double_bent, single_triple,
            // trigonal_planar_aromatic and single_single_double receive attached. Each of them
            // acts only on particular values of it and adds nothing for any other value.
            AtomFactory.singleDouble(theMolecule, attached);
        } else if (geometry.compareTo("single_double_bent") == 0) {
            AtomFactory.singleDoubleBent(theMolecule, attached);
        } else if (geometry.compareTo("single_triple") == 0) {
            AtomFactory.singleTriple(theMolecule, attached);
        } else if (geometry.compareTo("trigonal_planar") == 0) {
            AtomFactory.trigonalPlanar(theMolecule);
        } else if (geometry.compareTo("trigonal_planar_aromatic") == 0) {
            AtomFactory.trigonalPlanarAromatic(theMolecule, attached);
        } else if (geometry.compareTo("single_single_double") == 0) {
            AtomFactory.singleSingleDouble(theMolecule, attached);
        } else if (geometry.compareTo("bent_trigonal_planar") == 0) {
            AtomFactory.bentTrigonalPlanar(theMolecule);
        } else if (geometry.compareTo("bent_aromatic") == 0) {
            AtomFactory.bentAromatic(theMolecule);
        } else if (geometry.compareTo("tetrahedral") == 0) {
            AtomFactory.tetrahedral(theMolecule);
        } else if (geometry.compareTo("bent_tetrahedral") == 0) {
            AtomFactory.bentTetrahedral(theMolecule);
        } else if (geometry.compareTo("trigonal_pyramidal") == 0) {
            AtomFactory.trigonalPyramidal(theMolecule);
        } else if (geometry.compareTo("distorted_tetrahedron_equatorial") == 0) {
            AtomFactory.distortedTetrahedronEquatorial(theMolecule);
        } else if (geometry.compareTo("distorted_tetrahedron_polar") == 0) {
            AtomFactory.distortedTetrahedronPolar(theMolecule);
        } else if (geometry.compareTo("trigonal_bipyramidal_equatorial") == 0) {
            AtomFactory.trigonalBipyramidalEquatorial(theMolecule);
        } else if (geometry.compareTo("trigonal_bipyramidal_polar") == 0) {
            AtomFactory.trigonalBipyramidalPolar(theMolecule);
        } else if (geometry.compareTo("t_shaped_equatorial") == 0) {
            AtomFactory.tShapedEquatorial(theMolecule);
        } else if (geometry.compareTo("t_shaped_polar") == 0) {
            AtomFactory.tShapedPolar(theMolecule);
        } else if (geometry.compareTo("octahedral") == 0) {
            AtomFactory.octahedral(theMolecule);
        } else if (geometry.compareTo("square_planar") == 0) {
            AtomFactory.squarePlanar(theMolecule);
        } else if (geometry.compareTo("square_pyramidal_equatorial") == 0) {
            AtomFactory.squarePyramidalEquatorial(theMolecule);
        } else if (geometry.compareTo("square_pyramidal_polar") == 0) {
            AtomFactory.squarePyramidalPolar(theMolecule);
        } else if (geometry.compareTo("aromatic") == 0) {
            AtomFactory.aromatic(theMolecule);
        }
    }

    /**
     * One single half-bond (type 1) pointing along +y. Every builder repeats the same steps: make
     * a direction vector, make a HalfbondMD, set its bond type, tie it to vAtom.get(0), append it
     * to vHalfbond, then set its direction.
     */
    private static void single(MoleculeMD retVal) {
        HalfbondMD halfbond;
        Vector3fModel aVec[] = new Vector3fModel[1];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 1f;
        aVec[0].dz = 0f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        // Appending before the direction is set still works because the list holds this same
        // HalfbondMD object, so the later assignment is visible through vHalfbond.
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];
    }

    /**
     * Same layout as single but with bond type 2: one half-bond along +y.
     */
    private static void doubleBond(MoleculeMD retVal) {
        HalfbondMD halfbond;

        Vector3fModel aVec[] = new Vector3fModel[1];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 1f;
        aVec[0].dz = 0f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 2;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];
    }

    /**
     * Same layout as single but with bond type 3: one half-bond along +y.
     */
    private static void triple(MoleculeMD retVal) {
        HalfbondMD halfbond;

        Vector3fModel aVec[] = new Vector3fModel[1];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 1f;
        aVec[0].dz = 0f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 3;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];
    }

    /**
     * Same layout as single but with bond type 4, the type also used by the aromatic variants
     * below: one half-bond along +y.
     */
    private static void aromatic(MoleculeMD retVal) {
        HalfbondMD halfbond;

        Vector3fModel aVec[] = new Vector3fModel[1];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 1f;
        aVec[0].dz = 0f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 4;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];
    }

    /**
     * Two single half-bonds on opposite sides of the atom, +y first and then -y, 180 degrees
     * apart.
     */
    private static void linear(MoleculeMD retVal) {
        HalfbondMD halfbond, halfbond1;

        Vector3fModel aVec[] = new Vector3fModel[2];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 1f;
        aVec[0].dz = 0f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];

        aVec[1] = new Vector3fModel();
        aVec[1].dx = 0f;
        aVec[1].dy = -1f;
        aVec[1].dz = 0f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = aVec[1];
    }

    /**
     * Like linear but both half-bonds have bond type 2: +y first, then -y.
     */
    private static void doubleDouble(MoleculeMD retVal) {
        HalfbondMD halfbond, halfbond1;

        Vector3fModel aVec[] = new Vector3fModel[2];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 1f;
        aVec[0].dz = 0f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 2;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];

        aVec[1] = new Vector3fModel();
        aVec[1].dx = 0f;
        aVec[1].dy = -1f;
        aVec[1].dz = 0f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 2;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = aVec[1];
    }


    /**
     * Both handled variants give the same shape, a double half-bond at +y and a single at -y; they
     * differ only in which one is appended first. For 2 or 5 the double comes first, for 1 (which
     * also covers a caller's 0) the single comes first. Any other value, such as 3 or 4, adds
     * nothing.
     */
    private static void singleDouble(MoleculeMD retVal, int multiplicityVariance) {
        HalfbondMD halfbond, halfbond1;

        Vector3fModel aVec[] = new Vector3fModel[2];
        if (multiplicityVariance == 2 || multiplicityVariance == 5) {
            aVec[0] = new Vector3fModel();
            aVec[0].dx = 0f;
            aVec[0].dy = 1f;
            aVec[0].dz = 0f;
            halfbond = new HalfbondMD();
            halfbond.bondType = 2;
            halfbond.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond);
            halfbond.direction = aVec[0];

            aVec[1] = new Vector3fModel();
            aVec[1].dx = 0f;
            aVec[1].dy = -1f;
            aVec[1].dz = 0f;
            halfbond1 = new HalfbondMD();
            halfbond1.bondType = 1;
            halfbond1.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond1);
            halfbond1.direction = aVec[1];
        } else if (multiplicityVariance == 1) {
            aVec[0] = new Vector3fModel();
            aVec[0].dx = 0f;
            aVec[0].dy = -1f;
            aVec[0].dz = 0f;
            halfbond = new HalfbondMD();
            halfbond.bondType = 1;
            halfbond.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond);
            halfbond.direction = aVec[0];

            aVec[1] = new Vector3fModel();
            aVec[1].dx = 0f;
            aVec[1].dy = 1f;
            aVec[1].dz = 0f;
            halfbond1 = new HalfbondMD();
            halfbond1.bondType = 2;
            halfbond1.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond1);
            halfbond1.direction = aVec[1];
        }
    }

    /**
     * Both handled variants put the two half-bonds on the y axis, 180 degrees apart; the variant
     * decides which direction gets the triple bond. For 1 or 5 the single is at +y and the triple
     * at -y. For 3 the triple is at +y and the single at -y. Any other value, such as 2, adds
     * nothing.
     */
    private static void singleTriple(MoleculeMD retVal, int multiplicityVariance) {
        HalfbondMD halfbond, halfbond1;

        Vector3fModel aVec[] = new Vector3fModel[2];
        if (multiplicityVariance == 1 || multiplicityVariance == 5) {
            aVec[0] = new Vector3fModel();
            aVec[0].dx = 0f;
            aVec[0].dy = 1f;
            aVec[0].dz = 0f;
            halfbond = new HalfbondMD();
            halfbond.bondType = 1;
            halfbond.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond);
            halfbond.direction = aVec[0];

            aVec[1] = new Vector3fModel();
            aVec[1].dx = 0f;
            aVec[1].dy = -1f;
            aVec[1].dz = 0f;
            halfbond1 = new HalfbondMD();
            halfbond1.bondType = 3;
            halfbond1.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond1);
            halfbond1.direction = aVec[1];
        } else if (multiplicityVariance == 3) {
            aVec[0] = new Vector3fModel();
            aVec[0].dx = 0f;
            aVec[0].dy = 1f;
            aVec[0].dz = 0f;
            halfbond = new HalfbondMD();
            halfbond.bondType = 3;
            halfbond.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond);
            halfbond.direction = aVec[0];

            aVec[1] = new Vector3fModel();
            aVec[1].dx = 0f;
            aVec[1].dy = -1f;
            aVec[1].dz = 0f;
            halfbond1 = new HalfbondMD();
            halfbond1.bondType = 1;
            halfbond1.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond1);
            halfbond1.direction = aVec[1];
        }
    }

    /**
     * Adds two half-bonds 120 degrees apart in the xy plane, one single and one double. For 2 they
     * are the two lower directions of a trigonal layout, with the double toward +x. For 1 or 5 the
     * single points along +y and the double toward the lower left. Any other value adds nothing.
     */
    private static void singleDoubleBent(MoleculeMD retVal, int multiplicityVariance) {

        if (multiplicityVariance == 2) {
            Vector3fModel aVec[] = new Vector3fModel[3];

            HalfbondMD halfbond, halfbond1;
            aVec[0] = new Vector3fModel();
            // sin(60 degrees) is about 0.866, and with dy = -0.5 the vector has length sqrt(0.75 +
            // 0.25) = 1. It points 120 degrees away from +y, down and to the right.
            aVec[0].dx = (float) Math.sin(Math.toRadians(60.0));
            aVec[0].dy = -0.5f;
            aVec[0].dz = 0f;
            halfbond = new HalfbondMD();
            halfbond.bondType = 2;
            halfbond.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond);
            halfbond.direction = aVec[0];

            aVec[1] = new Vector3fModel();
            // The mirror image of the first vector across the y axis. The dot product with it is
            // -0.75 + 0.25 = -0.5, so the two half-bonds are 120 degrees apart.
            aVec[1].dx = (float) -Math.sin(Math.toRadians(60.0));
            aVec[1].dy = -0.5f;
            aVec[1].dz = 0f;
            halfbond1 = new HalfbondMD();
            halfbond1.bondType = 1;
            halfbond1.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond1);
            halfbond1.direction = aVec[1];
        } else if (multiplicityVariance == 1 || multiplicityVariance == 5) {
            Vector3fModel aVec[] = new Vector3fModel[3];

            HalfbondMD halfbond, halfbond1;
            aVec[0] = new Vector3fModel();
            aVec[0].dx = 0f;
            aVec[0].dy = 1f;
            aVec[0].dz = 0f;
            halfbond = new HalfbondMD();
            halfbond.bondType = 1;
            halfbond.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond);
            halfbond.direction = aVec[0];

            aVec[1] = new Vector3fModel();
            aVec[1].dx = (float) -Math.sin(Math.toRadians(60.0));
            aVec[1].dy = -0.5f;
            aVec[1].dz = 0f;
            halfbond1 = new HalfbondMD();
            halfbond1.bondType = 2;
            halfbond1.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond1);
            halfbond1.direction = aVec[1];
        }
    }

    /**
     * Three single half-bonds in the xy plane at 120-degree spacing: +y, then lower left, then
     * lower right. All three are unit vectors, and any two have a dot product of -0.5. Example:
     * (-0.866, -0.5)·(0.866, -0.5) = -0.75 + 0.25 = -0.5.
     */
    private static void trigonalPlanar(MoleculeMD retVal) {
        Vector3fModel aVec[] = new Vector3fModel[3];
        HalfbondMD halfbond, halfbond1, halfbond2;
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 1f;
        aVec[0].dz = 0f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];

        aVec[1] = new Vector3fModel();
        aVec[1].dx = (float) -Math.sin(Math.toRadians(60.0));
        aVec[1].dy = -0.5f;
        aVec[1].dz = 0f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = aVec[1];

        aVec[2] = new Vector3fModel();
        aVec[2].dx = (float) Math.sin(Math.toRadians(60.0));
        aVec[2].dy = -0.5f;
        aVec[2].dz = 0f;
        halfbond2 = new HalfbondMD();
        halfbond2.bondType = 1;
        halfbond2.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond2);
        halfbond2.direction = aVec[2];
    }

    /**
     * Both handled variants give the same shape: a single half-bond at +y and aromatic (type 4)
     * half-bonds at the two lower 120-degree positions. They differ only in order. For 4 the two
     * aromatic half-bonds come first (lower right, then lower left) and the single last. For 1 or
     * 5 the single comes first, then lower left and lower right. Any other value adds nothing.
     */
    private static void trigonalPlanarAromatic(MoleculeMD retVal, int multiplicityVariance) {
        if (multiplicityVariance == 4) {
            Vector3fModel aVec[] = new Vector3fModel[3];
            HalfbondMD halfbond, halfbond1, halfbond2;
            aVec[0] = new Vector3fModel();
            aVec[0].dx = (float) Math.sin(Math.toRadians(60.0));
            aVec[0].dy = -0.5f;
            aVec[0].dz = 0f;
            halfbond = new HalfbondMD();
            halfbond.bondType = 4;
            halfbond.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond);
            halfbond.direction = aVec[0];

            aVec[1] = new Vector3fModel();
            aVec[1].dx = (float) -Math.sin(Math.toRadians(60.0));
            aVec[1].dy = -0.5f;
            aVec[1].dz = 0f;
            halfbond1 = new HalfbondMD();
            halfbond1.bondType = 4;
            halfbond1.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond1);
            halfbond1.direction = aVec[1];

            aVec[2] = new Vector3fModel();
            aVec[2].dx = 0f;
            aVec[2].dy = 1f;
            aVec[2].dz = 0f;
            halfbond2 = new HalfbondMD();
            halfbond2.bondType = 1;
            halfbond2.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond2);
            halfbond2.direction = aVec[2];
        } else if (multiplicityVariance == 1 || multiplicityVariance == 5) {
            Vector3fModel aVec[] = new Vector3fModel[3];
            HalfbondMD halfbond, halfbond1, halfbond2;
            aVec[0] = new Vector3fModel();
            aVec[0].dx = 0f;
            aVec[0].dy = 1f;
            aVec[0].dz = 0f;
            halfbond = new HalfbondMD();
            halfbond.bondType = 1;
            halfbond.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond);
            halfbond.direction = aVec[0];

            aVec[1] = new Vector3fModel();
            aVec[1].dx = (float) -Math.sin(Math.toRadians(60.0));
            aVec[1].dy = -0.5f;
            aVec[1].dz = 0f;
            halfbond1 = new HalfbondMD();
            halfbond1.bondType = 4;
            halfbond1.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond1);
            halfbond1.direction = aVec[1];

            aVec[2] = new Vector3fModel();
            aVec[2].dx = (float) Math.sin(Math.toRadians(60.0));
            aVec[2].dy = -0.5f;
            aVec[2].dz = 0f;
            halfbond2 = new HalfbondMD();
            halfbond2.bondType = 4;
            halfbond2.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond2);
            halfbond2.direction = aVec[2];
        }
    }

    /**
     * Three half-bonds on the trigonal layout, one of them double. For 2 the double is at +y and
     * the singles sit at lower left and lower right. For 1 or 5 the singles are at +y and lower
     * left and the double is at lower right. The order is always +y, lower left, lower right. Any
     * other value adds nothing.
     */
    private static void singleSingleDouble(MoleculeMD retVal, int multiplicityVariance) {
        if (multiplicityVariance == 2) {
            Vector3fModel aVec[] = new Vector3fModel[3];
            HalfbondMD halfbond, halfbond1, halfbond2;
            aVec[0] = new Vector3fModel();
            aVec[0].dx = 0f;
            aVec[0].dy = 1f;
            aVec[0].dz = 0f;
            halfbond = new HalfbondMD();
            halfbond.bondType = 2;
            halfbond.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond);
            halfbond.direction = aVec[0];

            aVec[1] = new Vector3fModel();
            aVec[1].dx = (float) -Math.sin(Math.toRadians(60.0));
            aVec[1].dy = -0.5f;
            aVec[1].dz = 0f;
            halfbond1 = new HalfbondMD();
            halfbond1.bondType = 1;
            halfbond1.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond1);
            halfbond1.direction = aVec[1];

            aVec[2] = new Vector3fModel();
            aVec[2].dx = (float) Math.sin(Math.toRadians(60.0));
            aVec[2].dy = -0.5f;
            aVec[2].dz = 0f;
            halfbond2 = new HalfbondMD();
            halfbond2.bondType = 1;
            halfbond2.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond2);
            halfbond2.direction = aVec[2];
        } else if (multiplicityVariance == 1 || multiplicityVariance == 5) {
            Vector3fModel aVec[] = new Vector3fModel[3];
            HalfbondMD halfbond, halfbond1, halfbond2;
            aVec[0] = new Vector3fModel();
            aVec[0].dx = 0f;
            aVec[0].dy = 1f;
            aVec[0].dz = 0f;
            halfbond = new HalfbondMD();
            halfbond.bondType = 1;
            halfbond.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond);
            halfbond.direction = aVec[0];

            aVec[1] = new Vector3fModel();
            aVec[1].dx = (float) -Math.sin(Math.toRadians(60.0));
            aVec[1].dy = -0.5f;
            aVec[1].dz = 0f;
            halfbond1 = new HalfbondMD();
            halfbond1.bondType = 1;
            halfbond1.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond1);
            halfbond1.direction = aVec[1];

            aVec[2] = new Vector3fModel();
            aVec[2].dx = (float) Math.sin(Math.toRadians(60.0));
            aVec[2].dy = -0.5f;
            aVec[2].dz = 0f;
            halfbond2 = new HalfbondMD();
            halfbond2.bondType = 2;
            halfbond2.atom = retVal.vAtom.get(0);
            retVal.vHalfbond.add(halfbond2);
            halfbond2.direction = aVec[2];
        }
    }

    /**
     * The first two directions of trigonalPlanar, with the lower-right one left out: a single at
     * +y and a single at lower left, 120 degrees apart.
     */
    private static void bentTrigonalPlanar(MoleculeMD retVal) {
        Vector3fModel aVec[] = new Vector3fModel[2];
        HalfbondMD halfbond, halfbond1;
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 1f;
        aVec[0].dz = 0f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];

        aVec[1] = new Vector3fModel();
        aVec[1].dx = (float) -Math.sin(Math.toRadians(60.0));
        aVec[1].dy = -0.5f;
        aVec[1].dz = 0f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = aVec[1];
    }

    /**
     * Same two directions as bentTrigonalPlanar, +y and lower left, but both half-bonds have the
     * aromatic bond type 4.
     */
    private static void bentAromatic(MoleculeMD retVal) {
        Vector3fModel aVec[] = new Vector3fModel[2];
        HalfbondMD halfbond, halfbond1;
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 1f;
        aVec[0].dz = 0f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 4;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];

        aVec[1] = new Vector3fModel();
        aVec[1].dx = (float) -Math.sin(Math.toRadians(60.0));
        aVec[1].dy = -0.5f;
        aVec[1].dz = 0f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 4;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = aVec[1];
    }

    /**
     * Four single half-bonds toward alternate corners of a cube, each with an even number of
     * negative components. Any two raw vectors have a dot product of -1 and each has squared
     * length 3, so the angle between them is arccos(-1/3), about 109.47 degrees. Example: (1, 1,
     * 1)·(-1, -1, 1) = -1 - 1 + 1 = -1.
     */
    private static void tetrahedral(MoleculeMD retVal) {
        HalfbondMD halfbond, halfbond1, halfbond2, halfbond3;

        Vector3fModel aVec[] = new Vector3fModel[4];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 1f;
        aVec[0].dy = 1f;
        aVec[0].dz = 1f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        // The raw vector has length sqrt(3), about 1.732, unlike the unit-length axis and
        // 60-degree vectors used elsewhere. It goes through Vector3fModel.unitVector before being
        // stored; for a unit result each component would be 1/sqrt(3), about 0.577.
        halfbond.direction = Vector3fModel.unitVector(aVec[0]);

        aVec[1] = new Vector3fModel();
        aVec[1].dx = -1f;
        aVec[1].dy = -1f;
        aVec[1].dz = 1f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = Vector3fModel.unitVector(aVec[1]);

        aVec[2] = new Vector3fModel();
        aVec[2].dx = -1f;
        aVec[2].dy = 1f;
        aVec[2].dz = -1f;
        halfbond2 = new HalfbondMD();
        halfbond2.bondType = 1;
        halfbond2.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond2);
        halfbond2.direction = Vector3fModel.unitVector(aVec[2]);

        aVec[3] = new Vector3fModel();
        aVec[3].dx = 1f;
        aVec[3].dy = -1f;
        aVec[3].dz = -1f;
        halfbond3 = new HalfbondMD();
        halfbond3.bondType = 1;
        halfbond3.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond3);
        halfbond3.direction = Vector3fModel.unitVector(aVec[3]);
    }

    /**
     * The first three tetrahedral directions, (1,1,1), (-1,-1,1) and (-1,1,-1), each passed
     * through unitVector. The fourth corner (1,-1,-1) is left out, so the three half-bonds lean
     * toward one side of the atom.
     */
    private static void trigonalPyramidal(MoleculeMD retVal) {
        HalfbondMD halfbond, halfbond1, halfbond2;

        Vector3fModel aVec[] = new Vector3fModel[3];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 1f;
        aVec[0].dy = 1f;
        aVec[0].dz = 1f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = Vector3fModel.unitVector(aVec[0]);

        aVec[1] = new Vector3fModel();
        aVec[1].dx = -1f;
        aVec[1].dy = -1f;
        aVec[1].dz = 1f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = Vector3fModel.unitVector(aVec[1]);

        aVec[2] = new Vector3fModel();
        aVec[2].dx = -1f;
        aVec[2].dy = 1f;
        aVec[2].dz = -1f;
        halfbond2 = new HalfbondMD();
        halfbond2.bondType = 1;
        halfbond2.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond2);
        halfbond2.direction = Vector3fModel.unitVector(aVec[2]);
    }

    /**
     * The first two tetrahedral directions, (1,1,1) and (-1,-1,1), each passed through unitVector,
     * about 109.47 degrees apart.
     */
    private static void bentTetrahedral(MoleculeMD retVal) {
        HalfbondMD halfbond, halfbond1;

        Vector3fModel aVec[] = new Vector3fModel[2];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 1f;
        aVec[0].dy = 1f;
        aVec[0].dz = 1f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = Vector3fModel.unitVector(aVec[0]);

        aVec[1] = new Vector3fModel();
        aVec[1].dx = -1f;
        aVec[1].dy = -1f;
        aVec[1].dz = 1f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = Vector3fModel.unitVector(aVec[1]);
    }

    /**
     * Five single half-bonds: two axial ones along +z and -z, then three in the xy plane at +y,
     * lower left and lower right, 120 degrees apart. Each equatorial one is 90 degrees from both
     * axial ones because its z component is 0. The axial pair comes first in vHalfbond.
     */
    private static void trigonalBipyramidalPolar(MoleculeMD retVal) {
        HalfbondMD halfbond, halfbond1, halfbond2, halfbond3, halfbond4;

        Vector3fModel aVec[] = new Vector3fModel[5];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 0f;
        aVec[0].dz = 1f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];

        aVec[1] = new Vector3fModel();
        aVec[1].dx = 0f;
        aVec[1].dy = 0f;
        aVec[1].dz = -1f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = aVec[1];

        aVec[2] = new Vector3fModel();
        aVec[2].dx = 0f;
        aVec[2].dy = 1f;
        aVec[2].dz = 0f;
        halfbond2 = new HalfbondMD();
        halfbond2.bondType = 1;
        halfbond2.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond2);
        halfbond2.direction = aVec[2];

        // The two lower equatorial directions reuse the 0.866 / -0.5 components of the planar
        // trigonal layout, so the xy plane holds the same 120-degree triangle as trigonalPlanar.
        aVec[3] = new Vector3fModel();
        aVec[3].dx = (float) -Math.sin(Math.toRadians(60.0));
        aVec[3].dy = -0.5f;
        aVec[3].dz = 0f;
        halfbond3 = new HalfbondMD();
        halfbond3.bondType = 1;
        halfbond3.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond3);
        halfbond3.direction = aVec[3];

        aVec[4] = new Vector3fModel();
        aVec[4].dx = (float) Math.sin(Math.toRadians(60.0));
        aVec[4].dy = -0.5f;
        aVec[4].dz = 0f;
        halfbond4 = new HalfbondMD();
        halfbond4.bondType = 1;
        halfbond4.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond4);
        halfbond4.direction = aVec[4];
    }

    /**
     * The first four directions of trigonalBipyramidalPolar, in the same order: +z, -z, +y, lower
     * left. The lower-right position stays empty.
     */
    private static void distortedTetrahedronPolar(MoleculeMD retVal) {
        HalfbondMD halfbond, halfbond1, halfbond2, halfbond3;

        Vector3fModel aVec[] = new Vector3fModel[4];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 0f;
        aVec[0].dz = 1f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];

        aVec[1] = new Vector3fModel();
        aVec[1].dx = 0f;
        aVec[1].dy = 0f;
        aVec[1].dz = -1f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = aVec[1];

        aVec[2] = new Vector3fModel();
        aVec[2].dx = 0f;
        aVec[2].dy = 1f;
        aVec[2].dz = 0f;
        halfbond2 = new HalfbondMD();
        halfbond2.bondType = 1;
        halfbond2.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond2);
        halfbond2.direction = aVec[2];

        aVec[3] = new Vector3fModel();
        aVec[3].dx = (float) -Math.sin(Math.toRadians(60.0));
        aVec[3].dy = -0.5f;
        aVec[3].dz = 0f;
        halfbond3 = new HalfbondMD();
        halfbond3.bondType = 1;
        halfbond3.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond3);
        halfbond3.direction = aVec[3];
    }

    /**
     * The first three directions of trigonalBipyramidalPolar: +z, -z and +y. The +y half-bond is
     * 90 degrees from each axial one, and the two axial ones are 180 degrees apart.
     */
    private static void tShapedPolar(MoleculeMD retVal) {
        HalfbondMD halfbond, halfbond1, halfbond2;

        Vector3fModel aVec[] = new Vector3fModel[3];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 0f;
        aVec[0].dz = 1f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];

        aVec[1] = new Vector3fModel();
        aVec[1].dx = 0f;
        aVec[1].dy = 0f;
        aVec[1].dz = -1f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = aVec[1];

        aVec[2] = new Vector3fModel();
        aVec[2].dx = 0f;
        aVec[2].dy = 1f;
        aVec[2].dz = 0f;
        halfbond2 = new HalfbondMD();
        halfbond2.bondType = 1;
        halfbond2.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond2);
        halfbond2.direction = aVec[2];
    }

    /**
     * The same five directions as trigonalBipyramidalPolar, appended in a different order: +y
     * first, then -z, +z, lower left, lower right. Only the order in vHalfbond differs, so code
     * that reads half-bonds by index sees an equatorial one at index 0 instead of an axial one.
     */
    private static void trigonalBipyramidalEquatorial(MoleculeMD retVal) {
        HalfbondMD halfbond, halfbond1, halfbond2, halfbond3, halfbond4;

        Vector3fModel aVec[] = new Vector3fModel[5];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 1f;
        aVec[0].dz = 0f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];

        aVec[1] = new Vector3fModel();
        aVec[1].dx = 0f;
        aVec[1].dy = 0f;
        aVec[1].dz = -1f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = aVec[1];

        aVec[2] = new Vector3fModel();
        aVec[2].dx = 0f;
        aVec[2].dy = 0f;
        aVec[2].dz = 1f;
        halfbond2 = new HalfbondMD();
        halfbond2.bondType = 1;
        halfbond2.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond2);
        halfbond2.direction = aVec[2];

        aVec[3] = new Vector3fModel();
        aVec[3].dx = (float) -Math.sin(Math.toRadians(60.0));
        aVec[3].dy = -0.5f;
        aVec[3].dz = 0f;
        halfbond3 = new HalfbondMD();
        halfbond3.bondType = 1;
        halfbond3.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond3);
        halfbond3.direction = aVec[3];

        aVec[4] = new Vector3fModel();
        aVec[4].dx = (float) Math.sin(Math.toRadians(60.0));
        aVec[4].dy = -0.5f;
        aVec[4].dz = 0f;
        halfbond4 = new HalfbondMD();
        halfbond4.bondType = 1;
        halfbond4.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond4);
        halfbond4.direction = aVec[4];
    }

    /**
     * The same four directions as distortedTetrahedronPolar, +y, -z, +z and lower left, with the
     * equatorial +y appended first instead of the +z axial one.
     */
    private static void distortedTetrahedronEquatorial(MoleculeMD retVal) {
        HalfbondMD halfbond, halfbond1, halfbond2, halfbond3;

        Vector3fModel aVec[] = new Vector3fModel[4];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 1f;
        aVec[0].dz = 0f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];

        aVec[1] = new Vector3fModel();
        aVec[1].dx = 0f;
        aVec[1].dy = 0f;
        aVec[1].dz = -1f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = aVec[1];

        aVec[2] = new Vector3fModel();
        aVec[2].dx = 0f;
        aVec[2].dy = 0f;
        aVec[2].dz = 1f;
        halfbond2 = new HalfbondMD();
        halfbond2.bondType = 1;
        halfbond2.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond2);
        halfbond2.direction = aVec[2];

        aVec[3] = new Vector3fModel();
        aVec[3].dx = (float) -Math.sin(Math.toRadians(60.0));
        aVec[3].dy = -0.5f;
        aVec[3].dz = 0f;
        halfbond3 = new HalfbondMD();
        halfbond3.bondType = 1;
        halfbond3.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond3);
        halfbond3.direction = aVec[3];
    }

    /**
     * The same three directions as tShapedPolar, reordered so the +y half-bond comes first,
     * followed by -z and +z.
     */
    private static void tShapedEquatorial(MoleculeMD retVal) {
        HalfbondMD halfbond, halfbond1, halfbond2;

        Vector3fModel aVec[] = new Vector3fModel[3];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 1f;
        aVec[0].dz = 0f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];

        aVec[1] = new Vector3fModel();
        aVec[1].dx = 0f;
        aVec[1].dy = 0f;
        aVec[1].dz = -1f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = aVec[1];

        aVec[2] = new Vector3fModel();
        aVec[2].dx = 0f;
        aVec[2].dy = 0f;
        aVec[2].dz = 1f;
        halfbond2 = new HalfbondMD();
        halfbond2.bondType = 1;
        halfbond2.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond2);
        halfbond2.direction = aVec[2];
    }

    /**
     * Six single half-bonds along both directions of each axis, appended as +x, -x, +y, -y, +z,
     * -z. Each pair is 180 degrees apart and each is 90 degrees from all the others.
     */
    private static void octahedral(MoleculeMD retVal) {
        HalfbondMD halfbond, halfbond1, halfbond2, halfbond3, halfbond4, halfbond5;

        Vector3fModel aVec[] = new Vector3fModel[6];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 1f;
        aVec[0].dy = 0f;
        aVec[0].dz = 0f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];

        aVec[1] = new Vector3fModel();
        aVec[1].dx = -1f;
        aVec[1].dy = 0f;
        aVec[1].dz = 0f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = aVec[1];

        aVec[2] = new Vector3fModel();
        aVec[2].dx = 0f;
        aVec[2].dy = 1f;
        aVec[2].dz = 0f;
        halfbond2 = new HalfbondMD();
        halfbond2.bondType = 1;
        halfbond2.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond2);
        halfbond2.direction = aVec[2];

        aVec[3] = new Vector3fModel();
        aVec[3].dx = 0f;
        aVec[3].dy = -1f;
        aVec[3].dz = 0f;
        halfbond3 = new HalfbondMD();
        halfbond3.bondType = 1;
        halfbond3.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond3);
        halfbond3.direction = aVec[3];

        aVec[4] = new Vector3fModel();
        aVec[4].dx = 0f;
        aVec[4].dy = 0f;
        aVec[4].dz = 1f;
        halfbond4 = new HalfbondMD();
        halfbond4.bondType = 1;
        halfbond4.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond4);
        halfbond4.direction = aVec[4];

        aVec[5] = new Vector3fModel();
        aVec[5].dx = 0f;
        aVec[5].dy = 0f;
        aVec[5].dz = -1f;
        halfbond5 = new HalfbondMD();
        halfbond5.bondType = 1;
        halfbond5.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond5);
        halfbond5.direction = aVec[5];
    }

    /**
     * Five single half-bonds: the apex along +z first, then the four in-plane directions +x, -x,
     * +y, -y. It is the octahedral set with -z left out.
     */
    private static void squarePyramidalPolar(MoleculeMD retVal) {
        HalfbondMD halfbond, halfbond1, halfbond2, halfbond3, halfbond4;

        Vector3fModel aVec[] = new Vector3fModel[5];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 0f;
        aVec[0].dy = 0f;
        aVec[0].dz = 1f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];

        aVec[1] = new Vector3fModel();
        aVec[1].dx = 1f;
        aVec[1].dy = 0f;
        aVec[1].dz = 0f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = aVec[1];

        aVec[2] = new Vector3fModel();
        aVec[2].dx = -1f;
        aVec[2].dy = 0f;
        aVec[2].dz = 0f;
        halfbond2 = new HalfbondMD();
        halfbond2.bondType = 1;
        halfbond2.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond2);
        halfbond2.direction = aVec[2];

        aVec[3] = new Vector3fModel();
        aVec[3].dx = 0f;
        aVec[3].dy = 1f;
        aVec[3].dz = 0f;
        halfbond3 = new HalfbondMD();
        halfbond3.bondType = 1;
        halfbond3.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond3);
        halfbond3.direction = aVec[3];

        aVec[4] = new Vector3fModel();
        aVec[4].dx = 0f;
        aVec[4].dy = -1f;
        aVec[4].dz = 0f;
        halfbond4 = new HalfbondMD();
        halfbond4.bondType = 1;
        halfbond4.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond4);
        halfbond4.direction = aVec[4];
    }

    /**
     * The same five directions as squarePyramidalPolar, with the four in-plane ones first and the
     * +z apex last, so only the index of the apex in vHalfbond differs.
     */
    private static void squarePyramidalEquatorial(MoleculeMD retVal) {
        HalfbondMD halfbond, halfbond1, halfbond2, halfbond3, halfbond4;

        Vector3fModel aVec[] = new Vector3fModel[5];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 1f;
        aVec[0].dy = 0f;
        aVec[0].dz = 0f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];

        aVec[1] = new Vector3fModel();
        aVec[1].dx = -1f;
        aVec[1].dy = 0f;
        aVec[1].dz = 0f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = aVec[1];

        aVec[2] = new Vector3fModel();
        aVec[2].dx = 0f;
        aVec[2].dy = 1f;
        aVec[2].dz = 0f;
        halfbond2 = new HalfbondMD();
        halfbond2.bondType = 1;
        halfbond2.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond2);
        halfbond2.direction = aVec[2];

        aVec[3] = new Vector3fModel();
        aVec[3].dx = 0f;
        aVec[3].dy = -1f;
        aVec[3].dz = 0f;
        halfbond3 = new HalfbondMD();
        halfbond3.bondType = 1;
        halfbond3.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond3);
        halfbond3.direction = aVec[3];

        aVec[4] = new Vector3fModel();
        aVec[4].dx = 0f;
        aVec[4].dy = 0f;
        aVec[4].dz = 1f;
        halfbond4 = new HalfbondMD();
        halfbond4.bondType = 1;
        halfbond4.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond4);
        halfbond4.direction = aVec[4];
    }

    /**
     * Four single half-bonds in the xy plane along +x, -x, +y and -y, 90 degrees apart, with no z
     * component. It is octahedral without its two z directions.
     */
    private static void squarePlanar(MoleculeMD retVal) {
        HalfbondMD halfbond, halfbond1, halfbond2, halfbond3;

        Vector3fModel aVec[] = new Vector3fModel[4];
        aVec[0] = new Vector3fModel();
        aVec[0].dx = 1f;
        aVec[0].dy = 0f;
        aVec[0].dz = 0f;
        halfbond = new HalfbondMD();
        halfbond.bondType = 1;
        halfbond.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond);
        halfbond.direction = aVec[0];

        aVec[1] = new Vector3fModel();
        aVec[1].dx = -1f;
        aVec[1].dy = 0f;
        aVec[1].dz = 0f;
        halfbond1 = new HalfbondMD();
        halfbond1.bondType = 1;
        halfbond1.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond1);
        halfbond1.direction = aVec[1];

        aVec[2] = new Vector3fModel();
        aVec[2].dx = 0f;
        aVec[2].dy = 1f;
        aVec[2].dz = 0f;
        halfbond2 = new HalfbondMD();
        halfbond2.bondType = 1;
        halfbond2.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond2);
        halfbond2.direction = aVec[2];

        aVec[3] = new Vector3fModel();
        aVec[3].dx = 0f;
        aVec[3].dy = -1f;
        aVec[3].dz = 0f;
        halfbond3 = new HalfbondMD();
        halfbond3.bondType = 1;
        halfbond3.atom = retVal.vAtom.get(0);
        retVal.vHalfbond.add(halfbond3);
        halfbond3.direction = aVec[3];
    }
}
