/*
 * Builds the multi-line text summary of the viewer's molecule, one "label: value" line per
 * property that is present. Per-frame properties come from the current timestep: every Energy
 * entry, then single ionization potential, dipole, pKa, polarizability, symmetry, reaction-path
 * and heat-of-formation values. Molecule-wide charge, spin state and method follow, then a
 * separator, a source line and, when it can be parsed, a creation date. Each call reads the
 * viewer's state afresh, so the text follows whichever timestep is current.
 */
package club.priridor.mocubed.molecule_data_viewer.summary;

import club.priridor.mocubed.molecule_data_viewer.QChemViewer;

import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.prop.Charge;
import com.prilenex.molecularss.prop.Method;
import com.prilenex.molecularss.prop.SpinState;
import com.prilenex.molecularss.prop.Summary;
import com.prilenex.molecularss.timestep.Timestep;
import com.prilenex.molecularss.timestep.prop.electronicstructure.DipoleMoment;
import com.prilenex.molecularss.timestep.prop.electronicstructure.Energy;
import com.prilenex.molecularss.timestep.prop.electronicstructure.IonizationPotential;
import com.prilenex.molecularss.timestep.prop.electronicstructure.Polarizability;
import com.prilenex.molecularss.timestep.prop.electronicstructure.pKa;
import com.prilenex.molecularss.timestep.prop.geometrical.Symmetry;
import com.prilenex.molecularss.timestep.prop.reaction.ReactionPath;
import com.prilenex.molecularss.timestep.prop.thermodynamics.HeatOfFormation;

import java.util.Vector;

public class ConfigurationPropertises {
    /**
     * Viewer whose molecule and current timestep are read on every call to getConfigPropertise.
     */
    QChemViewer cnt;

    public ConfigurationPropertises(QChemViewer qChemViewer) {
        this.cnt = qChemViewer;
    }

    public String getConfigPropertise() {
        String c = new String();
        MolecularSS mol = cnt.mol;
        // With no molecule loaded the summary is the empty string, and nothing below runs.
        if (mol == null)
            return "";

        Timestep s = cnt.getCurrentTimestep();

        // A timestep may hold several Energy entries, one per method; each gets its own line
        // labelled by that method, in stored order.
        Vector es = s.getAllProperties(Energy.class);
        if (es != null) {
            for (int j = 0; j < es.size(); j++) {
                Energy e = (Energy) es.get(j);
                c += e.method + ": " + e.value + " kcal/mol\n";
            }
        }


        // Each of the following properties is read at most once per timestep and adds a line only
        // when it is present.
        Object ip = s.getProperty(IonizationPotential.class);
        if (ip != null) {
            IonizationPotential ip2 = (IonizationPotential) ip;
            c += "Ionization Potential: " + ip2.value + " eV" + "\n";
        }

        Object dm = s.getProperty(DipoleMoment.class);
        if (dm != null) {
            DipoleMoment dm2 = (DipoleMoment) dm;
            c += "Dipole Moment: " + dm2.value + " D" + "\n";
        }

        Object pka = s.getProperty(pKa.class);
        if (pka != null) {
            pKa pka2 = (pKa) pka;
            c += "pKa: " + pka2.pKa + "\n";
        }

        Object pol = s.getProperty(Polarizability.class);
        if (pol != null) {
            Polarizability p = (Polarizability) pol;
            c += "Polarizability: " + p.polarizability + " " + p.unit + "\n";
        }

        Object sym = s.getProperty(Symmetry.class);
        if (sym != null) {
            Symmetry sym2 = (Symmetry) sym;
            c += "Symmetry: " + sym2.symmetry + "\n";
        }

        Object rp = s.getProperty(ReactionPath.class);
        if (rp != null) {
            ReactionPath rp2 = (ReactionPath) rp;
            c += "ReactionPath s= " + rp2.s + "\n";
        }

        Object hof = s.getProperty(HeatOfFormation.class);
        if (hof != null) {
            HeatOfFormation hof2 = (HeatOfFormation) hof;
            c += "Heat Of Formation: " + hof2.energy + " kJ/mol" + "\n";
        }

        // Charge, spin state and method are read from the molecule as a whole, not from the
        // timestep, so they stay the same as the user moves between frames.
        Object cha = cnt.getMolecularSS().getProperty(Charge.class);
        if (cha != null) {
            Charge cha2 = (Charge) cha;
            c += "Charge: " + cha2.charge + "\n";
        }

        Object ss = cnt.getMolecularSS().getProperty(SpinState.class);
        if (ss != null) {
            SpinState ss_dulepi = (SpinState) ss;
            // Maps spin multiplicity 1 to 9 onto a name, e.g. 3 gives "triplet"; any other value
            // still prints the "Spin State: " line, with an empty name.
            c += "Spin State: " + (ss_dulepi.spin_state == 0x1 ? "singlet" :
                    (ss_dulepi.spin_state == 0x2 ? "doublet" :
                            (ss_dulepi.spin_state == 0x3 ? "triplet" :
                                    (ss_dulepi.spin_state == 0x4 ? "quartet" :
                                            (ss_dulepi.spin_state == 0x5 ? "quintet" :
                                                    (ss_dulepi.spin_state == 0x6 ? "sextet"
                                                            : (ss_dulepi.spin_state == 0x7 ? "septet" :
                                                            (ss_dulepi.spin_state == 0x8 ? "octet" :
                                                                    (ss_dulepi.spin_state == 0x9 ? "notet" : ""))))))))) + "\n";

        }

        Object me = cnt.getMolecularSS().getProperty(Method.class);
        if (me != null) {
            Method me2 = (Method) me;
            // Only the method text is appended, with no label in front of it.
            c += me2.method + "\n";
        }
        c += "---------------------\n";
        c += "Source: MOPAC 2016" + "\n";

        // The date comes from the second line of the stored summary, after each double space is
        // collapsed to one. Tokens 3, 4 and 6 of that line are joined with '/', so tokens
        // [t0,t1,t2,D,M,t5,Y] give "D/M/Y". A missing summary or too few tokens throws, the
        // exception is swallowed, and the date line is left out.
        try {
            String SMname[] = ((Summary) (cnt.mol.getProperty(Summary.class))).summary
                    .replace("  ", " ").split("\n")[1].split(" ");
            c += "Date created: " +
                    ((SMname[3] != null) ? SMname[3] : "") + "/" + ((SMname[4] != null) ? SMname[4] : "") +
                    "/" + ((SMname[6] != null) ? SMname[6] : "") + "\n";
        } catch (Exception e) {
        }

        return c;
    }
}
