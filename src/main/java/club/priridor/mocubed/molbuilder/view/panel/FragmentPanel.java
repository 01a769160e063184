/*
 * Offers a popup of three fragment buttons. Choosing one passes its key to FragmentAction, clears
 * the selection, refits and redraws the display, refreshes the side panel, and closes the drawer
 * and the popup. The main fragment button opens the popup, and one onClick handles both it and the
 * popup buttons by view id. chooseFragment dismisses popLayout, so it relies on the popup having
 * been shown first.
 */
package club.priridor.mocubed.molbuilder.view.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import club.priridor.mocubed.R;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.view.action.FragmentAction;

import java.util.HashMap;

public class FragmentPanel implements android.view.View.OnClickListener{
	MolBuilder cnt;
	
	LinearLayout ll_fragment_list;
	Button btn_fragment_choose;

	/**
	 * Maps each button key to the name passed to FragmentAction; in the entries added here every
	 * key maps to itself.
	 */
	HashMap<String, String> fragment_molecule = new HashMap<String, String>();
	FragmentAction fragmentAction;
	
	public FragmentPanel(MolBuilder cnt){
		this.cnt = cnt;
		fragmentAction = new FragmentAction(cnt);
		initGUI();
		initFragmentMolecule();
	}
	
	private void initGUI(){
		ll_fragment_list = (LinearLayout)cnt.findViewById(R.id.ll_fragment_list);
		btn_fragment_choose = (Button)cnt.findViewById(R.id.btn_fragment_choose);
		btn_fragment_choose.setOnClickListener(this);
	}
	
	public void initFragmentMolecule(){
		fragment_molecule.put("frag_iso_propyl", "frag_iso_propyl");
		fragment_molecule.put("frag_phenyl", "frag_phenyl");
		fragment_molecule.put("frag_t_butyl", "frag_t_butyl");
	}

	public void setEnableFragmentBtn(boolean enabled){
		btn_fragment_choose.setEnabled(enabled);
		if (enabled == true){
			btn_fragment_choose.setTextColor(Color.WHITE);
			// The enabled and disabled states differ only in background colour; the text stays
			// white in both.
			btn_fragment_choose.setBackgroundColor(Color.parseColor("#7e3cc9"));
		}else{
			btn_fragment_choose.setTextColor(Color.WHITE);
			btn_fragment_choose.setBackgroundColor(Color.parseColor("#bebebe"));
		}
	}

	public void chooseFragment(String smiles){
		// A key not in the map passes null to FragmentAction.
		fragmentAction.perform(fragment_molecule.get(smiles));
		
		cnt.pickedList.removeAllPicked();
		
		cnt.display.fitToScreen();
		cnt.display.invalidate();
		
		// perform runs after the picks are cleared, so the side panel takes its nothing-picked
		// setup.
		cnt.determinePanel.perform();
		cnt.determinePanel.closeLeftPanel();
		
		popLayout.dismiss();
	}
	
	PopupWindow popLayout;
	ImageButton btn_frag_iso_propyl;
	ImageButton btn_frag_phenyl;
	ImageButton btn_frag_t_butyl;
	
	public void showFragmentList(Context context){
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.fragment_table_limited_list, null);

		// A new popup is built on each open and stored in popLayout, replacing any earlier
		// reference.
		popLayout = new PopupWindow(context);
		popLayout.setContentView(view);
		popLayout.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		popLayout.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		popLayout.setFocusable(true);

		popLayout.setAnimationStyle(R.style.pop_wd_fragment);
		popLayout.showAtLocation(view, Gravity.CENTER, -3, 27);
		
		// Listeners are attached to the inflated buttons after the popup is shown, and route to
		// onClick below.
		btn_frag_iso_propyl = (ImageButton)view.findViewById(R.id.btn_frag_iso_propyl);
		btn_frag_iso_propyl.setOnClickListener(this);
		
		btn_frag_phenyl = (ImageButton)view.findViewById(R.id.btn_frag_phenyl);
		btn_frag_phenyl.setOnClickListener(this);
		
		btn_frag_t_butyl = (ImageButton)view.findViewById(R.id.btn_frag_t_butyl);
		btn_frag_t_butyl.setOnClickListener(this);
		
		popLayout.setOnDismissListener(new PopupWindow.OnDismissListener() {		
			@Override
			public void onDismiss() {
			}
		});
	}

	public void onClick(View v) {
		// Handles the main button and the popup buttons by id. Each popup button passes the key it
		// was registered under in fragment_molecule.
		switch(v.getId()){
		case R.id.btn_fragment_choose:
			showFragmentList(cnt);
			break;
		case R.id.btn_frag_iso_propyl:
			chooseFragment("frag_iso_propyl");
			break;
		case R.id.btn_frag_phenyl:
			chooseFragment("frag_phenyl");
			break;
		case R.id.btn_frag_t_butyl:
			chooseFragment("frag_t_butyl");
			break;
		}
	}

}
