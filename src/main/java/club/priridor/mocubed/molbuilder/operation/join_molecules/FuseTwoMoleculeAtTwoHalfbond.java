/*
 * Joins two molecules by turning one halfbond from each into a new bond. The molecule with fewer
 * atoms is moved. It is translated so its halfbond atom sits one bond length out along the other
 * halfbond, then rotated about that atom so its halfbond points back at the first. All its atoms,
 * bonds and halfbonds are then moved into the larger molecule, and the emptied molecule is removed
 * from the current universe. Finally the new bond is passed to MinimizeRepulsion, the UID list is
 * rebuilt, and the bond is returned and kept in resultingNewBond.
 */
package club.priridor.mocubed.molbuilder.operation.join_molecules;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Matrix16f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.table.BondProperties;
import club.priridor.mocubed.molbuilder.operation.molecule.MinimizeRepulsion;

import java.util.HashMap;

/**
 * Molecule fusion at specific halfbonds
 * 
 * Handles the fusion of two molecules at specified halfbonds, including alignment
 * and repulsion minimization. Creates a new bond between the fused molecular
 * frameworks.
 */
public class FuseTwoMoleculeAtTwoHalfbond {
    public MolBuilder cnt;
    /**
     * BondMD created while combining pairs of molecules
     */
    public BondMD resultingNewBond;

    public FuseTwoMoleculeAtTwoHalfbond(MolBuilder cnt) {
        this.cnt = cnt;
    }

