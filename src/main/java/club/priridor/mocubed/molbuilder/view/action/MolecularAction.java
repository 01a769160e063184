/*
 * Handles the molecule builder's delete button and the dialogs that send the first molecule of the
 * current universe off for remote calculations. Each submit entry point first checks the network
 * and the atom limit. It then shows a dialog with a formula-based name, a charge and a spin state.
 * On SUBMIT it stores those choices in fields, converts the universe with workflowOut, checks
 * electron parity against the spin state, and passes the result to MoleculeSubmission or
 * MoleculeSubmissionScanPotential. The stored fields persist between dialogs and are read back
 * through the getters during submission.
 */
package club.priridor.mocubed.molbuilder.view.action;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import club.priridor.mocubed.R;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.table.AtomProperties;
import club.priridor.mocubed.molbuilder.operation.converter.Internal2MolecularData;
import club.priridor.mocubed.molbuilder.submission.MoleculeSubmission;
import club.priridor.mocubed.molbuilder.submission.MoleculeSubmissionScanPotential;
import club.priridor.mocubed.molbuilder.submission.util.LocalPeriodicTable;
import club.priridor.mocubed.molbuilder.view.panel.BondRotation;
import club.priridor.mocubed.pubchem.SearchPubChemAction;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.cheminfo.PeriodicTable;
import com.prilenex.molecularss.timestep.Bond;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Registered as the click listener of the delete button, so the constructor needs that button in
 * the activity's layout.
 */
public class MolecularAction implements View.OnClickListener {
	private static final String TAG = "MolecularAction";
	/**
	 * Static but assigned in the constructor from an integer resource, so it stays 0 until the
	 * first instance is built and is shared by every instance.
	 */
	private static int MAX_NUM_OF_ATOM_EXCEED;
	MolBuilder cnt;
	ImageButton btn_delete;
	MoleculeSubmission ms;

	/**
	 * Dialog results kept between submissions; molElecState holds the upper-cased spinner text
	 * such as "TRIPLET", and moleculeIn stays null until a medium radio button is chosen, keeping
	 * its last value for later submissions.
	 */
	String molName = "";
	String molCharge = "";
	String molElecState = "Unknown";
	String moleculeIn = null;

	/**
	 * Chooses what delSelected does: true asks to delete everything, false deletes only the picked
	 * objects.
	 */
	public boolean isDelAllMolecule = false;

	DeleteSelected deleteSelected;
	BondRotation bondRotation;

	/**
	 * Scan buffers, all cleared at the start of each submitScanPotential call; lengths or angles
	 * line up by index with the snapshots in arrMolecularSSSubmitScanPotential.
	 */
	ArrayList<MolecularSS> arrMolSSResultsScanPotential = new ArrayList<>();
	ArrayList<Float> arrBondLengthScanPotential = new ArrayList<>();
	ArrayList<Float> arrAngleScanPotential = new ArrayList<>();

	ArrayList<MolecularSS> arrMolecularSSSubmitScanPotential = new ArrayList<>();

	public MolecularAction(MolBuilder _cnt) {
		cnt = _cnt;
		deleteSelected = new DeleteSelected(cnt);
		bondRotation = new BondRotation(cnt);
		ms = new MoleculeSubmission(cnt);
		btn_delete = (ImageButton) cnt.findViewById(R.id.btn_mol_action_delete);
		btn_delete.setOnClickListener(this);
		// Read here, so every limit check in the submit methods compares against the resource
		// value from now on.
		MAX_NUM_OF_ATOM_EXCEED = cnt.getResources().getInteger(R.integer.MAX_NUM_OF_ATOM_EXCEED); // read the atom limit from resources
	}

	/**
	 * The first flag shows or hides the button (GONE rather than INVISIBLE, so it frees its layout
	 * space); the second sets the delete-all mode used by delSelected.
	 */
	public void setEnabledDeleteBtn(boolean enabled, boolean b) {
		isDelAllMolecule = b;
		btn_delete.setEnabled(enabled);
		if (enabled) {
			btn_delete.setVisibility(ImageButton.VISIBLE);
		} else {
			btn_delete.setVisibility(ImageButton.GONE);
		}
	}

