/*
 * Turns one timestep of a MolecularSS into a single MoleculeMD. Every atom of the structure
 * becomes an AtomMD placed at its position in that timestep. Every bond of the timestep is rebuilt
 * between the matching AtomMDs through an atom-to-AtomMD map. Coordinates are rounded to four
 * decimals with no z shift. The molecule is registered with the MolBuilder's UID list before it is
 * returned.
 */
package club.priridor.mocubed.molbuilder.operation.converter;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.prop.Charge;
import com.prilenex.molecularss.prop.SpinState;
import com.prilenex.molecularss.timestep.Bond;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MolecularSS2Internal {

    MolBuilder cnt;

    public MolecularSS2Internal(MolBuilder cnt) {
        this.cnt = cnt;
    }

    public MoleculeMD perform(MolecularSS ss, int timestep) {
        // Only a null or empty timestep list returns null. An out-of-range timestep index is not
        // checked here.
        if (ss.vTimestep == null || ss.vTimestep.size() == 0) return null;

        String molCharge = "";

        if (ss.getProperty(Charge.class) != null) {
            // If the stored charge is fractional, the int cast truncates it toward zero, so -1.7
            // becomes -1.
            int i = (int) (((Charge) ss.getProperty(Charge.class)).charge);
            molCharge = Integer.toString(i);
        }
        if (ss.getProperty(SpinState.class) != null) {
            SpinState s = (SpinState) ss.getProperty(SpinState.class);
        }

        // Every atom is positioned from this one timestep, and ss.vAtom order is kept in m.vAtom.
        Timestep ts = (Timestep) ss.vTimestep.get(timestep);

        MoleculeMD m = new MoleculeMD();

        Map m_atom = new HashMap();
        Point3D pt;
        for (int i = 0; i < ss.vAtom.size(); i++) {
            Atom a = (Atom) ss.vAtom.get(i);
            AtomMD aMD = new AtomMD();
            aMD.atomicNumber = a.atomicNumber;
            m_atom.put(a, aMD);
            // Each atom needs an entry in ts.hmAtomPosition. A missing one leaves pt null, and
            // reading pt.x below throws NullPointerException.
            pt = (Point3D) ts.hmAtomPosition.get(a);
            DecimalFormat df = new DecimalFormat("#.####");
            df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
            aMD.pt = new Point3f();
            // Rounds to at most four decimals, so 0.123456 becomes 0.1235.
            aMD.pt.x = Float.parseFloat(df.format(pt.x));
            aMD.pt.y = Float.parseFloat(df.format(pt.y));
            aMD.pt.z = Float.parseFloat(df.format(pt.z));
            m.vAtom.add(aMD);
        }

        // A timestep without a bond list yields a molecule with atoms only.
        if (ts.vBond != null) {
            for (int j = 0; j < ts.vBond.size(); j++) {
                Bond b = (Bond) ts.vBond.get(j);
                BondMD bMD = new BondMD();
                // Endpoints are looked up by MolecularSS atom object. An atom that is not in
                // ss.vAtom maps to null.
                bMD.atom1 = (AtomMD) m_atom.get(b.atom1);
                bMD.atom2 = (AtomMD) m_atom.get(b.atom2);
                bMD.bondType = b.bondType;
                m.vBond.add(bMD);
            }
        }

        // This runs after atoms and bonds are both added, so the UID list is built over the
        // complete molecule.
        cnt.uidList.makeUIDList(m);

        return m;
    }

}
