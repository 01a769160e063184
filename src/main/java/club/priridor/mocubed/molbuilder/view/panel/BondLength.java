/*
 * Edits the length of one bond. A seekbar runs over progress 0 to 100 in 0.05 Å steps, and a text
 * field accepts 0.5 to 5; both move one side of the bond along the bond axis. setDatasets stores
 * the bond, records its length and shows the edit button only when the bond is not in a ring, then
 * calls initialize. initialize picks the side to move by comparing depth-first counts from each
 * end, snapshots that side's atom positions and half-bond tips, and records the unit direction
 * from the moved end toward the fixed end. setLength translates every snapshot along that
 * direction by (initial length - new length), so each move restarts from the snapshot. A second
 * button starts a potential energy surface scan for the bond, gated by purchase status or today's
 * submission count.
 */
package club.priridor.mocubed.molbuilder.view.panel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import club.priridor.mocubed.R;
import club.priridor.mocubed.mocubedIAP.IAPFileTools;
import club.priridor.mocubed.mocubedIAP.MoCubedIAPAccountSettingsActivity;
import club.priridor.mocubed.molbuilder.JUtil.Point3fModel;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Matrix16f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;
import club.priridor.mocubed.molbuilder.operation.edit.AtomPointInit;
import club.priridor.mocubed.molbuilder.operation.edit.HalfbondPointInit;
import club.priridor.mocubed.molbuilder.operation.graph.GraphOperation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

public class BondLength implements View.OnClickListener {

    MolBuilder cnt;

    ImageButton btn_mol_action_set_bond_length;
    ImageButton btn_scan_potential_energy_surface_length;
    SeekBar seekbarLength;
    LinearLayout ll_bond_length_seekbar_length;
    TextView tv_seekbar_length_label;
    EditText et_seekbar_length;
    LinearLayout ll_bond_length_seekbar_potential;

    /**
     * BondMD of bond which set bond length
     */
    BondMD bond;
    /**
     * End atoms used by getBondLength; set in setDatasets.
     */
    AtomMD atom1;
    AtomMD atom2;

    /**
     * atom on the smaller side of the bond (moved) and atom on the larger side
     */
    AtomMD atomSmall;
    /**
     * atomSmall is atom1 only when atom1's count is strictly lower, so on a tie atom2's side
     * moves.
     */
    AtomMD atomBig;
    /**
     * Length measured at the last initialize; setLength offsets from this value, not from the live
     * length.
     */
    float initialLength;
    /**
     * Å per progress unit. With min 0 and seekbar max 100, the bar covers 0 to 5.0 Å; for example,
     * progress 30 gives 0 + 30 × 0.05 = 1.5.
     */
    float step = 0.05f;
    float max = 4.95f;
    float min = 0;
    DecimalFormat formatLength = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
    /**
     * Kept false while setDatasets moves the seekbar, so onProgressChanged does not shift atoms
     * during that update.
     */
    boolean hasSetDatasets = false;
    /**
     * Length captured when setDatasets ran; later edits leave it unchanged.
     */
    private float bondLengthEquilibrium = 0;
    /**
     * Unit vector from atomSmall toward atomBig, set at the end of initialize.
     */
    Vector3fModel vectChange;

    /**
     * Snapshots of the moving side. changePositions always transforms these stored points rather
     * than live positions, so successive seekbar values do not compound.
     */
    Vector<AtomPointInit> vInitAtomPosition = new Vector<AtomPointInit>();
    Vector<HalfbondPointInit> vInitHalfbondPosition = new Vector<HalfbondPointInit>();

