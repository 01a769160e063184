/*
 * Shows a loaded molecule in a fragment and swaps one ViewSwitcher between a 3D buffer view, an
 * orbital (MO) graph, an IR spectrum viewer and a scan-potential viewer, chosen from a popup menu
 * on a draggable button. Boolean tab flags record which view is up, and each open method reads and
 * resets them, while static Render fields choose what surface the buffer draws. Slow work runs in
 * AsyncTasks: one polls the buffer until MO generation is done, the other builds the electrostatic
 * potential off the UI thread, and both then return to the 3D view. Other menu actions are
 * forwarded to the hosting ChemEd activity. Most methods need buff, which exists only when the
 * activity had a current molecule at view creation.
 */
package club.priridor.mocubed.molecule_data_viewer;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import club.priridor.mocubed.R;
import club.priridor.mocubed.mocubedIAP.IAPFileTools;
import club.priridor.mocubed.mocubedIAP.MoCubedIAPAccountSettingsActivity;
import club.priridor.mocubed.molbuilder.view.action.RunType;
import club.priridor.mocubed.molecular_actions.CaptureMolecularImaging;
import club.priridor.mocubed.molecule_data_viewer.graphics.render.Render;
import club.priridor.mocubed.molecule_data_viewer.graphics.utils.Buffer;
import club.priridor.mocubed.molecule_data_viewer.guide.GuideHowToViewAnalyzeDataIR;
import club.priridor.mocubed.molecule_data_viewer.guide.GuideHowToViewAnalyzeDataMO;
import club.priridor.mocubed.molecule_data_viewer.ir.IRViewer;
import club.priridor.mocubed.molecule_data_viewer.molecular_orbital.MOGraph;
import club.priridor.mocubed.molecule_data_viewer.scan_potential.ScanPotentialViewer;
import club.priridor.mocubed.molecule_data_viewer.tools.MultiTouchListener;

