/*
 * Builds a MolecularSS from every molecule of the current universe, with one timestep holding all
 * atom positions and bonds. A Charge property is added when the parent's charge text is non-blank,
 * and a SpinState when the electronic state is non-negative. Within each molecule, atoms are
 * converted first and recorded in a map from internal to output atoms, so the molecule's bonds can
 * then point at the output atoms. Coordinates are rounded to four decimals.
 */
package club.priridor.mocubed.molbuilder.operation.converter;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.view.action.MolecularAction;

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

public class Internal2MolecularData {

    MolBuilder cnt;
    MolecularAction parent;

    public Internal2MolecularData(MolBuilder cnt, MolecularAction parent) {
        //parent is used to get molCharge and molElecState entered param fields
        this.cnt = cnt;
        this.parent = parent;
    }

    public MolecularSS perform() {
        MolecularSS ss = new MolecularSS();

        java.util.Map m_atom = new HashMap();

        if (parent.getMolCharge().trim().length() > 0) {
            Charge c = new Charge();
            // The text is trimmed before parsing, so surrounding spaces are accepted. Non-integer
            // text such as "1.5" makes Integer.parseInt throw NumberFormatException.
            c.charge = Integer.parseInt(parent.getMolCharge().trim());
            ss.vProperty.add(c);
        }
        // A negative electronic state produces no SpinState property.
        if (parent.getMolElecState() >= 0) {
            SpinState s = new SpinState();
            s.spin_state = parent.getMolElecState();
            ss.vProperty.add(s);
        }

        Timestep ts = new Timestep();
        ss.vTimestep.add(ts);

        // All molecules share the one timestep and the one atom list. Output atom order therefore
        // follows molecule order, then each molecule's own atom order.
        for (int i = 0; i < cnt.getCurrentUniverse().vMolecule.size(); i++) {
            MoleculeMD molMD = (MoleculeMD) cnt.getCurrentUniverse().vMolecule.get(i);
            for (int j = 0; j < molMD.vAtom.size(); j++) {
                AtomMD aMD = (AtomMD) molMD.vAtom.get(j);
                Atom a = new Atom();
                a.atomicNumber = aMD.atomicNumber;
                ss.vAtom.add(a);
                Point3D pt = new Point3D();

                //store coordinates with the deep translation along z taken off again
                DecimalFormat df = new DecimalFormat("#.####");
                df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));//to produce 0.35 instead of 0,35
                // Formatting and then reparsing rounds each coordinate to at most four decimals.
                // For example, 1.234567 becomes "1.2346" and then 1.2346f, and the # pattern drops
                // trailing zeros.
                pt.x = Float.parseFloat(df.format(aMD.pt.x));
                pt.y = Float.parseFloat(df.format(aMD.pt.y));
                pt.z = Float.parseFloat(df.format(aMD.pt.z - MolBuilder.DEEPTRANSLATIONFACTOR));
                ts.hmAtomPosition.put(a, pt);

                m_atom.put(aMD, a);
            }

            // Bonds are resolved through m_atom, which by now holds this molecule's atoms and
            // those of earlier molecules. An atom missing from it leaves a null bond endpoint.
            for (int j = 0; j < molMD.vBond.size(); j++) {
                BondMD bMD = (BondMD) molMD.vBond.get(j);
                Bond b = new Bond();
                b.atom1 = (Atom) m_atom.get(bMD.atom1);
                b.atom2 = (Atom) m_atom.get(bMD.atom2);
                b.bondType = bMD.bondType;
                ts.vBond.add(b);
            }
        }

        return ss;
    }

}
