/*
 * Builds the side-panel helpers and uses perform to show or hide their controls to match what is
 * in cnt.pickedList. With nothing picked, it sets up the periodic table and delete buttons based
 * on whether the universe has any molecules. Otherwise getPanelForPicked configures the atom, bond
 * or multi-pick case and opens the left drawer. A drawer listener tracks whether the drawer is
 * being dragged. Other panels reach molecularAction and bondRotation through this object.
 */
package club.priridor.mocubed.molbuilder.view.panel;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import club.priridor.mocubed.R;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.Primitive;
import club.priridor.mocubed.molbuilder.view.action.MolecularAction;

public class DeterminePanel{
	MolBuilder cnt;
	public BondRotation bondRotation;
	public BondLength bondLength;
	BondChange bondChange; 
	MolInfoPanel molInfoPanel;
	
	public MolecularAction molecularAction;
	
	public PeriodicTableLimited periodicTableLimited;
	
	public DeterminePanel(MolBuilder cnt){
		this.cnt = cnt;
		
		molecularAction = new MolecularAction(cnt);
		
		bondRotation = new BondRotation(cnt);
		bondChange = new BondChange(cnt);
		bondLength = new BondLength(cnt);
		addHalfBond = new AddHalfBond(cnt);
		molInfoPanel = new MolInfoPanel(cnt);
		periodicTableLimited = new PeriodicTableLimited(cnt);
		new RequestServiceMenu(cnt);
		
		initGUIPanel();
	}
	
	LinearLayout ll_left_panel_default;
	DrawerLayout drawerLeftPanel;
	
	public void initGUIPanel(){
		ll_left_panel_default = (LinearLayout)cnt.findViewById(R.id.ll_left_panel_default);
		drawerLeftPanel = (DrawerLayout)cnt.findViewById(R.id.drawer_layout);
		drawerLeftPanel.setDrawerListener(new DrawerLayout.DrawerListener(){
			public void onDrawerClosed(View arg0) {
				isOpenByDragging = false;
			}

			public void onDrawerOpened(View arg0) {
			}
			
			public void onDrawerSlide(View arg0, float arg1) {}
			
			public void onDrawerStateChanged(int arg0) {
				// State 1 is DrawerLayout.STATE_DRAGGING, so isOpenByDragging is true only while
				// the user drags; the idle and settling states reset it.
				if (arg0 == 1){
					isOpenByDragging = true;
				}else{
					isOpenByDragging = false;
				}					
			}
		});
	}

	boolean isOpenByDragging = false;
	
	public void openLeftPanel(){
		ll_left_panel_default.setVisibility(View.VISIBLE);
		drawerLeftPanel.openDrawer(Gravity.START);
	}
	
	public void closeLeftPanel(){
		drawerLeftPanel.closeDrawer(Gravity.START);
	}
	
	public void closeLeftPanelCustomized(){
		// Plays the slide-out animation on nav_left_panel. When it ends, the view is hidden and
		// the drawer closed, so the drawer closes only after the animation.
		Animation animLeftPanel = AnimationUtils.loadAnimation(cnt.getApplicationContext(), R.anim.nav_left_panel_off);
		cnt.findViewById(R.id.nav_left_panel).startAnimation(animLeftPanel);
		animLeftPanel.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation arg0) {}
			public void onAnimationRepeat(Animation arg0) {}
			public void onAnimationEnd(Animation arg0) {
				cnt.findViewById(R.id.nav_left_panel).setVisibility(View.GONE);
				closeLeftPanel();
			}
		});
	}

	public void perform(){
		// Every bond and atom control is hidden first, and the branches below re-enable only what
		// fits the current pick.
		bondRotation.setEnabledBondRotation(false);
		bondLength.setEnabledBondLength(false);	
		bondChange.hiddenIcon();
		addHalfBond.hiddenIcon();
		
		if (cnt.pickedList.getPickedCount() == 0){
			// With nothing picked the valence filter is 5. The periodic table is enabled only
			// while the universe has no molecules; once molecules exist, the delete button is
			// enabled with both flags true.
			periodicTableLimited.setValenceFilter(5);
			molInfoPanel.setGoneMolInfoLayout();
			molecularAction.setEnabledDeleteBtn(false, false);
			if (cnt.getCurrentUniverse().vMolecule.size() < 1){
				periodicTableLimited.setEnablePeriodicTable(true);
			}else{
				periodicTableLimited.setEnablePeriodicTable(false);
				molecularAction.setEnabledDeleteBtn(true, true);
			}
			periodicTableLimited.fragmentPanel.setEnableFragmentBtn(false);
			return;
		}
		getPanelForPicked();
	}
	
	AddHalfBond addHalfBond;
	
	private void getPanelForPicked(){
		// The delete button is enabled for any pick here, then disabled again in the else branch
		// when more than two items are picked.
		molecularAction.setEnabledDeleteBtn(true, false);
		if (cnt.pickedList.getPickedCount() == 1){//one picked
			Primitive pick = (Primitive) cnt.pickedList.getPicked(0);
			if (pick instanceof AtomMD){//atom
				AtomMD atom = (AtomMD)pick;
				setDatasetsAtom(atom);
				periodicTableLimited.fragmentPanel.setEnableFragmentBtn(true);
				periodicTableLimited.setEnablePeriodicTable(true);
				addHalfBond.visibleIcon();
			}else if (pick instanceof BondMD){//bond
				BondMD bond = (BondMD)pick;
				periodicTableLimited.fragmentPanel.setEnableFragmentBtn(false);
				periodicTableLimited.setEnablePeriodicTable(false);
				if (cnt.showMolInfoLabel == true){
					molInfoPanel.setDatasets(bond);
				}
				
				// bondRotation resets its slider and snapshots from this bond before the change
				// icon and length panel are set up.
				bondRotation.setDatasets(bond);
				bondChange.visibleIcon();
				bondLength.setDatasets(bond);
			}
		}else{
			if (cnt.pickedList.getPickedCount() == 2){
				periodicTableLimited.setEnablePeriodicTable(false);
				periodicTableLimited.fragmentPanel.setEnableFragmentBtn(false);
			}else{//==0 or >2
				molInfoPanel.setGoneMolInfoLayout();
				molecularAction.setEnabledDeleteBtn(false, false);
				periodicTableLimited.fragmentPanel.setEnableFragmentBtn(false);
			}
		}
		// The drawer opens for every pick count that reaches this point, including more than two.
		openLeftPanel();
	}

	private void setDatasetsAtom(AtomMD atom){
		if (cnt.showMolInfoLabel == true){
			molInfoPanel.setDatasets(atom);
		}

		MoleculeMD mol = cnt.uidList.getMolecule(atom);
		int countBond = 0, type = 0;
		// Counts the bonds touching the atom and stops at two. One bond passes its bondType as the
		// filter, two or more give filter 0, and an atom with no bonds also gives 0 because type
		// stays 0.
		for(int i = 0; i < mol.vBond.size(); i++){
			if ( (mol.vBond.get(i).atom1 == atom) || (mol.vBond.get(i).atom2 == atom) ){
				countBond++;
				type = mol.vBond.get(i).bondType; 
				if (countBond > 1)
					break;
			}
		}
		if (countBond > 1){
			periodicTableLimited.setValenceFilter(0);
		}else{
			periodicTableLimited.setValenceFilter(type);
		}
	}

}