import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.timestep.Timestep;
import com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated.IRSpectra;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class MolDataViewer extends Fragment implements OnClickListener{
	private static final String TAG = "MolDataViewer";
	public ViewSwitcher viewSwitcher;

	View view;
	private Buffer buff;
	
	public ChemEd cnt;
	private PopupMenu popupMenu;

	/**
	 * Tab-state flags; openView3DTab uses them to decide whether to re-add the buffer and whether
	 * to clear a drawn surface, so any new view must set and clear them the same way.
	 */
	boolean on3DTab = false, onIRTab = false;
	boolean onMOTabGUI = false;
	boolean onScanPotentialTab = false;

	private TaskCheckGenerateMO taskCheckGenerateMO;
	private DoWorkAlongGenerateESP doWorkAlongGenerateESP;
	public RadioGroup rd_choose_orbital_type;
	public RadioButton rd_delocalized, rd_localized;
	
	/**
	 * Counts how often the scroll hint toast was shown; the check in onClick allows it once per
	 * fragment instance.
	 */
	int numOfShownMsgScrollDown = 0;
	public ImageButton btn_menu_popup;
	
	/**
	 * Cleared on load and on every orbital-type change.
	 */
	public String oldMolImgFileName = "";

	private IRViewer irViewer;
	private ScanPotentialViewer spViewer;
	private String molInfo = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cnt = (ChemEd) this.getActivity();
		view = inflater.inflate(R.layout.activity_mol_data_viewer, container, false);
		MolecularSS molLoaded = cnt.getCurrentMol();

		// With no current molecule, buff, both viewers and the widgets stay null, yet
		// newSessionMODiagram below still runs.
		if (molLoaded != null) {
			buff = new Buffer(view.getContext(), this);
			
			irViewer = new IRViewer(view.getContext(), this, molLoaded, cnt.getWidthScreen(), cnt.getHeightScreen());
			// The scan-potential viewer is built only when the activity's molecule list is
			// non-empty; openScanPotentialEnergySurface relies on it staying null otherwise.
			if(!cnt.emptyArrayListCurrentMol())
				spViewer = new ScanPotentialViewer(view.getContext(), this, molLoaded, cnt.getWidthScreen(), cnt.getHeightScreen(), cnt.isSPBondLength());
			
			buff.setSize(cnt.getWidthScreen(), cnt.getHeightScreen());
			buff.loadMolecule(molLoaded);
			oldMolImgFileName = "";
			on3DTab = true;
			
			btn_menu_popup = view.findViewById(R.id.btn_menu_popup);
			btn_menu_popup.setOnClickListener(this);
			btn_menu_popup.setAlpha(0.7f);
			initListerOnMenuPopup();

			rd_choose_orbital_type = view.findViewById(R.id.rd_choose_orbital_type);
			rd_delocalized = view.findViewById(R.id.radio_delocalized);
            rd_delocalized.setOnClickListener(this);
			rd_localized = view.findViewById(R.id.radio_localized);
            rd_localized.setOnClickListener(this);
			// hasIRChecking also sets the activity's runType to OPT_IR as a side effect, which
			// later shows the IR item in the popup menu.
			if(hasIRChecking()) {
				rd_delocalized.setVisibility(View.GONE);
				rd_localized.setVisibility(View.GONE);
			}else {
				rd_delocalized.setVisibility(View.VISIBLE);
				rd_localized.setVisibility(View.VISIBLE);
			}
			
			viewSwitcher = view.findViewById(R.id.viewSwitcher);
			// The buffer sits at index 0; every open method removes all children and puts its own
			// view at index 0, so only one view is attached at a time.
			viewSwitcher.addView(buff, 0);

			Animation in = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.slide_in_left);
			Animation out = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.slide_out_right);

			viewSwitcher.setInAnimation(in);
			viewSwitcher.setOutAnimation(out);

			buff.viewer.resetFactor();
		}
        newSessionMODiagram();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cnt.dismisProgressLoading();
	}
	
	// START MenuPopup area -------------------------
	@SuppressLint("ClickableViewAccessibility")
	public void initListerOnMenuPopup() {
		// Places the menu button inset from the top-left corner by the mipmap image size on both
		// axes.
		MarginLayoutParams mlp = new MarginLayoutParams(btn_menu_popup.getLayoutParams());
		mlp.setMargins(cnt.getSizeImgFromMipmap(), cnt.getSizeImgFromMipmap(), 0, 0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mlp);
		btn_menu_popup.setLayoutParams(layoutParams);
		
		// The listener gets the screen and button sizes, which it needs to drag the button;
		// setRequestedOrig calls this method again, so the values are reread from the activity.
		MultiTouchListener multiTouchListener = new MultiTouchListener();
		multiTouchListener.height_screen = cnt.getHeightScreen();
    	multiTouchListener.width_screen = cnt.getWidthScreen();
    	multiTouchListener.size_img_w = cnt.getSizeImgFromMipmap();
    	multiTouchListener.size_img_h = cnt.getSizeImgFromMipmap();
		btn_menu_popup.setOnTouchListener(multiTouchListener);
	}

	/**
	 * Resets the stored MO diagram max and min to 0 in private preferences; commit writes
	 * synchronously. It runs at view creation and before each orbital-type switch.
	 */
	private void newSessionMODiagram() {
        SharedPreferences sharedPref = cnt.getSharedPreferences("mo_diagram_status", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat("old_current_max", 0);
        editor.putFloat("old_current_min", 0);
        editor.commit();
    }
	// END MenuPopup area ----------------------------
	
	private class OnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// The IR and scan-potential items leave the switch with break and so return false;
			// every other listed item returns true.
			switch (item.getItemId()) {
				case R.id.menu_view_tab:
					openView3DTab();
					return true;
				
				case R.id.menu_summary_tab:
					openSummaryTab();
					return true;
				
				case R.id.menu_mo_tab:
					openMOTab();
					return true;
				
				case R.id.menu_esp_tab:
					openESPTab();
					return true;
				
				case R.id.menu_ir_tab:
					openIRTab();
					break;

				case R.id.menu_ir_scan_potential:
					openScanPotentialEnergySurface();
					break;

				case R.id.menu_view_new:
					openNewMoleculeTab();
					return true;
				
				case R.id.menu_view_edit:
					openEditMoleculeTab();
					return true;
					
				case R.id.menu_view_save_molecule:
					openSaveMoleculeTab();
					return true;
					
				case R.id.menu_view_capture_molecule:
					openCaptureMoleculeTab();
					return true;
				
				case R.id.menu_view_export_to_mol2_format:
					exportMolecularDataToMol2Format();
					return true;
				
				case R.id.menu_view_share_molecule:
					openShareMoleculeTab();
					return true;
			
				case R.id.menu_view_my_mol_lib:
					openMolMolLibTab();
					return true;

				case R.id.menu_view_request_service:
					openRequestServiceTab();
					return true;	
				
				case R.id.menu_request_support_tab:
					openRequestSupportTab();
					return true;
	
				default:
					break;
			}

			return false;
		}
	}

	private class OnDismissListener implements PopupMenu.OnDismissListener {

		@Override
		public void onDismiss(PopupMenu menu) {
			// Puts back the translucency that the menu button loses while the menu is open.
			btn_menu_popup.setAlpha(0.7f);
		}
	}
	
	public boolean hasIRChecking() {
		// Reads the IRSpectra property of the buffer's current timestep; non-null means the loaded
		// result carries IR data.
		if(buff.getCurrentConfig().getProperty(IRSpectra.class) != null) {
			cnt.runType = RunType.OPT_IR; // validate IR if molecule is loaded
			return true;
		}else
			return false;
	}
	
	public void setMolInfo(String info) {
		// Trimming means whitespace-only info counts as empty in displayMolInfo.
		this.molInfo = info.trim();
	}
	
	public void displayMolInfo() {
		// Info is shown only when there is text, the IR viewer exists, and it is not currently
		// showing.
		if(!this.molInfo.equals("") && irViewer != null)
			if(!irViewer.inIRViewer)
				cnt.visibleMolInfo(this.molInfo);
	}
	
	public void hiddenMolInfo() {
		cnt.goneMolInfo();
	}

	/**
	 * Always locks portrait. Already on 3D, it only clears the surface; otherwise it stops IR
	 * vibration, reattaches the buffer, cancels MO polling, hides the orbital selector, and clears
	 * a surface left by the MO or IR views.
	 */
	public void openView3DTab() {
		setRequestedOrig(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (!on3DTab) {
			if(irViewer != null) {
				irViewer.stopVibration();
				irViewer.inIRViewer = false;
			}

			viewSwitcher.removeAllViews();
			viewSwitcher.addView(buff, 0);

			// cancel(true) interrupts the polling thread, and a cancelled AsyncTask skips
			// onPostExecute, so it will not switch views again later.
			if (taskCheckGenerateMO != null)
				if (!taskCheckGenerateMO.isCancelled())
					taskCheckGenerateMO.cancel(true);
			setGoneOrbitalTypeTab();
			on3DTab = true;
			if (onMOTabGUI == true) {
				cleanSurface();
				onMOTabGUI = false;
			}

			if(onIRTab == true) {
				cleanSurface();
				onIRTab = false;
			}
			
			if(onScanPotentialTab == true) {
				onScanPotentialTab = false;
			}
		} else {
			cleanSurface();
		}
	}

	/**
	 * flagSurface 2 with opaque rendering selects the orbital surface; nothing happens unless the
	 * buffer reports a loaded molecule.
	 */
	public void openMOTab() {
		setRequestedOrig(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (buff.validateMolLoaded()) {
			on3DTab = false;
			onMOTabGUI = true;
			if(irViewer != null) {
				irViewer.stopVibration();
				irViewer.inIRViewer = false;
			}
			Render.PERMIT_TO_PLOT_SURFACE = true;
			Render.flagSurface = 2;
			Render.transparent = false;
			buff.createMOSurface();

			MOGraph g = buff.getMOGraph();
			if (g != null) {
				viewSwitcher.removeAllViews();
				viewSwitcher.addView(g, 0);

				// The generated flag is cleared before the new poll starts, so its first check in
				// onPreExecute waits for this generation and not an earlier one.
				setGenerateMOToFalse();
				if (taskCheckGenerateMO != null)
					if (!taskCheckGenerateMO.isCancelled())
						taskCheckGenerateMO.cancel(true);

				taskCheckGenerateMO = new TaskCheckGenerateMO();
				taskCheckGenerateMO
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			setVisibleOrbitalTypeTab();
			// guide: how to view and analyze data
			new GuideHowToViewAnalyzeDataMO(this.cnt);
		}

	}
	
	/**
	 * Polls the buffer every 500 ms on the thread pool until MO generation is reported done, then
	 * switches back to 3D on the UI thread.
	 */
	private class TaskCheckGenerateMO extends AsyncTask<Void, Void, Void> {
		Boolean isGenerateMO = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isGenerateMO = chkGenerateMO();
		}

		@Override
		protected Void doInBackground(Void... params) {

			while (!isGenerateMO) {
				try {
					TimeUnit.MILLISECONDS.sleep(500);
				} catch (InterruptedException e) {
				}
				isGenerateMO = chkGenerateMO();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Clearing onMOTabGUI first makes openView3DTab skip its cleanSurface call, so the new
			// orbital surface stays drawn on the buffer; on3DTab is false here, so the buffer is
			// reattached.
			onMOTabGUI = false;
			openView3DTab();
		}

	}

	/**
	 * Locks portrait, stops any IR animation and sets flagSurface 0 with plotting on, then builds
	 * the potential in the background; with no molecule it only shows a toast.
	 */
	public void openESPTab() {
		setRequestedOrig(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (buff.validateMolLoaded()) {
			// stop the IR view if the IR page was visited before
			if (irViewer != null) {
				irViewer.stopVibration();
				irViewer.inIRViewer = false;
			}

			on3DTab = false;
			Render.PERMIT_TO_PLOT_SURFACE = true;
			Render.flagSurface = 0;

			doWorkAlongGenerateESP = new DoWorkAlongGenerateESP();
			// The single Boolean argument, true, becomes the quality value read in doInBackground.
			doWorkAlongGenerateESP
			 		.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);

		} else {
			String txtMessNotValidDataLoaded = "Please choose a molecule";
			Toast.makeText(cnt.getApplicationContext(), txtMessNotValidDataLoaded, Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Shows the activity's progress loader before work, generates the ESP in the background, and
	 * reports or displays the result afterwards.
	 */
	private class DoWorkAlongGenerateESP extends AsyncTask<Boolean, Void, Void>{
		boolean quality = false;
		String exceptionMsg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show Progress Loading
			cnt.showProgressLoading();
		}
		
		@Override
		protected Void doInBackground(Boolean... params) {
			quality = params[0];
			try {
				generateESPTask(quality);
			} catch (Throwable e) {
				try {
					// Any Throwable is kept as full stack-trace text so onPostExecute can report
					// it on the UI thread.
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					exceptionMsg = sw.toString();
					throw new RuntimeException(e);
				} catch (RuntimeException re) {
					Log.e(TAG, re.getMessage());
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A non-empty message means generation failed and is reported through the activity.
			// Otherwise, as with MO, onMOTabGUI is cleared so openView3DTab reattaches the buffer
			// without clearing the new ESP surface. The loader is dismissed in both cases.
			if(!exceptionMsg.equals("")) {
				Log.e(TAG, exceptionMsg);
				cnt.reportBugs("An error occurred while executing Electrostatic Potential", exceptionMsg);
			}else {
				onMOTabGUI = false;
				openView3DTab();
				setGoneOrbitalTypeTab();
			}
			
			// Dismiss Progress Loading 
			cnt.dismisProgressLoading();
		}
		
	}
	
	private void generateESPTask(boolean quality) {
		buff.generateESP(quality);
	}

	/**
	 * Hides molecule info and clears onIRTab first. Only when the current timestep has IR spectra
	 * does it allow full-sensor rotation, load the data and show the IR viewer; otherwise the view
	 * is left as is.
	 */
	public void openIRTab() {
		cnt.goneMolInfo();
		onIRTab = false;
		Timestep tLoaded = buff.getCurrentConfig();
		if(tLoaded.getProperty(IRSpectra.class) != null) {
			setRequestedOrig(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			IRSpectra irM = (IRSpectra) tLoaded.getProperty(IRSpectra.class);
			irViewer.loadData(irM);
			viewSwitcher.removeAllViews();
			viewSwitcher.addView(irViewer, 0);
			on3DTab = false;
			onIRTab = true;

			// guide: how to view and analyze data
			new GuideHowToViewAnalyzeDataIR(this.cnt);
		}
		
	}


	public void openScanPotentialEnergySurface() {
		// spViewer is null when the molecule list was empty at creation, so the toast is the only
		// result.
		if(spViewer == null) {
			Toast.makeText(this.cnt, "The service invalid.", Toast.LENGTH_LONG).show();
			return;
		}
		onScanPotentialTab = true;
		on3DTab = false;
		viewSwitcher.removeAllViews();
		viewSwitcher.addView(spViewer, 0);
		// Called after attaching, so the viewer's default workflow applies to the view now
		// showing.
		spViewer.setConfigDefaultForWorkflow();
	}


	/**
	 * Runs before the menu opens so the scan graph's data-point animation pauses.
	 */
	private void tryToStopAnimatingOnSPGraph() {
		if(spViewer!=null)
			spViewer.invokePauseAnimationDataPoint();
	}

	/**
	 * Reloads the buffer, resets its viewer factor and forces a redraw; needs buff to exist.
	 */
	public void updateBuff(MolecularSS molToUpdate) {
		buff.loadMolecule(molToUpdate);
		buff.viewer.resetFactor();
		buff.invalidate();
	}

	public void openSummaryTab() {
		setRequestedOrig(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (buff.validateMolLoaded()) {
			String summaryContent = buff.viewer.renderManager.getSummary();
			// An empty summary shows no popup, but the orbital selector is still hidden.
			if (!summaryContent.equals(""))
				showSortPopup(view.getContext(), summaryContent);

			// gone tab
			setGoneOrbitalTypeTab();
			
		} else {
			String txtMessNotValidDataLoaded = "Please choose a molecule";
			Toast.makeText(cnt.getApplicationContext(), txtMessNotValidDataLoaded, Toast.LENGTH_SHORT).show();
		}

	}

	public void openNewMoleculeTab() {
		cnt.callbackNewMolecule();
	}


	public void openEditMoleculeTab() {
		cnt.callbackEditMolecule();
	}

	public void openMolMolLibTab() {
		cnt.openMyMolecularLibrary();
	}

	public void openRequestServiceTab(){
		// Builds a non-cancelable service dialog; it closes only through the cancel button or a
		// successful choice.
		final View layout =
				LayoutInflater.from(cnt).inflate(R.layout.popup_request_service, null);

		AlertDialog.Builder layoutDialog = new AlertDialog.Builder(cnt);
		layoutDialog.setView(layout);
		layoutDialog.setCancelable(false);

		// The submit option matching the current runType is hidden. For example, with OPT, only
		// the IR, single-point and search options remain.
		if(cnt.runType == RunType.OPT)
			layout.findViewById(R.id.rd_request_service_submit)
					.setVisibility(View.GONE);

		if(cnt.runType == RunType.OPT_IR)
			layout.findViewById(R.id.rd_request_service_submit_IR)
					.setVisibility(View.GONE);

		if(cnt.runType == RunType.SINGLE_POINT_ENERGY)
			layout.findViewById(R.id.rd_request_service_submit_single_point_energy)
					.setVisibility(View.GONE);

		AlertDialog showAD = layoutDialog.create();
		showAD.getWindow().getAttributes().windowAnimations = R.style.pop_wd_request_service;
		showAD.show();


		Button b_go = (Button) layout.findViewById(R.id.btn_request_service_go);
		b_go.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				RadioGroup rd_g_services = (RadioGroup) layout
						.findViewById(R.id.rd_request_service_group);
				int rd_service = rd_g_services.getCheckedRadioButtonId();

				// RadioGroup returns -1 when nothing is checked.
				if(rd_service == -1) {
					Toast.makeText(layout.getContext(),
							"Choose at least a service!", Toast.LENGTH_LONG).show();
				}else {
					// Every option except the search one is checked against the purchase state and
					// daily quota before the dialog closes.
					if (rd_service != R.id.rd_request_service_search_pubchem) {
						// check if user use out all 3 free submission or not
						// if user use out, guide him to pay a subscription per year to continue
						if (!finalValidationSubmission()) {
							AlertDialog alertD = new AlertDialog.Builder(cnt).create();
							alertD.setTitle("MoCubed Trial");
							alertD.setCancelable(false);
							alertD.setMessage("You have exceeded your daily three free cloud computing service requests today. Please upgrade to Premium service at the cost of only $3.99/yr for unlimited requests.");
							alertD.setButton(DialogInterface.BUTTON_NEUTRAL, "No",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});

							alertD.setButton(DialogInterface.BUTTON_NEGATIVE, "Upgrade",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											gotoMoCubedIAPAccountSettingsActivity();
											dialog.dismiss();
										}
									});

							alertD.show();
							// On refusal the service dialog stays open behind the alert, and no
							// switch branch runs.
							return;
						}
					}

					switch (rd_service) {
						case R.id.rd_request_service_search_pubchem:
							showAD.dismiss();

							cnt.openSearchPubchem();
							break;
						case R.id.rd_request_service_submit:
							showAD.dismiss();
							cnt.openSubmitMoleculeAgain(RunType.OPT);
							break;

						case R.id.rd_request_service_submit_IR:
							showAD.dismiss();
							cnt.openSubmitMoleculeAgain(RunType.OPT_IR);
							break;

						case R.id.rd_request_service_submit_single_point_energy:
							showAD.dismiss();
							cnt.openSubmitMoleculeAgain(RunType.SINGLE_POINT_ENERGY);
							break;
					}

				}

			}
		});

		Button b_cancel = (Button) layout.findViewById(R.id.btn_request_service_cancel);
		b_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAD.dismiss();
			}
		});
	}

	private void gotoMoCubedIAPAccountSettingsActivity() {
		Intent moCubedIAPAccountSettingsActivity = new Intent(cnt, MoCubedIAPAccountSettingsActivity.class);
		cnt.startActivity(moCubedIAPAccountSettingsActivity);
	}

	/**
	 * A purchase always passes. Otherwise today's count must be below 3, so counts 0, 1 and 2 pass
	 * and 3 fails.
	 */
	private boolean finalValidationSubmission() {
		if(IAPFileTools.checkPurchaseStatus(cnt)){
			return true;
		}else { // try and show free trial
			return IAPFileTools.getQuotaSubmissionOnToday(cnt) < 3;
		}
	}

	private void openCaptureMoleculeTab() {
		// Only asks the activity for write permission; the capture itself is in
		// performCaptureMolecularTab.
		cnt.requestPermissionWriteFileAndSaveImage3D();
	}

	public void performCaptureMolecularTab() {
		CaptureMolecularImaging cmi = new CaptureMolecularImaging(cnt);
		cmi.perform(buff, true);
	}
	
	public void openSaveMoleculeTab() {
		cnt.invokeSaveMolecule();
	}
	
	public void exportMolecularDataToMol2Format() {
		cnt.requestPermissionWriteFileAndExportMol2();
	}
	
	public void performExportMolecularDataToMol2() {
		cnt.exportToMol2();
	}

	public void openShareMoleculeTab() {
		// Captures with the flag false, then passes the URI of the saved photo to the activity's
		// share flow.
		CaptureMolecularImaging cmi = new CaptureMolecularImaging(cnt);
		cmi.perform(buff, false);
		
		cnt.openShareMolecule(cmi.getUriPhotoSaved());
	}
	
	public void openRequestSupportTab() {
		sendRequestSupport("");

	}
	
	public void sendRequestSupport(String msg) {
		// ACTION_SENDTO with a mailto URI limits the chooser to email apps. The message body
		// starts with two blank lines before msg, and with no app the catch shows a toast.
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setData(Uri.parse("mailto:help@support.example"));
		i.putExtra(Intent.EXTRA_SUBJECT, "Request Support");
		i.putExtra(Intent.EXTRA_TEXT, "\n\n" + msg);
		try {
			startActivity(Intent.createChooser(i, "Send request support using..."));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(view.getContext(), "No email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called when leaving the orbital view, after summary and after ESP, so the
	 * Delocalized/Localized selector shows only with the MO graph.
	 */
	public void setGoneOrbitalTypeTab() {// gone tab
		rd_choose_orbital_type.setVisibility(View.GONE);
		if (rd_choose_orbital_type.getVisibility() == View.VISIBLE)
			rd_choose_orbital_type.animate().translationXBy(-1000).setDuration(700).start();
	}

	public void setVisibleOrbitalTypeTab() {
		rd_choose_orbital_type.setVisibility(View.VISIBLE);
		if (rd_choose_orbital_type.getVisibility() == View.GONE)
			rd_choose_orbital_type.animate().translationXBy(1000).setDuration(700).start();
	}
	
	public void showSortPopup(Context ctx, String content) {
		final View layout = ((LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.sort_popup_summary, null); // inflate view
		
		// prefix the molecule name when one is known
		String contentViewed = "";
		// Prefixes a "Name:" line only when the activity holds a non-empty molecule name.
		if(!cnt.currentMolName.equals("")) {
			contentViewed = "Name: " + cnt.currentMolName + "\n" + content;
		}else {
			contentViewed = content;
		}

		TextView tv_contentViewed = (TextView) layout.findViewById(R.id.tv_summary_content);
		tv_contentViewed.setAllCaps(false);
		tv_contentViewed.setText(contentViewed);

		final PopupWindow changeSortPopUp = new PopupWindow(layout,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Focusable so the popup takes input focus; it is centred with a small pixel offset and
		// closed by its own button.
		changeSortPopUp.setFocusable(true);
		changeSortPopUp.showAtLocation(layout, Gravity.CENTER, -3, 27);

		final Button btnClosePopup = (Button) layout
				.findViewById(R.id.btn_summary_close);
		btnClosePopup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeSortPopUp.dismiss();
			}
		});
	}

	/**
	 * Turns surface plotting off, resets the surface flag and redraws the buffer; the Render
	 * fields are static, so this affects what the buffer draws from then on.
	 */
	public void cleanSurface() {
		Render.PERMIT_TO_PLOT_SURFACE = false;
		Render.flagSurface = 0;
		buff.invalidate();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_menu_popup:
			tryToStopAnimatingOnSPGraph();
			btn_menu_popup.setAlpha(1.0f);
			// A new PopupMenu is built on each press, so the item visibility set below reflects
			// the current runType and molecule list.
			popupMenu = new PopupMenu(this.view.getContext(), view);
			popupMenu.setOnDismissListener(new OnDismissListener());
			popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener());
			
			popupMenu.inflate(R.menu.menu_popup);

			// The IR item shows only for OPT_IR runs, and the scan-potential item only when the
			// molecule list is non-empty, matching the spViewer condition in onCreateView.
			if (cnt.runType != RunType.OPT_IR)
				popupMenu.getMenu().findItem(R.id.menu_ir_tab).setVisible(false);
			else
				popupMenu.getMenu().findItem(R.id.menu_ir_tab).setVisible(true);

			if (cnt.emptyArrayListCurrentMol())
				popupMenu.getMenu().findItem(R.id.menu_ir_scan_potential).setVisible(false);
			else
				popupMenu.getMenu().findItem(R.id.menu_ir_scan_potential).setVisible(true);

			try {
			    // Uses reflection on PopupMenu's private mPopup helper and its setForceShowIcon
			    // method to show item icons. On any failure it logs, shows the menu without icons
			    // and skips the scroll hint.
			    Field mPopup = PopupMenu.class.getDeclaredField("mPopup");
			    mPopup.setAccessible(true);
			    Object menuPopupHelper = mPopup.get(popupMenu);
			    Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
			    setForceIcons.invoke(menuPopupHelper, true);
			} catch (Exception e) {
			    Log.w(TAG, "Error forcing menu icons to show", e);
				popupMenu.show();
			    break;
			}
						
			// Lets count the number of available menu options
			// to see if we'll need to ask user to scroll to access all
			// selections
			popupMenu.show();
			// Counts visible items to estimate the menu's height above the button.
			int count = 0;
			if (popupMenu.getMenu().hasVisibleItems()){
				for (int j = 0; j < popupMenu.getMenu().size(); j++){
					if (popupMenu.getMenu().getItem(j).isVisible()){
						count++;
					}
				}
			}
			// Each item is taken as one mipmap image tall. For example, 12 items at 96 px span
			// 1152 px, and with the button top at 800 px, 1152 > 810 shows the hint.
			int menu_span = count * cnt.getSizeImgFromMipmap();
			int[] locations = new int[2];
			btn_menu_popup.getLocationOnScreen(locations);
			int dist_to_top = locations[1];
			if (menu_span > (dist_to_top + 10) && numOfShownMsgScrollDown < 1) {
				final Toast scrollToShowAllOptionsToast = Toast.makeText(this.view.getContext(), "Scroll to top for view all options",
						Toast.LENGTH_SHORT);
				// In the upper half of the screen the toast is raised above the button by the
				// image size plus 10 px; lower down it is placed at the button's top.
				if(dist_to_top <= cnt.getHeightScreen()/2)
					scrollToShowAllOptionsToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
															0, dist_to_top - cnt.getSizeImgFromMipmap() - 10);
				else
					scrollToShowAllOptionsToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
							0, dist_to_top);
				scrollToShowAllOptionsToast.show();

				// Re-showing the toast at each one-second tick and at the finish keeps it on
				// screen longer than LENGTH_SHORT alone.
				new CountDownTimer(2000, 1000)
				{
					public void onTick(long millisUntilFinished) {scrollToShowAllOptionsToast.show();}
					public void onFinish() {scrollToShowAllOptionsToast.show();}
				}.start();

				numOfShownMsgScrollDown++;
			}
			break;
		case R.id.radio_delocalized:
			changeOrbitalTypeToDelocalized();
			break;
		case R.id.radio_localized:
			changeOrbitalTypeToLocalized();
			break;
		}
	}

	/**
	 * Resets the stored diagram range, sets the orbital surface state, records the chosen type on
	 * the MO controller, then reopens the MO tab, which regenerates the surface and restarts
	 * polling.
	 */
	public void changeOrbitalTypeToDelocalized() {
        newSessionMODiagram();
		Render.PERMIT_TO_PLOT_SURFACE = true;
		Render.flagSurface = 2;
		Render.transparent = false;
		buff.viewer.renderManager.moController.setObTypeSelected("Delocalized");
		oldMolImgFileName = "";
		openMOTab();
		buff.invalidate();
	}

	/**
	 * Same sequence as the delocalized case but selects "Localized".
	 */
	public void changeOrbitalTypeToLocalized() {
        newSessionMODiagram();
        Render.PERMIT_TO_PLOT_SURFACE = true;
		Render.flagSurface = 2;
		Render.transparent = false;
		buff.viewer.renderManager.moController.setObTypeSelected("Localized");
		oldMolImgFileName = "";
		openMOTab();
		buff.invalidate();
	}

	/**
	 * Read by the polling task from a background thread as well as from onPreExecute.
	 */
	public boolean chkGenerateMO() {
		return buff.checkGenerateMO();
	}

	public void setGenerateMOToFalse() {
		buff.setGenerateMOToFalse();
	}

	/**
	 * Every orientation request also reapplies the menu button's margins and drag limits.
	 */
	private void setRequestedOrig(int mode) {
		this.getActivity().setRequestedOrientation(mode);
		initListerOnMenuPopup();
	}

	/**
	 * Returns the heap in use as total minus free JVM memory, or -1 if reading the Runtime throws.
	 */
	public static long getUsedMemorySize() {

        long freeSize = -1L;
        long totalSize = -1L;
        long usedSize = -1;
        try {
            Runtime runtime = Runtime.getRuntime();
            freeSize = runtime.freeMemory();
            totalSize = runtime.totalMemory();
            usedSize = totalSize - freeSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usedSize;
    }
	

}