    public BondMD perform(MoleculeMD mi1, HalfbondMD hb1, MoleculeMD mi2, HalfbondMD hb2) {
        // - determine which molecule is smaller
        MoleculeMD mastermol;
        MoleculeMD slavemol;
        HalfbondMD hbmaster;
        HalfbondMD hbslave;
        // With equal atom counts, mi1 stays as master and mi2 is moved.
        if (mi1.vAtom.size() < mi2.vAtom.size()) {
            slavemol = mi1;
            mastermol = mi2;
            hbmaster = hb2;
            hbslave = hb1;
        } else {
            slavemol = mi2;
            mastermol = mi1;
            hbmaster = hb1;
            hbslave = hb2;
        }

        // - prepare for transferring the slave molecule to the master molecule
        AtomMD amm = hbmaster.atom;
        AtomMD ams = hbslave.atom;
        Vector3fModel v = hbmaster.direction;
        v = Vector3fModel.unitVector(new Vector3fModel(v.dx, v.dy, v.dz));
        // The bond length depends on both atomic numbers and the master halfbond's type. For
        // example, a master atom at the origin with direction (2,0,0) and length L puts pnew at
        // (L,0,0).
        float len = BondProperties.getBondLength(amm.atomicNumber, ams.atomicNumber, hbmaster.bondType);
        v = Vector3fModel.scaleVector(v, len);
        Point3f pold = amm.pt;
        Point3f pnew = new Point3f(pold.x + v.dx, pold.y + v.dy, pold.z + v.dz);
        Point3f pold2 = ams.pt;
        // translate is the offset that carries ams onto pnew; every slave atom gets the same
        // offset, so the slave keeps its shape.
        Vector3fModel translate = new Vector3fModel(pnew.x - pold2.x, pnew.y - pold2.y, pnew.z - pold2.z);

        // - transfer the slave molecule to the master molecule
        Matrix16f m = new Matrix16f();
        m.initForTranslation(translate);
        for (int i = 0; i < slavemol.vAtom.size(); i++) {
            AtomMD atom = slavemol.vAtom.get(i);
            Point3f po = atom.pt;
            po = m.apply(po);
            atom.pt = new Point3f(po.x, po.y, po.z);
        }

        // - rotate the slave molecule to fit the halfbond of the master molecule
        Vector3fModel hbdirslave = hbslave.direction.copy();
        Vector3fModel hbdirmaster = hbmaster.direction;
        // The slave halfbond must end up pointing opposite the master one, so the rotation target
        // is the reversed master direction.
        hbdirmaster = new Vector3fModel(-hbdirmaster.dx, -hbdirmaster.dy, -hbdirmaster.dz);
        Point3f rpt = ams.pt;
        double rw = Vector3fModel.angleBetweenVectors(hbdirslave, hbdirmaster);
        Vector3fModel cpr = Vector3fModel.crossProduct(hbdirslave, hbdirmaster);
        // For parallel or opposite directions the cross product gives no axis. The local slave
        // vector is nudged by 0.5 in y, or in x if y is non-zero, which yields an axis
        // perpendicular to both; rw keeps the angle measured before the nudge.
        if (Vector3fModel.norm(cpr) < 1e-7) {
            if (hbdirslave.dy == 0f) {
                hbdirslave.dy -= 0.5f;
            } else {
                hbdirslave.dx -= 0.5f;
            }
            cpr = Vector3fModel.crossProduct(hbdirslave, hbdirmaster);
        }

        m = new Matrix16f();
        // rpt is ams after the translation, so rotating about it keeps the slave halfbond atom at
        // pnew.
        m.initForRotation(rpt, cpr, rw);

        // Pre-rotation positions are kept so halfbond directions can be rotated as vectors below.
        HashMap<AtomMD, Point3f> oldpos = new HashMap<AtomMD, Point3f>();
        for (int i = 0; i < slavemol.vAtom.size(); i++) {
            AtomMD atom = slavemol.vAtom.get(i);
            Point3f ptm = atom.pt;
            oldpos.put(atom, ptm.copy());
            atom.pt = m.multiply(ptm);
        }
        // Each direction is rotated by rotating its tip (old atom position plus direction) and
        // subtracting the atom's new position, which cancels the translation part of the rotation
        // about rpt.
        for (int i = 0; i < slavemol.vHalfbond.size(); i++) {
            HalfbondMD hb = slavemol.vHalfbond.get(i);
            Vector3fModel vhb = hb.direction;
            Point3f ptm = oldpos.get(hb.atom);
            Point3f ptm2 = new Point3f(ptm.x + vhb.dx, ptm.y + vhb.dy, ptm.z + vhb.dz);
            Point3f apt = hb.atom.pt;
            ptm2 = m.multiply(ptm2);
            hb.direction = new Vector3fModel(ptm2.x - apt.x, ptm2.y - apt.y, ptm2.z - apt.z);
        }

        // - transfer the slave molecule to be inside the master molecule
        for (int i = slavemol.vAtom.size() - 1; i > -1; i--) {
            AtomMD atom = slavemol.vAtom.get(i);
            Point3f po = atom.pt;
            mastermol.vAtom.add(atom);
            atom.pt = po;
            slavemol.vAtom.remove(atom);
        }
        for (int i = slavemol.vBond.size() - 1; i > -1; i--) {
            BondMD b = slavemol.vBond.get(i);
            mastermol.vBond.add(b);
            slavemol.vBond.remove(b);
        }
        for (int i = slavemol.vHalfbond.size() - 1; i > -1; i--) {
            HalfbondMD hb = slavemol.vHalfbond.get(i);
            Vector3fModel hbdir = hb.direction;
            mastermol.vHalfbond.add(hb);
            hb.direction = hbdir;
            slavemol.vHalfbond.remove(hb);
        }

        cnt.getCurrentUniverse().vMolecule.remove(slavemol);

        // - bond the two molecules with a new bond
        BondMD bmd = new BondMD();
        bmd.atom1 = ams;
        bmd.atom2 = amm;
        bmd.bondType = hbmaster.bondType;
        mastermol.vBond.add(bmd);
        mastermol.vHalfbond.remove(hbmaster);
        mastermol.vHalfbond.remove(hbslave);
        resultingNewBond = bmd;

        // Runs only once all slave data belongs to mastermol, since it works on mastermol around
        // the new bond.
        MinimizeRepulsion gmin = new MinimizeRepulsion(cnt);
        gmin.perform(mastermol, bmd);
        cnt.uidList.makeUIDList(mastermol);

        return bmd;
    }
}