	/**
	 * After a deletion the structure may fall into fragments; this keeps only the fragment with
	 * the most atoms, then tidies it up.
	 */
	public void delMolHasLessAtom()
	{
		List less = new ArrayList<>();// list of the MoleculeMD objects of all atoms
		for(int i = this.cnt.getCurrentUniverse().vMolecule.size() - 1; i > -1; --i) {
			MoleculeMD tempMd = (MoleculeMD)this.cnt.getCurrentUniverse().vMolecule.get(i);

			// collect the molecule of every atom; the smaller ones are deleted later
				for(int h = 0; h < tempMd.vAtom.size(); ++h) {
					// uidList maps an atom to the molecule that owns it; the contains check keeps
					// each molecule in the list once, however many atoms point to it.
					if(!less.contains(this.cnt.uidList.getMolecule((AtomMD)tempMd.vAtom.get(h))) ) {
						less.add(this.cnt.uidList.getMolecule((AtomMD)tempMd.vAtom.get(h)));
					}
				}
		}

		//remove the molecules which have less atoms
		while(less.size() > 1) {
			// Compares the two ends of the list and drops the smaller one, dropping the front on a
			// tie. For sizes [2, 9, 3]: 2 ≤ 3 drops 2, then 9 > 3 drops 3, leaving 9. The largest
			// can only be dropped against an equal end, so a molecule of the largest size
			// survives.
			if(((MoleculeMD)less.get(0)).vAtom.size() <= ((MoleculeMD)less.get(less.size() - 1)).vAtom.size()) {
				this.cnt.getCurrentUniverse().vMolecule.remove(less.get(0));
				less.remove(0);
			} else {
				this.cnt.getCurrentUniverse().vMolecule.remove(less.get(less.size() - 1));
				less.remove(less.size() - 1);
			}
		}

		// if only one atom remains, clear its half bonds; otherwise add hydrogens
		try {
			// get(0) throws when no molecule is left, and addHydrogens may also throw; either case
			// falls into the catch, which resets to an empty universe.
			if(this.cnt.getCurrentUniverse().vMolecule.get(0).vAtom.size() == 1) {
				Log.d(TAG, "Clear halfbond");
				this.cnt.getCurrentUniverse().vMolecule.get(0).vHalfbond.clear();
			} else {
				Log.d(TAG, "Add Hydrogen");
				this.cnt.determinePanel.periodicTableLimited.addHydrogens();
			}
		} catch (Exception e) {
			// Clearing everything is the fallback state when the survivor cannot be tidied.
			try {
				deleteAllMolecule();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Order matters: delete, prune fragments, clear the pick list, refit and redraw, then refresh
	 * the panel. The left panel is closed only when a molecule remains.
	 */
	public void delSelected() {
		if (!this.isDelAllMolecule) {
			this.deleteSelected.execute();
			this.delMolHasLessAtom();
			this.cnt.pickedList.removeAllPicked();
			this.cnt.display.fitToScreen();
			this.cnt.display.invalidate();
			if(cnt.getCurrentUniverse().vMolecule.size() > 0)
				this.cnt.determinePanel.closeLeftPanel();
			this.cnt.determinePanel.perform();

		} else {
			(new AlertDialog.Builder(this.cnt)).setMessage("Delete all?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				// Runs only after the user confirms; Cancel has no listener and just closes the
				// dialog.
				public void onClick(DialogInterface dialog, int which) {
					MolecularAction.this.deleteAllMolecule();
				}
			}).setNegativeButton("Cancel", null).show();
		}
	}

	/**
	 * Picks are cleared before the molecules go, then the delete button is hidden and its mode
	 * reset to delete-selected.
	 */
	public void deleteAllMolecule() {
		this.cnt.pickedList.removeAllPicked();

		for(int i = this.cnt.getCurrentUniverse().vMolecule.size() - 1; i > -1; --i) {
			this.cnt.getCurrentUniverse().vMolecule.remove(i);
		}

		this.setEnabledDeleteBtn(false, false);
		this.cnt.display.invalidate();
		this.cnt.determinePanel.perform();
	}

	/**
	 * Resets every selection state at once: fixed and normal picks, the measure mode (0) and the
	 * polygon selection points.
	 */
	public void deSelect() {
		this.cnt.pickedFixedObject.removeAllPicked();
		this.cnt.pickedList.removeAllPicked();
		this.cnt.measureType = 0;
		this.cnt.vPoligonSelection.clear();
	}

	/**
	 * Optimisation submission. Requires at least one molecule in the universe, because the size
	 * check reads molecule 0, and only that molecule's atoms count against the limit.
	 */
	public void submitMolecule() {
		if (!cnt.isNetworkAvailable()) {
			Toast.makeText(cnt.getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
			return;
		}

		int numberAtom = cnt.getCurrentUniverse().vMolecule.get(0).vAtom.size();
		if (numberAtom > MAX_NUM_OF_ATOM_EXCEED) {
			final Toast tag = Toast.makeText(cnt.getApplicationContext(), "During our free trial, molecule size is limited to " + MAX_NUM_OF_ATOM_EXCEED + " atoms or less. Your molecule exceeds this limit.", Toast.LENGTH_SHORT);
			// A short toast vanishes quickly; re-showing it every second for 7 seconds keeps the
			// limit message on screen.
			tag.show();
			(new CountDownTimer(7000, 1000) {
				public void onTick(long millisUntilFinished) {
					tag.show(); //Show the tag at every 1 seconds interval for 7000 milliseconds.
				}

				public void onFinish() {
					tag.show();
				}
			}).start();
			return;
		}

		//Alert to enter Molecule's name to submit for Optimization.
		View view_a1 = cnt.getLayoutInflater().inflate(R.layout.molecule_information_submit_opt, null);
		// The view ids are shared by all four submit layouts, so the dialog setup below is the
		// same in each method.
		final EditText et_molecule_info_name = (EditText) view_a1.findViewById(R.id.et_molecule_info_name);
		final Spinner sp_molecule_info_charge = (Spinner) view_a1.findViewById(R.id.sp_molecule_info_charge);
		final Spinner sp_molecule_info_spin_state = (Spinner) view_a1.findViewById(R.id.sp_molecule_info_spin_state);

		// The formula is only a suggested name; any failure, such as an empty molecule list,
		// leaves the field blank.
		try {
			String formula = calculateMolecularFormula();
			et_molecule_info_name.setText(formula); // suggest a default name
		} catch (Exception e) {
			et_molecule_info_name.setText("");
		}

		// Charges -5 to 5 as strings, so "0" sits at position 5 and is selected by default; the
		// chosen text is later parsed with Integer.parseInt and Float.parseFloat.
		List<String> list = new ArrayList<>();
		for (int i = -5; i <= 5; i++)
			list.add(Integer.toString(i));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(cnt, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_molecule_info_charge.setAdapter(dataAdapter); // Populate Spinner menu: Set Charge of molecule
		sp_molecule_info_charge.setSelection(dataAdapter.getPosition(Integer.toString(0)));// Select charge = 0 as default

		// Display names whose upper-cased forms match the keys in getMolElecState and
		// validate2Submit; "Unknown" is at position 0 and is the default unless the molecule is
		// O2.
		List<String> list1 = new ArrayList<>();
		list1.add("Unknown");
		list1.add("Singlet");
		list1.add("Doublet");
		list1.add("Triplet");
		list1.add("Quartet");
		list1.add("Quintet");
		list1.add("Sextet");

		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(cnt, android.R.layout.simple_spinner_item, list1);
		dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_molecule_info_spin_state.setAdapter(dataAdapter1); // Populate menu: Set Electron Spin State of molecule

		if (isO2Molecule()) { // set default spin state to "Triplet" if build O2 molecule
			sp_molecule_info_spin_state.setSelection(dataAdapter1.getPosition("Triplet"));
		}

		AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(cnt);
		alertDialogBuilder1.setView(view_a1);
		// An empty listener still makes the builder create the positive button; its real handler
		// is attached after show(), because getButton returns null earlier.
		alertDialogBuilder1.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialogBuilder1.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// The dialog can only be closed through its buttons, not by back or an outside tap.
		alertDialogBuilder1.setCancelable(false);
		final AlertDialog alertDialog1 = alertDialogBuilder1.create();
		alertDialog1.show();
		// Setting the button's own View listener replaces the dialog's auto-dismiss. Every early
		// return below therefore leaves the dialog open for correction.
		alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A blank or whitespace-only name keeps the dialog open.
				if (et_molecule_info_name.getText().toString().trim().length() == 0) {
					Toast.makeText(cnt, "Enter the name of the molecule?", Toast.LENGTH_LONG).show();
				} else {

					try {
						molName = et_molecule_info_name.getText().toString().trim();
						molCharge = String.valueOf(sp_molecule_info_charge.getSelectedItem());
						molElecState = String.valueOf(sp_molecule_info_spin_state.getSelectedItem()).toUpperCase();
					} catch (Exception e) {
						Toast.makeText(cnt.getApplicationContext(), "Error! Can not get Charge/ Elec. State.", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						return; // quit command if error getting information
					}

					// With no network the dialog still closes at the dismiss below, after the
					// toast.
					if (!cnt.isNetworkAvailable()) {
						Toast.makeText(cnt.getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

					} else {
						// workflowOut returns null for an empty structure; validate2Submit passes
						// null through, and submitMolecularPerform then reports the error.
						final MolecularSS molecularSS = workflowOut();
						if (!validate2Submit(molecularSS)) {
							final Toast tag = Toast.makeText(cnt.getApplicationContext(), "Spin state is not consistent with the number of electrons", Toast.LENGTH_SHORT);
							tag.show();
							(new CountDownTimer(3000, 1000) {
								// Re-showing the toast every second keeps the mismatch message
								// visible for about 3 seconds, while the dialog stays open to pick
								// another spin state.
								public void onTick(long millisUntilFinished) {
									tag.show();//Show the tag at every 1 seconds interval for 3000 milliseconds.
								}

								public void onFinish() {
									tag.show();
								}
							}).start();
							return;
						}
						submitMolecularPerform(molecularSS, RunType.OPT);
					}
					// Reached after a submission attempt or a network failure, but not after a
					// validation failure.
					alertDialog1.dismiss();
				}// end else
			}
		});
	}

	/**
	 * True only when molecule 0 has exactly two atoms, both with atomic number 8; used to
	 * preselect Triplet.
	 */
	public boolean isO2Molecule() {
		return cnt.getCurrentUniverse().vMolecule.get(0).vAtom.size() == 2 &&
				cnt.getCurrentUniverse().vMolecule.get(0).vAtom.get(0).atomicNumber == 8 &&
				cnt.getCurrentUniverse().vMolecule.get(0).vAtom.get(1).atomicNumber == 8;
	}

	/*
	 * Submit for optimization with IR spectrum
     */
	public void submitMoleculeHasIRSpectrum() {
		// Same flow as submitMolecule, with the IR layout and RunType.OPT_IR passed to the
		// submission.
		if (!cnt.isNetworkAvailable()) {
			Toast.makeText(cnt.getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
			return;
		}

		int numberAtom = cnt.getCurrentUniverse().vMolecule.get(0).vAtom.size();
		if (numberAtom > MAX_NUM_OF_ATOM_EXCEED) {
			final Toast tag = Toast.makeText(cnt.getApplicationContext(), "During our free trial, molecule size is limited to " + MAX_NUM_OF_ATOM_EXCEED + " atoms or less. Your molecule exceeds this limit.", Toast.LENGTH_SHORT);
			tag.show();
			(new CountDownTimer(7000, 1000) {
				public void onTick(long millisUntilFinished) {
					tag.show(); //Show the tag at every 1 seconds interval for 7000 milliseconds.
				}

				public void onFinish() {
					tag.show();
				}
			}).start();
			return;
		}

		//Alert to enter Molecule's name to submit for Optimization.
		View view_a1 = cnt.getLayoutInflater().inflate(R.layout.molecule_information_submit_opt_ir, null);
		final EditText et_molecule_info_name = (EditText) view_a1.findViewById(R.id.et_molecule_info_name);
		final Spinner sp_molecule_info_charge = (Spinner) view_a1.findViewById(R.id.sp_molecule_info_charge);
		final Spinner sp_molecule_info_spin_state = (Spinner) view_a1.findViewById(R.id.sp_molecule_info_spin_state);

		try {
			String formula = calculateMolecularFormula();
			et_molecule_info_name.setText(formula); // suggest a default name
		} catch (Exception e) {
			et_molecule_info_name.setText("");
		}

		List<String> list = new ArrayList<>();
		for (int i = -5; i <= 5; i++)
			list.add(Integer.toString(i));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(cnt, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_molecule_info_charge.setAdapter(dataAdapter); // Populate Spinner menu: Set Charge of molecule
		sp_molecule_info_charge.setSelection(dataAdapter.getPosition(Integer.toString(0)));// Select charge = 0 as default

		List<String> list1 = new ArrayList<>();
		list1.add("Unknown");
		list1.add("Singlet");
		list1.add("Doublet");
		list1.add("Triplet");
		list1.add("Quartet");
		list1.add("Quintet");
		list1.add("Sextet");

		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(cnt, android.R.layout.simple_spinner_item, list1);
		dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_molecule_info_spin_state.setAdapter(dataAdapter1); // Populate menu: Set Electron Spin State of molecule

		if (isO2Molecule()) { // set default spin state to "Triplet" if build O2 molecule
			sp_molecule_info_spin_state.setSelection(dataAdapter1.getPosition("Triplet"));
		}

		AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(cnt);
		alertDialogBuilder1.setView(view_a1);
		alertDialogBuilder1.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialogBuilder1.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialogBuilder1.setCancelable(false);
		final AlertDialog alertDialog1 = alertDialogBuilder1.create();
		alertDialog1.show();
		alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (et_molecule_info_name.getText().toString().trim().length() == 0) {
					Toast.makeText(cnt, "Enter the name of the molecule?", Toast.LENGTH_LONG).show();
				} else {

					try {
						molName = et_molecule_info_name.getText().toString().trim();
						molCharge = String.valueOf(sp_molecule_info_charge.getSelectedItem());
						molElecState = String.valueOf(sp_molecule_info_spin_state.getSelectedItem()).toUpperCase();
					} catch (Exception e) {
						Toast.makeText(cnt.getApplicationContext(), "Error! Cannot get Charge/ Elec. State.", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						return; // quit command if error getting information
					}

					if (!cnt.isNetworkAvailable()) {
						Toast.makeText(cnt.getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

					} else {
						final MolecularSS molecularSS = workflowOut();
						if (!validate2Submit(molecularSS)) {
							final Toast tag = Toast.makeText(cnt.getApplicationContext(), "Spin state is not consistent with the number of electrons", Toast.LENGTH_SHORT);
							tag.show();
							(new CountDownTimer(3000, 1000) {
								public void onTick(long millisUntilFinished) {
									tag.show();//Show the tag at every 1 seconds interval for 3000 milliseconds.
								}

								public void onFinish() {
									tag.show();
								}
							}).start();
							return;

						}
						submitMolecularPerform(molecularSS, RunType.OPT_IR);
					}
					alertDialog1.dismiss();
				}// end else
			}
		});
	}

	/**
	 * Counts atoms of molecule 0 by atomic number, then writes C, H and O first and the rest in
	 * HashMap iteration order, which is not sorted. A count of 1 omits the number: two carbons,
	 * six hydrogens and one oxygen give "C2H6O", and with no carbon water gives "H2O".
	 */
	private String calculateMolecularFormula() {
		String formula = "";
		HashMap<Integer, Integer> mapElement = new HashMap<>();
		for (int i = 0; i < cnt.getCurrentUniverse().vMolecule.get(0).vAtom.size(); i++) {
			AtomMD atomMD = cnt.getCurrentUniverse().vMolecule.get(0).vAtom.get(i);
			// A null lookup means the element has not been seen yet, so it starts at 1.
			if (mapElement.get(atomMD.atomicNumber) != null) {
				mapElement.put(atomMD.atomicNumber, mapElement.get(atomMD.atomicNumber) + 1);
			} else {
				mapElement.put(atomMD.atomicNumber, 1);
			}
		}

		if (mapElement.get(6) != null) { // Carbon always in the first place
			formula = (mapElement.get(6) == 1) ? "C" : "C" + mapElement.get(6);
			mapElement.remove(6);
		}

		if (mapElement.get(1) != null) { // Hydrogen always in the second place
			formula = (mapElement.get(1) == 1) ? formula + "H" : formula + "H" + mapElement.get(1);
			mapElement.remove(1);
		}

		if (mapElement.get(8) != null) { // Oxygen always in the third place
			formula = (mapElement.get(8) == 1) ? formula + "O" : formula + "O" + mapElement.get(8);
			mapElement.remove(8);
		}

		for (Map.Entry<Integer, Integer> entry : mapElement.entrySet()) {
			String symbol = AtomProperties.getAtomicSymbol(entry.getKey());
			formula = (entry.getValue() == 1) ? formula + symbol : formula + symbol + entry.getValue();
		}

		return formula;
	}

	/*
	 * Compute Single Point Energy
	 */
	public void submitMoleculeComputeSinglePointEnergy() {
		// Single point energy submission; like submitMolecule, but the dialog also asks for the
		// medium through a radio group.
		if (!cnt.isNetworkAvailable()) {
			Toast.makeText(cnt.getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
			return;
		}

		int numberAtom = cnt.getCurrentUniverse().vMolecule.get(0).vAtom.size();
		if (numberAtom > MAX_NUM_OF_ATOM_EXCEED) {
			final Toast tag = Toast.makeText(cnt.getApplicationContext(), "During our free trial, molecule size is limited to " + MAX_NUM_OF_ATOM_EXCEED + " atoms or less. Your molecule exceeds this limit.", Toast.LENGTH_SHORT);
			tag.show();
			(new CountDownTimer(7000, 1000) {
				public void onTick(long millisUntilFinished) {
					tag.show(); //Show the tag at every 1 seconds interval for 7000 milliseconds.
				}

				public void onFinish() {
					tag.show();
				}
			}).start();
			return;
		}

		//Alert to enter Molecule's name to submit.
		View view_a1 = cnt.getLayoutInflater().inflate(R.layout.molecule_information_submit_single_point_energy, null);
		final EditText et_molecule_info_name = (EditText) view_a1.findViewById(R.id.et_molecule_info_name);
		final Spinner sp_molecule_info_charge = (Spinner) view_a1.findViewById(R.id.sp_molecule_info_charge);
		final Spinner sp_molecule_info_spin_state = (Spinner) view_a1.findViewById(R.id.sp_molecule_info_spin_state);
		final RadioGroup radioGroup = (RadioGroup) view_a1.findViewById(R.id.rd_group_molecule_info_molecule_in);

		try {
			String formula = calculateMolecularFormula();
			et_molecule_info_name.setText(formula); // suggest a default name
		} catch (Exception e) {
			e.printStackTrace();
			et_molecule_info_name.setText("");
		}

		List<String> list = new ArrayList<>();
		for (int i = -5; i <= 5; i++)
			list.add(Integer.toString(i));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(cnt, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_molecule_info_charge.setAdapter(dataAdapter); // Populate Spinner menu: Set Charge of molecule
		sp_molecule_info_charge.setSelection(dataAdapter.getPosition(Integer.toString(0)));// Select charge = 0 as default

		List<String> list1 = new ArrayList<>();
		list1.add("Unknown");
		list1.add("Singlet");
		list1.add("Doublet");
		list1.add("Triplet");
		list1.add("Quartet");
		list1.add("Quintet");
		list1.add("Sextet");

		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(cnt, android.R.layout.simple_spinner_item, list1);
		dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_molecule_info_spin_state.setAdapter(dataAdapter1); // Populate menu: Set Electron Spin State of molecule

		if (isO2Molecule()) { // set default spin state to "Triplet" if build O2 molecule
			sp_molecule_info_spin_state.setSelection(dataAdapter1.getPosition("Triplet"));
		}

		AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(cnt);
		alertDialogBuilder1.setView(view_a1);
		alertDialogBuilder1.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialogBuilder1.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialogBuilder1.setCancelable(false);
		final AlertDialog alertDialog1 = alertDialogBuilder1.create();
		alertDialog1.show();
		alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (et_molecule_info_name.getText().toString().trim().length() == 0) {
					Toast.makeText(cnt, "Enter the name of the molecule?", Toast.LENGTH_LONG).show();
				} else {

					try {
						molName = et_molecule_info_name.getText().toString().trim();
						molCharge = String.valueOf(sp_molecule_info_charge.getSelectedItem());
						molElecState = String.valueOf(sp_molecule_info_spin_state.getSelectedItem()).toUpperCase();

						// With no radio button checked, the id is -1, neither case matches, and
						// moleculeIn keeps its previous value (null if never set).
						switch (radioGroup.getCheckedRadioButtonId()) {
							case R.id.rd_molecule_info_molecule_in_aqueous_solution :
								moleculeIn = "SOLUTION";
								break;
							case R.id.rd_molecule_info_molecule_in_gas_phase :
								moleculeIn = "GAS_PHASE";
								break;
						}

					} catch (Exception e) {
						Toast.makeText(cnt.getApplicationContext(), "Error! Cannot get parameter input.", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						return; // quit command if error getting information
					}

					if (!cnt.isNetworkAvailable()) {
						Toast.makeText(cnt.getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

					} else {
						final MolecularSS molecularSS = workflowOut();
						if (!validate2Submit(molecularSS)) {
							final Toast tag = Toast.makeText(cnt.getApplicationContext(), "Spin state is not consistent with the number of electrons", Toast.LENGTH_SHORT);
							tag.show();
							(new CountDownTimer(3000, 1000) {
								public void onTick(long millisUntilFinished) {
									tag.show();//Show the tag at every 1 seconds interval for 3000 milliseconds.
								}

								public void onFinish() {
									tag.show();
								}
							}).start();
							return;

						}
						submitMolecularPerform(molecularSS, RunType.SINGLE_POINT_ENERGY);
					}
					alertDialog1.dismiss();
				}// end else
			}
		});
	}

	/**
	 * isSPBondLength chooses a bond-length scan (true) or a rotation scan (false). The dialog here
	 * collects name, charge, spin and medium, and the scan itself runs in submitScanPotential.
	 */
	public void scanPotentialEnergySurface(final boolean isSPBondLength, final BondMD bondMD) {
		if (!cnt.isNetworkAvailable()) {
			Toast.makeText(cnt.getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
			return;
		}

		int numberAtom = cnt.getCurrentUniverse().vMolecule.get(0).vAtom.size();
		if (numberAtom > MAX_NUM_OF_ATOM_EXCEED) {
			final Toast tag = Toast.makeText(cnt.getApplicationContext(), "During our free trial, molecule size is limited to " + MAX_NUM_OF_ATOM_EXCEED + " atoms or less. Your molecule exceeds this limit.", Toast.LENGTH_SHORT);
			tag.show();
			(new CountDownTimer(7000, 1000) {
				public void onTick(long millisUntilFinished) {
					tag.show(); //Show the tag at every 1 seconds interval for 7000 milliseconds.
				}

				public void onFinish() {
					tag.show();
				}
			}).start();
			return;
		}

		//Alert to enter Molecule's name to submit.
		View view_a1 = cnt.getLayoutInflater().inflate(R.layout.molecule_information_submit_scan_potential_energy_surface, null);
		final EditText et_molecule_info_name = (EditText) view_a1.findViewById(R.id.et_molecule_info_name);
		final Spinner sp_molecule_info_charge = (Spinner) view_a1.findViewById(R.id.sp_molecule_info_charge);
		final Spinner sp_molecule_info_spin_state = (Spinner) view_a1.findViewById(R.id.sp_molecule_info_spin_state);
		final RadioGroup radioGroup = (RadioGroup) view_a1.findViewById(R.id.rd_group_molecule_info_molecule_in);

		try {
			String formula = calculateMolecularFormula();
			et_molecule_info_name.setText(formula); // suggest a default name
		} catch (Exception e) {
			et_molecule_info_name.setText("");
		}

		List<String> list = new ArrayList<>();
		for (int i = -5; i <= 5; i++)
			list.add(Integer.toString(i));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(cnt, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_molecule_info_charge.setAdapter(dataAdapter); // Populate Spinner menu: Set Charge of molecule
		sp_molecule_info_charge.setSelection(dataAdapter.getPosition(Integer.toString(0)));// Select charge = 0 as default

		List<String> list1 = new ArrayList<>();
		list1.add("Unknown");
		list1.add("Singlet");
		list1.add("Doublet");
		list1.add("Triplet");
		list1.add("Quartet");
		list1.add("Quintet");
		list1.add("Sextet");

		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(cnt, android.R.layout.simple_spinner_item, list1);
		dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_molecule_info_spin_state.setAdapter(dataAdapter1); // Populate menu: Set Electron Spin State of molecule

		if (isO2Molecule()) { // set default spin state to "Triplet" if build O2 molecule
			sp_molecule_info_spin_state.setSelection(dataAdapter1.getPosition("Triplet"));
		}

		AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(cnt);
		alertDialogBuilder1.setView(view_a1);
		alertDialogBuilder1.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialogBuilder1.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialogBuilder1.setCancelable(false);
		final AlertDialog alertDialog1 = alertDialogBuilder1.create();
		alertDialog1.show();
		alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (et_molecule_info_name.getText().toString().trim().length() == 0) {
					Toast.makeText(cnt, "Enter the name of the molecule?", Toast.LENGTH_LONG).show();
				} else {
					try {
						molName = et_molecule_info_name.getText().toString().trim();
						molCharge = String.valueOf(sp_molecule_info_charge.getSelectedItem());
						molElecState = String.valueOf(sp_molecule_info_spin_state.getSelectedItem()).toUpperCase();

						switch (radioGroup.getCheckedRadioButtonId()) {
							case R.id.rd_molecule_info_molecule_in_aqueous_solution :
								moleculeIn = "SOLUTION";
								break;
							case R.id.rd_molecule_info_molecule_in_gas_phase :
								moleculeIn = "GAS_PHASE";
								break;
						}

					} catch (Exception e) {
						Toast.makeText(cnt.getApplicationContext(), "Error! Cannot get parameter input.", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						return; // quit command if error getting information
					}

					if (!cnt.isNetworkAvailable()) {
						Toast.makeText(cnt.getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

					} else {
						// This conversion of the current geometry only feeds the spin check; the
						// scan builds its own snapshots.
						final MolecularSS molecularSS = workflowOut();
						if (!validate2Submit(molecularSS)) {
							final Toast tag = Toast.makeText(cnt.getApplicationContext(), "Spin state is not consistent with the number of electrons", Toast.LENGTH_SHORT);
							tag.show();
							(new CountDownTimer(3000, 1000) {
								public void onTick(long millisUntilFinished) {
									tag.show();//Show the tag at every 1 seconds interval for 3000 milliseconds.
								}

								public void onFinish() {
									tag.show();
								}
							}).start();
							return;

						}
						// The scan path bypasses submitMolecularPerform and generates several
						// geometries from the stored dialog values.
						submitScanPotential(isSPBondLength, bondMD);
					}
					alertDialog1.dismiss();
				}// end else
			}
		});
	}

	/**
	 * search PubChem with the molecule structure in xyz format
	 */
	public void pubchemSearch() {
		// Sends every molecule of the universe as xyz text to the PubChem search action.
		SearchPubChemAction searchPubChemAction = new SearchPubChemAction(cnt);
		String xyz = getCoordinatesOfMolData();

		searchPubChemAction.perform(xyz);
	}

	/**
	 * return molecule structure in the xyz format
	 *
	 * @return result that contains the data in xyz format
	 */
	public String getCoordinatesOfMolData() {
		// Writes one xyz block per molecule: atom count, a fixed comment line, then one line per
		// atom with symbol and tab-separated x, y, z. A water molecule gives "3", "input.xyz" and
		// three atom lines.
		StringBuffer result = new StringBuffer();
		for (int I = 0; I < this.cnt.getCurrentUniverse().vMolecule.size(); I++) {
			MoleculeMD molecule = (MoleculeMD) this.cnt.getCurrentUniverse().vMolecule.get(I);
			result.append(molecule.vAtom.size());
			result.append("\n");
			result.append("input.xyz"); // simulate file name
			result.append("\n");
			for (int i = 0; i < molecule.vAtom.size(); i++) {
				AtomMD atom = (AtomMD) molecule.vAtom.get(i);
				result.append(AtomProperties.getAtomicSymbol(atom.atomicNumber));
				result.append("\t");
				result.append(atom.pt.x);
				result.append("\t");
				result.append(atom.pt.y);
				result.append("\t");
				result.append(atom.pt.z);
				result.append("\n");
			}
		}
		return result.toString();
	}

	/**
	 * Builds one geometry per scan point and submits them all as single point energy runs,
	 * labelled with the lengths or angles.
	 */
	private void submitScanPotential(final boolean isSPBondLength, final BondMD bondMD) {
		if (!cnt.isNetworkAvailable()) {
			Toast.makeText(cnt.getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

		} else {
			arrMolSSResultsScanPotential.clear(); // Reset the Arraylist.
			arrBondLengthScanPotential.clear();
			arrAngleScanPotential.clear();
			arrMolecularSSSubmitScanPotential.clear();

			float factor, tempValue, bondLengthEquilibrium;
			final int runType = RunType.SINGLE_POINT_ENERGY;

			if (isSPBondLength) {
				// The bond being scanned is the one the bondLength panel works on; its current
				// length is the reference and is restored after the scan.
				bondLengthEquilibrium = cnt.determinePanel.bondLength.getBondLengthEquilibrium(); // get the current bond length

				// scan from 0.7 to 2 times the equilibrium length in steps of 0.1, rounded down to 2 decimals
				factor = (float) 0.7;
				// Factor 0.7, 0.8, … multiplies the reference length. Each product is truncated to
				// two decimals (RoundingMode.DOWN, with US symbols so the text reads back with a
				// dot). A product such as 1.0499999 therefore becomes 1.04. The loop stops once
				// the truncated value passes twice the reference.
				while (true) {
					DecimalFormat df2 = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
					df2.setRoundingMode(RoundingMode.DOWN);

					tempValue = Float.parseFloat(df2.format(bondLengthEquilibrium * factor));
					if (!(tempValue <= bondLengthEquilibrium * 2.0))
						break;
					arrBondLengthScanPotential.add(tempValue);
					factor += 0.1;
				}

				//Set an array of MolecularSS to apply to molecular SS -> submit
				for (int i = 0; i < arrBondLengthScanPotential.size(); i++) {
					// Change bond length
					cnt.determinePanel.bondLength.changeLengthBond(arrBondLengthScanPotential.get(i));
					// changeLengthBond alters the live structure, and workflowOut then captures
					// that geometry, so each snapshot carries a different length.
					arrMolecularSSSubmitScanPotential.add(workflowOut());
				}
				// Puts the bond back to its starting length after all snapshots are taken.
				cnt.determinePanel.bondLength.changeLengthBond(bondLengthEquilibrium);

				MoleculeSubmissionScanPotential moleculeSubmissionScanPotential = new MoleculeSubmissionScanPotential(cnt);
				moleculeSubmissionScanPotential.perform(isSPBondLength, arrMolecularSSSubmitScanPotential,
						arrBondLengthScanPotential, getMolName(), Float.parseFloat(getMolCharge()),
						molElecState, runType, moleculeIn);

			} else {
				float angle = -15;

				// angles from 0 to 360 degrees in steps of 15
				while (true) {
					// Starting from -15, the first pass yields 0; angles 0, 15, …, 360 are added,
					// 25 values including both ends.
					angle = (float) (angle + 15);
					if (!(angle <= 360))
						break;
					arrAngleScanPotential.add(angle);
				}

				for (int i = 0; i < arrAngleScanPotential.size(); i++) {
					// Each angle is applied to the live structure before workflowOut captures it.
					cnt.determinePanel.bondRotation.changeAngleForScanPotential(arrAngleScanPotential.get(i));
					arrMolecularSSSubmitScanPotential.add(workflowOut());
				}

				MoleculeSubmissionScanPotential moleculeSubmissionScanPotential = new MoleculeSubmissionScanPotential(cnt);
				moleculeSubmissionScanPotential.perform(isSPBondLength, arrMolecularSSSubmitScanPotential,
						arrAngleScanPotential, getMolName(), Float.parseFloat(getMolCharge()),
						molElecState, runType, moleculeIn);
			}
		}
	}

	/**
	 * Null means workflowOut found an empty structure. MoleculeSubmission is recreated if missing,
	 * and the charge text such as "-2" becomes -2.0f.
	 */
	private void submitMolecularPerform(MolecularSS molSS, int runType) {
		if (molSS != null) {
			if (cnt.isNetworkAvailable()) {
				if (ms == null)
					ms = new MoleculeSubmission(cnt);

				ms.perform(molSS, getMolName(), Float.parseFloat(getMolCharge()), molElecState, runType, moleculeIn);

			} else {
				Toast.makeText(cnt.getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(cnt.getApplicationContext(), "An error has occurred with this molecule!\nUnable to submit. Please try again", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ensure that the molecule is appropriate to submit for calculation.
	 * Check the information of molecule including: number of electron, charge, electron spin state
	 *
	 * @return boolean
	 */
	private boolean validate2Submit(MolecularSS ss) {
		// A null snapshot passes here so that submitMolecularPerform can report the error itself.
		boolean result = true; // assume the result is TRUE at the beginning
		if (ss == null)
			return result; // nothing to check; the submission reports the missing molecule
		String electronSpinState = molElecState;
		String molCoordinate = coordinateString(ss);
		int numberOfElectron = countElectron(molCoordinate);
		int charge = Integer.parseInt(getMolCharge());

		// Electrons left after the charge decide the allowed multiplicity. Using != 0 also catches
		// negative odd values, since -3 % 2 is -1 in Java. For example, 10 counted electrons with
		// charge -1 give 11, so Doublet, Quartet, Sextet, Octet or Unknown is needed.
		if ((numberOfElectron - charge) % 2 != 0) { // if number of electron is ODD
			// electron spin state must be: Doublet, Quartet, ... or Unknown
			if (!(electronSpinState.equals("DOUBLET")
					|| electronSpinState.equals("QUARTET")
					|| electronSpinState.equals("SEXTET")
					|| electronSpinState.equals("OCTET")
					|| electronSpinState.equals("UNKNOWN")))
				result = false;
			else
				result = true;

		} else { // if number of electron is EVEN
			// electron spin state must be: Singlet, Triplet, Quintet, Septet, Notet or Unknown
			if (!(electronSpinState.equals("SINGLET")
					|| electronSpinState.equals("TRIPLET")
					|| electronSpinState.equals("QUINTET")
					|| electronSpinState.equals("SEPTET")
					|| electronSpinState.equals("NOTET")
					|| electronSpinState.equals("UNKNOWN")))
				result = false;
			else
				result = true;
		}
		return result;
	}

	/**
	 * Convert the coordinate of molecular structure of Atoms into the String
	 */
	private String coordinateString(MolecularSS molecularSS) {
		// Writes one line per atom: symbol, then coordinates from the last timestep. No trailing
		// newline is added. Without timesteps only symbols are written, and countElectron then
		// counts 0, because it needs more than one token per line.
		StringBuffer strBuff = new StringBuffer();
		Vector<Atom> atoms = molecularSS.vAtom;
		if (atoms != null) {
			HashMap<Atom, Point3D> atomCoords = null;
			Timestep ts;

			//Get the last timestep in order to determine the coordinates
			if (!molecularSS.vTimestep.isEmpty()) {
				// Only the final timestep's positions are used, so the coordinates reflect the
				// latest frame.
				ts = molecularSS.vTimestep.get(molecularSS.vTimestep.size() - 1);
				atomCoords = ts.hmAtomPosition;

				//Acquire list of bonds
				if (ts.vBond != null && !ts.vBond.isEmpty()) {
					HashMap<String, Integer> hmBond = new HashMap<String, Integer>();
					for (int b = 0; b < ts.vBond.size(); b++) {
						Bond bond = ts.vBond.get(b);
						hmBond.put(molecularSS.vAtom.indexOf(bond.atom1) + " " + molecularSS.vAtom.indexOf(bond.atom2), bond.bondType);
					}
				}
			}

			for (int i = 0; i < atoms.size(); i++) {
				Atom atom = atoms.get(i);

				strBuff.append(PeriodicTable.getAtomicSymbol(atom.atomicNumber));
				if (atomCoords != null) {
					// Coordinates are looked up by the Atom object, so the timestep map must use
					// the same instances as vAtom.
					Point3D crds = atomCoords.get(atom); // get coordinates of an atom from the position of this atom
					strBuff.append("    ");
					strBuff.append(crds.x);
					strBuff.append("   \t");
					strBuff.append(crds.y);
					strBuff.append("   \t");
					strBuff.append(crds.z);
				}
				if (i != atoms.size() - 1)
					strBuff.append("\n");
			}

		} else
			Log.e("ERROR", "There are no atoms present in the incoming MolecularSS");

		return strBuff.toString();
	}

	/**
	 * Sums a per-element value from LocalPeriodicTable for the first token of each line that has
	 * at least two tokens.
	 */
	private int countElectron(String molCoordinate) {
		int countNumberOfElectron = 0;
		LocalPeriodicTable localPeriodicTable = new LocalPeriodicTable();
		// An empty string would split into one empty line, so it returns 0 directly.
		if (molCoordinate.equals("")) {
			return 0;
		}

		String[] lines = molCoordinate.split("\n");
		for (int l = 0; l < lines.length; l++) {
			String line = lines[l];
			StringTokenizer tokenizerElectron = new StringTokenizer(line);
			int numberToken = tokenizerElectron.countTokens();

			//A line of coordinate is accepted if it contains at least more than 1 string
			//to avoid empty line or the coordinate line first line (number of atoms)
			if (numberToken > 1) {
				String atomText = tokenizerElectron.nextToken();
				// Concatenating a missing entry gives the text "null", which is how unsupported
				// elements are spotted and skipped, adding nothing to the count.
				String numberOfElectron = "" + localPeriodicTable.table.get(atomText);
				if (numberOfElectron.equals("null")) //If number of electron is null, it means the element is not supported
					continue;

				countNumberOfElectron += Integer.parseInt(numberOfElectron);
			}
		}
		System.out.println("Number of electron: " + countNumberOfElectron);
		return countNumberOfElectron;
	}

	/**
	 * Returns null when there are no molecules or any molecule has no atoms. Otherwise it strips
	 * half bonds from every molecule in the live model before converting. This means a call
	 * changes the displayed structure as well as producing the MolecularSS.
	 */
	public MolecularSS workflowOut() {
		boolean isEmptyMolSS = (cnt.getCurrentUniverse().vMolecule.size() == 0);

		for (int i = 0; i < cnt.getCurrentUniverse().vMolecule.size(); i++) {
			if (cnt.getCurrentUniverse().vMolecule.get(i).vAtom.size() == 0) {
				isEmptyMolSS = true;
				break;
			}
		}

		if (isEmptyMolSS) {
			Log.w(TAG, "The molecular is wrong ! Maybe it's empty");
			return null; // immediately returns
		}

		// clear the half bonds of every molecule before converting
		for (int i = 0; i < this.cnt.getCurrentUniverse().vMolecule.size(); i++) {
			MoleculeMD mola = cnt.getCurrentUniverse().vMolecule.get(i);
			if (mola.vHalfbond.size() > 0)
				mola.vHalfbond.removeAllElements();
		}

		// The converter receives this action along with the activity.
		Internal2MolecularData i2md = new Internal2MolecularData(cnt, this);
		return i2md.perform();
	}

	public String getMolName() {
		return molName;
	}

	public String getMolCharge() {
		return molCharge;
	}

	/**
	 * Maps the stored upper-case spin name to its multiplicity, e.g. "TRIPLET" gives 3; "UNKNOWN"
	 * and any unrecognised text give 0.
	 */
	public int getMolElecState() {
		switch (molElecState) {
			case "UNKNOWN":
				return 0;
			case "SINGLET":
				return 1;
			case "DOUBLET":
				return 2;
			case "TRIPLET":
				return 3;
			case "QUARTET":
				return 4;
			case "QUINTET":
				return 5;
			case "SEXTET":
				return 6;
			case "SEPTET":
				return 7;
			case "OCTET":
				return 8;
			case "NOTET":
				return 9;
			default:
				return 0;
		}
	}

	/**
	 * Only the delete button is routed here; other view ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_mol_action_delete) {
			this.delSelected();
		}
	}
}