    public BondLength(MolBuilder cnt) {
        this.cnt = cnt;

        btn_mol_action_set_bond_length = (ImageButton) cnt.findViewById(R.id.btn_mol_action_set_bond_length);
        btn_mol_action_set_bond_length.setOnClickListener(this);

        btn_scan_potential_energy_surface_length = (ImageButton) cnt.findViewById(R.id.btn_scan_potential_energy_surface_length);
        btn_scan_potential_energy_surface_length.setOnClickListener(this);
        ll_bond_length_seekbar_length = (LinearLayout) cnt.findViewById(R.id.ll_bond_length_seekbar_length);
        ll_bond_length_seekbar_potential = (LinearLayout) cnt.findViewById(R.id.ll_bond_length_seekbar_potential);

        tv_seekbar_length_label = (TextView) cnt.findViewById(R.id.tv_seekbar_length_label);
        // Unit label shown beside the field, the Ångström sign written as an HTML entity.
        tv_seekbar_length_label.setText(Html.fromHtml("&#197;"));

        et_seekbar_length = (EditText) cnt.findViewById(R.id.et_seekbar_length);
        et_seekbar_length.setImeActionLabel("Done", KeyEvent.KEYCODE_ENTER);

        et_seekbar_length.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    et_seekbar_length.requestFocus();
                    et_seekbar_length.setFocusableInTouchMode(true);
                    ((EditText) v).selectAll();
                    InputMethodManager imm = (InputMethodManager) cnt.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_seekbar_length, InputMethodManager.SHOW_FORCED);
                }
                // Returning true consumes the touch, so the field's own touch handling does not
                // run after the focus, selection and keyboard steps above.
                return true;
            }
        });

        et_seekbar_length.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER))
                    {
                        // Digits past the second decimal are cut, not rounded: 1.238 shows as
                        // "1.23".
                        DecimalFormat dformat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
                        dformat.setRoundingMode(RoundingMode.DOWN);
                        float bondLength;
                        try {
                            bondLength = Float.parseFloat(et_seekbar_length.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(cnt, "Invalid bond length",
                                    Toast.LENGTH_LONG).show();
                            return false;
                        }
                        // Typed values must be in 0.5 to 5 Å, although the seekbar itself reaches
                        // down to 0.
                        if (bondLength >= 0.5 && bondLength <= 5) {
                            et_seekbar_length.setText(dformat.format(bondLength));
                            // roundFloat first rounds the quotient to two decimals, so a quotient
                            // that lands just under a whole number becomes that whole number
                            // before the int cast truncates it. For 1.234, the quotient 24.68 is
                            // cast to 24. If that changes the progress, onProgressChanged then
                            // moves the bond to 1.2 Å and rewrites the text.
                            float progressLength = roundFloat((bondLength - min) / step, 2);
                            seekbarLength.setProgress((int) progressLength);
                            return true;
                        }
                        else{
                            Toast.makeText(cnt, "Invalid bond length",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return false;
            }
        });

        seekbarLength = (SeekBar) cnt.findViewById(R.id.seekbarLength);
        seekbarLength.setMax(100);
        seekbarLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Re-snapshots at the end of each drag, so the next text entry or drag starts from
                // the moved geometry and the new length.
                initialize();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Snapshots at drag start only when the sole picked item is a bond; otherwise the
                // previous snapshot stays in use.
                resetDatasets();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (hasSetDatasets) {
                    // Progress maps linearly to length, e.g. progress 24 gives 1.2 Å.
                    float len = min + progress * step;
                    dimensionChangedLength(len);
                }
            }
        });
    }

    private void resetDatasets() {
        if (cnt.pickedList.getPickedCount() == 1
                && cnt.pickedList.getPicked(0) instanceof BondMD) {
            initialize();
        }

    }

    /**
     * set bondMD and show its current length in the seekbar
     */
    public void setDatasets(BondMD bond){
        float bondLength = min;
        // Cleared before setProgress below is called, because a progress change would otherwise
        // call setLength with the old snapshot.
        hasSetDatasets = false;
        showSeekbar(false);

        try {
            this.bond = bond;
            atom1 = bond.atom1;
            atom2 = bond.atom2;
            // The length is read before initialize, so bondLengthEquilibrium holds the untouched
            // length.
            bondLength = getBondLength();
            bondLengthEquilibrium = bondLength;

            //bond isn't contained in any rings
            MoleculeMD molecule = cnt.uidList.getMolecule(bond);
            // Bonds in a ring get no length button; disabling the button also hides the seekbar.
            if (!molecule.isInCycle(bond)){
                setEnabledBondLength(true);
            }else{
                setEnabledBondLength(false);
            }
            initialize();
        } catch (Exception e) {
            // After an exception, the text and seekbar still update, using whatever length was
            // reached (min, 0, if the read failed).
            e.printStackTrace();
        }
        DecimalFormat dformat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        dformat.setRoundingMode(RoundingMode.DOWN);
        et_seekbar_length.setText(dformat.format(bondLength));
        // Truncating cast with no rounding: 1.538 / 0.05 = 30.76 gives progress 30, while the text
        // shows "1.53".
        seekbarLength.setProgress((int) ((bondLength - min) / step));
        hasSetDatasets = true;
    }

    public void setEnabledBondLength(boolean enable){
        if (enable){
            btn_mol_action_set_bond_length.setVisibility(View.VISIBLE);
        }
        else{
            btn_mol_action_set_bond_length.setVisibility(View.GONE);
            showSeekbar(false);
        }
    }

    /**
     *
     * @param visible
     *
     * set visible/close seekbar
     */
    public void showSeekbar(boolean visible){
        // The rotation seekbar is hidden whenever this method runs, so the two seekbars are never
        // shown together from here.
        if (cnt.findViewById(R.id.ll_bond_rotation_seekbar_angle) != null) {
            ((LinearLayout) cnt.findViewById(R.id.ll_bond_rotation_seekbar_angle)).setVisibility(View.GONE);
        }
        if (visible){
            ll_bond_length_seekbar_length.setVisibility(View.VISIBLE);
        }
        else {
            ll_bond_length_seekbar_length.setVisibility(View.GONE);
        }
    }

    /**
     * set matrixRotate/ moleculeCenter/ factor to default in initial state =>
     * set atomBig/ atomSmall
     */
    private void initialize() {
        // Resets the viewer's rotation, centre and scale factor before snapshotting, once per
        // molecule in vMolecule order.
        int indexAtom = 0;
        int indexHalfbond = 0;
        for (int i = 0; i < cnt.getCurrentUniverse().vMolecule.size(); i++) {
            MoleculeMD molecule = cnt.getCurrentUniverse().vMolecule.get(i);

            // reset matrix rotate in display
            cnt.display.viewer.setMatrixRotate(molecule.getIdentity());
            //reset moleculcenter;
            Point3fModel centerOfMolecule = cnt.centerOfMolecule(molecule);
            cnt.display.viewer.setMoleculeCenter(centerOfMolecule);
            cnt.display.viewer.resetFactor();
        }

        MoleculeMD molecule = cnt.uidList.getMolecule(bond);
        // Measured from the current positions, so a re-initialize after a drag starts from the
        // dragged length.
        initialLength = getBondLength();

        boolean[][] incMatrix = GraphOperation
                .getIncidenceMatrix(molecule);

        // Operate marks are cleared before each pass so that one traversal's marks do not affect
        // the next count.
        GraphOperation.deoperateAtomsAndBonds(molecule);
        int sumAtom1 = GraphOperation.depthFirstCountOperation(molecule,
                bond.atom1, bond, incMatrix, 0);
        GraphOperation.deoperateAtomsAndBonds(molecule);
        int sumAtom2 = GraphOperation.depthFirstCountOperation(molecule,
                bond.atom2, bond, incMatrix, 0);

        atomBig = bond.atom1;
        atomSmall = bond.atom2;

        if (sumAtom1 < sumAtom2) {
            atomSmall = bond.atom1;
            atomBig = bond.atom2;
        }

        // After this final pass, only atoms reached from atomSmall without crossing the bond carry
        // the operate mark that the snapshot loops test.
        GraphOperation.deoperateAtomsAndBonds(molecule);
        GraphOperation.depthFirstSelectOperate(molecule, atomSmall,
                bond, incMatrix);

        vInitAtomPosition.removeAllElements();
        for (indexAtom = molecule.vAtom.size() - 1; indexAtom > -1; indexAtom--) {
            AtomMD atom = molecule.vAtom.get(indexAtom);
            if (atom.operate) {
                AtomPointInit atputInit = new AtomPointInit();
                atputInit.atom = atom;
                atputInit.pt = atom.pt.copy();
                vInitAtomPosition.add(atputInit);
            }
        }

        vInitHalfbondPosition.removeAllElements();

        for (indexHalfbond = 0; indexHalfbond < molecule.vHalfbond.size(); indexHalfbond++) {
            HalfbondMD halfbond = molecule.vHalfbond.get(indexHalfbond);
            // Half-bonds are snapshotted through their owning atom's mark, so they move together
            // with the atom they belong to.
            if (halfbond.atom.operate) {
                Vector3fModel vect = halfbond.direction.copy();
                vect.normalize();

                HalfbondPointInit hbputInit = new HalfbondPointInit();
                hbputInit.hb = halfbond;
                // Stores the tip one unit out along the half-bond. For an atom at (1,0,0) with
                // direction (0,0,2), the tip is (1,0,1).
                hbputInit.pt = Vector3fModel.add(halfbond.atom.pt, vect);
                vInitHalfbondPosition.add(hbputInit);
            }
        }
        // Points from the moved end toward the fixed end, so a positive shift in setLength
        // shortens the bond.
        vectChange = new Vector3fModel(atomSmall.pt, atomBig.pt);
        vectChange.normalize();
    }

    /**
     * @return the bond length
     */
    public float getBondLength() {
        // Uses atom1 and atom2, so setDatasets must have run before this is called.
        return Point3f.distance(atom1.pt, atom2.pt);
    }

    public float getBondLengthEquilibrium() {
        return bondLengthEquilibrium;
    }

    /**
     * set bond Length
     * @param newLength
     */
    public void changeLengthBond(float newLength){
        // Moves atoms without updating the text field or seekbar. initialize must already have set
        // vectChange and the snapshots.
        setLength(newLength);
    }

    /**
     * onProgress change
     * @param value
     */
    private void dimensionChangedLength(float value) {
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        df.setRoundingMode(RoundingMode.DOWN);
        et_seekbar_length.setText(df.format(value));
        setLength(value);
    }

    /**
     * set length2 atoms of bond
     * @param newLength
     */
    private void setLength(float newLength) {
        Vector3fModel vectNewLength = vectChange.copy();
        // The shift is initial minus new. For an initial length of 1.5 and a new length of 1.2,
        // the moving side shifts 0.3 toward atomBig and the bond becomes 1.2; a new length of 1.8
        // gives -0.3, pushing the side away.
        vectNewLength.scale(initialLength - newLength);
        Matrix16f tm = Matrix16f.createTranslationMatrix(vectNewLength.dx,
                vectNewLength.dy, vectNewLength.dz);
        changePositions(tm);
    }

    /**
     * apply the matrix to the initial atom and halfbond positions
     *
     * @param m
     *            Matrix16f (3D)
     */
    private void changePositions(Matrix16f m) {
        int indexAtput = 0;
        Point3f ptnew;
        for (indexAtput = 0; indexAtput < vInitAtomPosition.size(); indexAtput++) {
            AtomPointInit atomInit = vInitAtomPosition.get(indexAtput);
            // Each atom is rebuilt from its stored snapshot point, not from its current position.
            atomInit.atom.pt = m.multiply(atomInit.pt);
        }

        // Atoms are moved first because each half-bond direction below is measured from its atom's
        // new position.
        for (indexAtput = 0; indexAtput < vInitHalfbondPosition.size(); indexAtput++) {
            HalfbondPointInit hbInit = vInitHalfbondPosition.get(indexAtput);
            ptnew = m.multiply(hbInit.pt);
            // The atom and the tip move by the same translation, so the direction stays a unit
            // vector with its snapshot orientation. In the earlier example, a tip of (1,0,1) gives
            // (0,0,1) again.
            hbInit.hb.direction = Vector3fModel.sub(ptnew, hbInit.hb.atom.pt);
        }
        cnt.display.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_mol_action_set_bond_length:
                showSeekbar(true);
                // The seekbar stays open after the left panel is closed.
                cnt.determinePanel.closeLeftPanel();
                break;
            case R.id.btn_scan_potential_energy_surface_length:

                if (!finalValidationSubmission()) {
                    // Not purchased and today's free quota is used up
                    AlertDialog.Builder adb = new AlertDialog.Builder(cnt);
                    AlertDialog dialog = adb.create();
                    dialog.setTitle("MoCubed Trial");
                    dialog.setCancelable(false);
                    dialog.setMessage("You have exceeded your daily three free cloud computing " +
                            "service requests today. Please upgrade to Premium service at the cost of only $3.99/yr for unlimited requests.");
                    // The neutral button only closes the dialog; the negative button opens the
                    // account settings screen.
                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Upgrade",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gotoMoCubedIAPAccountSettingsActivity();
                                    dialog.dismiss();
                                }
                            }
                    );
                    dialog.show();
                }
                // Purchased, or free quota left today
                else{
                    // Runs when finalValidationSubmission passes, passing the bond stored by
                    // setDatasets.
                    cnt.determinePanel.molecularAction.scanPotentialEnergySurface(true, bond);
                }
                break;

            default:
                break;
        }
    }

    private void gotoMoCubedIAPAccountSettingsActivity() {
        Intent intent
                = new Intent(cnt, MoCubedIAPAccountSettingsActivity.class);
        cnt.startActivity(intent);
    }

    private boolean finalValidationSubmission() {
        // A purchase passes regardless of the count. Without one, a count of 2 passes and a count
        // of 3 shows the dialog.
        return IAPFileTools.checkPurchaseStatus(cnt) || IAPFileTools.getQuotaSubmissionOnToday(cnt) < 3;
    }

    public static float roundFloat(float number, int scale) {
        // Going through Float.toString rounds the float's printed decimal digits, not its binary
        // value: 24.675f rounds HALF_UP to 24.68.
        BigDecimal bd = new BigDecimal(Float.toString(number));
        bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }
}
