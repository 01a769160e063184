/*
 * Lets the user twist one side of a molecule about a picked single or double bond with an angle
 * seekbar. setDatasets stores the bond and its ring flag, then calls initialize. initialize
 * snapshots the bond axis and the positions of the atoms and halfbond tips that will turn. Each
 * setAngle call rotates those snapshots, not the current positions, so every call sets an absolute
 * pose. initialize runs again when a drag starts (if one bond is picked) and when it ends, so each
 * drag turns relative to the slider angle it began at.
 */
package club.priridor.mocubed.molbuilder.view.panel;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import club.priridor.mocubed.R;
import club.priridor.mocubed.molbuilder.JUtil.Point3fModel;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Matrix16f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.Primitive;
import club.priridor.mocubed.molbuilder.operation.edit.AtomPointInit;
import club.priridor.mocubed.molbuilder.operation.edit.HalfbondPointInit;
import club.priridor.mocubed.molbuilder.operation.graph.GraphOperation;

import java.util.Vector;

public class BondRotation implements View.OnClickListener{
	MolBuilder cnt;
	ImageButton btn_rotate;
	LinearLayout ll_bond_rotation_seekbar_angle;
	ImageButton btn_scan_potential_energy_surface_angle;
	
	SeekBar seekbarAngle;
	
	public BondRotation(MolBuilder cnt){
		this.cnt = cnt;
		btn_rotate = (ImageButton)cnt.findViewById(R.id.btn_mol_action_rotate);
		btn_rotate.setOnClickListener(this);
		ll_bond_rotation_seekbar_angle = (LinearLayout)cnt.findViewById(R.id.ll_bond_rotation_seekbar_angle);
		btn_scan_potential_energy_surface_angle = (ImageButton)cnt.findViewById(R.id.btn_scan_potential_energy_surface_angle);
		btn_scan_potential_energy_surface_angle.setOnClickListener(this);
		seekbarAngle = (SeekBar)cnt.findViewById(R.id.seekbarAngle);
		// The max and min field initializers have already run here, so progress spans 0..360,
		// which the listener shifts by min to -180..180 degrees.
		seekbarAngle.setMax(max);
		seekbarAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar seekbar, int progress,boolean fromUser) {
				// Drops the change events fired while setDatasets is recentring the bar.
				if(hasSetDatasets)
					dimensionChangedAngle(min + progress);
			}

			public void onStartTrackingTouch(SeekBar seekbar) {
				// Takes a fresh snapshot at drag start only when exactly one bond is picked.
				resetDatasets();
			}
			
			public void onStopTrackingTouch(SeekBar seekbar) {
				// Takes a fresh snapshot unconditionally at drag end, so the next drag uses the
				// new slider angle as its baseline.
				initialize();
			}
			
        });
	}

	private void resetDatasets(){
		if ( (cnt.pickedList.getPickedCount() == 1) && ((Primitive)cnt.pickedList.getPicked(0) instanceof BondMD) ){
			initialize();
		}
	}

	/**
	 * Clears hasSetDatasets before moving the bar to progress 180 (0 degrees), so that reset turns
	 * nothing. Other bond types leave bond and the snapshot unchanged. If the lookup or snapshot
	 * throws, the current selection is deleted instead.
	 */
	public void setDatasets(BondMD bond_){
		hasSetDatasets = false;
		showSeekbar(false);
		seekbarAngle.setProgress(seekbarAngle.getMax()/2);

		if ( (bond_.bondType == BondMD.SINGLE) || (bond_.bondType == BondMD.DOUBLE) ){
			try{
				bond = bond_;
				MoleculeMD m = cnt.uidList.getMolecule(bond);
				bIsInCycle = m.isInCycle(bond);
				initialize();
			}catch(Exception e){
				cnt.determinePanel.molecularAction.isDelAllMolecule = false;
				cnt.determinePanel.molecularAction.delSelected();
				e.printStackTrace();
			}
		}
		hasSetDatasets = true;
	}
	
	/**
	 * Rebuilds the rotation snapshot for bond at the slider's current angle; every later setAngle
	 * depends on the fields set here.
	 */
	public void initialize(){
		// Resets each molecule's view rotation, centre and factor in the viewer.
		for(int i = 0; i < cnt.getCurrentUniverse().vMolecule.size(); i++){
    		MoleculeMD mol = cnt.getCurrentUniverse().vMolecule.get(i);
    	    cnt.display.viewer.setMatrixRotate(mol.getIdentity());
    	    Point3fModel ptTemp = cnt.centerOfMolecule(mol);
    		cnt.display.viewer.setMoleculeCenter(ptTemp);
    		cnt.display.viewer.resetFactor();
    	}
		
		MoleculeMD m = cnt.uidList.getMolecule(bond);
		
		initialLength = getBondLength();
		// Baseline angle, e.g. progress 225 gives -180+225 = 45 degrees, about 0.785 rad.
		fOfficialAngle = min + Float.parseFloat(seekbarAngle.getProgress()+"");
		//Chuyen sang Radian
		fOfficialAngle = fOfficialAngle*(float)Math.PI/180f;
		
		boolean[][] arrMatrix = GraphOperation.getIncidenceMatrix(m);

		GraphOperation.deoperateAtomsAndBonds(m);
		// Operate flags are cleared before each walk so marks from one walk do not carry into the
		// next.
		int count_1_nhanhNho = GraphOperation.depthFirstCountOperation(m, bond.atom1, bond, arrMatrix, 0);

		GraphOperation.deoperateAtomsAndBonds(m);
		int count_2_nhanhLon = GraphOperation.depthFirstCountOperation(m, bond.atom2, bond, arrMatrix, 0);
		
		//click 2 so lien ket khong cho quay
		boolean cost = false;
		if (cost == false){//neu khong co so lien ket tren
			// cost is always false on entry, so only this test decides: a count of 1 on either
			// end, or a ring bond, hides the rotate button.
			if ( (count_1_nhanhNho == 1) || (count_2_nhanhLon == 1) || (bIsInCycle == true) ){
				cost = true;//khong quay
			}
		}
		
		if (cost == true){
			setEnabledBondRotation(false);
		}else{//neu co the quay
			setEnabledBondRotation(true);
		}
		
		//chon nhanh lon - nho
		if (count_1_nhanhNho >= count_2_nhanhLon){
			atomBig = bond.atom1;
			atomSmall = bond.atom2;
		}else{
			atomBig = bond.atom2;
			atomSmall = bond.atom1;
		}
		//click 2 so lien ket
		if (cnt.pickedList.getPickedCount() == 2){
			if (cnt.pickedList.isPicked(bond.atom1)){
				atomSmall = bond.atom1;
				atomBig = null;
			}else if (cnt.pickedList.isPicked(bond.atom2)){
				atomSmall = bond.atom2;
				atomBig = null;
			}
		}else{//click 3 nguyen tu
			if (cnt.pickedList.getPickedCount() == 3){
				if ( (cnt.pickedList.isPicked(bond.atom1)) && (cnt.pickedList.isPicked(bond.atom2)) ){
					atomSmall = bond.atom1;
					atomBig = bond.atom2;
				}
			}
		}

		GraphOperation.deoperateAtomsAndBonds(m);
		// In a ring the branch walk is skipped: each end keeps only itself plus its bonded
		// hydrogens, and its operate flag is set so its halfbonds are captured below.
		if (bIsInCycle == true){//truong hop trong Cycle
			vInitAtomPosition1.removeAllElements();
			vInitAtomPosition2.removeAllElements();
		
			if (atomSmall != null){
				atomSmall.operate = true;
				AtomPointInit i = new AtomPointInit();
				i.atom = atomSmall;
				i.pt = atomSmall.pt.copy();
				vInitAtomPosition1.add(i);
				//tim hidro lien quan
				findRelatedHidro(m, atomSmall, vInitAtomPosition1);
			}
			if (atomBig != null){
				atomBig.operate = true;
				AtomPointInit i = new AtomPointInit();
				i.atom = atomBig;
				i.pt = atomBig.pt.copy();
				vInitAtomPosition2.add(i);
				//tim hidro lien quan
				findRelatedHidro(m, atomBig, vInitAtomPosition2);
			}
		}else{
			vInitAtomPosition1.removeAllElements();
			vInitAtomPosition2.removeAllElements();
			//tim nhanh nho
			if (atomSmall != null){
				GraphOperation.deoperateAtomsAndBonds(m);
				GraphOperation.depthFirstSelectOperate(m, atomSmall, bond, arrMatrix);
				findRelatedAtoms(m, vInitAtomPosition1);
			}
			//tim nhanh lon
			if (atomBig != null){
				GraphOperation.deoperateAtomsAndBonds(m);
				GraphOperation.depthFirstSelectOperate(m, atomBig, bond, arrMatrix);
				// vInitAtomPosition2 is filled here, but setAngle only moves the atoms in
				// vInitAtomPosition1.
				findRelatedAtoms(m, vInitAtomPosition2);
				//the halfbonds that turn are those of the small branch
				GraphOperation.deoperateAtomsAndBonds(m);
				GraphOperation.depthFirstSelectOperate(m, atomSmall, bond, arrMatrix);
			}
		}
		
		//KHOI TAO cho Halfbond
		vInitHalfbondPosition.removeAllElements();
		
		// Each halfbond on a flagged atom is stored as the point one unit along its normalized
		// direction, so rotating that point gives its new tip.
		for(int i = 0; i < m.vHalfbond.size(); i++){
			HalfbondMD hb = m.vHalfbond.get(i);
			if (hb.atom.operate == true){
				Vector3fModel v = hb.direction.copy();
				v.normalize();
				HalfbondPointInit ib = new HalfbondPointInit();
				ib.hb = hb;
				ib.pt = Vector3fModel.add(hb.atom.pt, v);
				vInitHalfbondPosition.add(ib);
			}
		}
		//KHOI TAO Vector chuan
		vectChange = new Vector3fModel(atomSmall.pt, MoleculeMD.getOtherAtom(bond, atomSmall).pt);
		vectChange.normalize();
	}
	
	AtomMD atomBig;
	AtomMD atomSmall;
	public Vector3fModel vectChange;//Vector goc de lam true cho bond
	boolean bIsInCycle;
	
	Vector<AtomPointInit> vInitAtomPosition1 = new Vector<AtomPointInit>();
	Vector<AtomPointInit> vInitAtomPosition2 = new Vector<AtomPointInit>();
	Vector<HalfbondPointInit> vInitHalfbondPosition = new Vector<HalfbondPointInit>();
	
	float initialLength;
	
	private float getBondLength(){
		return Point3f.distance(bond.atom1.pt, bond.atom2.pt);
	}

	/**
	 * Scans the atoms from last to first and records a copy of each hydrogen (atomic number 1)
	 * that shares a bond with atom.
	 */
	private void findRelatedHidro(MoleculeMD m, AtomMD atom, Vector<AtomPointInit> vPt){
		for(int i = m.vAtom.size()-1; i > -1; i--){
			AtomMD atom1 = m.vAtom.get(i);
			BondMD b = m.getSharedBond(atom1, atom);
			if (b != null){
				if (atom1.atomicNumber == 1){
					AtomPointInit i1 = new AtomPointInit();
					i1.atom = atom1;
					i1.pt = atom1.pt.copy();
					vPt.add(i1);
				}
			}
		}	
	}
	 
	/**
	 * Records a copy of every atom the last depth-first walk left flagged.
	 */
	private void findRelatedAtoms(MoleculeMD m, Vector<AtomPointInit> vPt){
		for(int i = m.vAtom.size()-1; i > -1; i--){
			AtomMD atom1 = m.vAtom.get(i);
			if (atom1.operate == true){
				AtomPointInit i1 = new AtomPointInit();
				i1.atom = atom1;
				i1.pt = atom1.pt.copy();
				vPt.add(i1);
			}
		}
	}
	
	float fOfficialAngle;
	/**
	 * francual is in degrees. Each setAngle starts from the snapshot, so the first call's result
	 * is overwritten. E.g. baseline 0 and francual 30 turn the branch by -30 degrees, about -0.524
	 * rad.
	 */
	public void changeAngleForScanPotential(float francual){
		//dua ve ban dau
		setAngle(0);
		//bat dau quay
		setAngle(francual*Radian);
	}
	
	private void dimensionChangedAngle(int angle){
		// 0.017453292 is pi/180, so slider progress 270 gives 90 degrees, about 1.5708 rad.
		setAngle(0.017453292F*angle);
		cnt.display.invalidate();
	}
	
	final float Radian = (float)Math.PI/180.0F;
	/**
	 * The pivot is the bond end opposite atomSmall and the turn is fOfficialAngle minus angle.
	 * E.g. baseline 45 and request 90 turn by -45 degrees. Atoms move before halfbonds because
	 * halfbond directions are measured from the moved atoms. Exceptions are only printed.
	 */
	private void setAngle(float angle){
		//Quay nguyen tu nhung dau tien
		MoleculeMD mol = cnt.uidList.getMolecule(bond);
		try{
			Point3f atomCenter = MoleculeMD.getOtherAtom(bond, atomSmall).pt;
			//quay quanh vuong goc voi bond mot goc cho truoc
			Matrix16f m = Matrix16f.getRotationMatrixArbitrary(atomCenter, vectChange, fOfficialAngle - angle);
			
			changePositionAcordingAtomSmall(m);
			
			changePositionHalfbond(m);
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	int max = 360;
	int min = -180;
	private void changePositionAcordingAtomSmall(Matrix16f m){
		for(int i = 0; i < vInitAtomPosition1.size(); i++){
			AtomPointInit i1 = vInitAtomPosition1.get(i);
			// Transforms the stored initial point, so repeated calls set positions rather than
			// compounding turns.
			Point3f ptNew = m.multiply(i1.pt);
			i1.atom.pt = ptNew;
		}
	}
	
	private void changePositionHalfbond(Matrix16f m){
		for(int i = 0; i < vInitHalfbondPosition.size(); i++){
			HalfbondPointInit i1 = vInitHalfbondPosition.get(i);
			Point3f ptNew = m.multiply(i1.pt);
			// New direction runs from the atom's current position to the rotated tip.
			i1.hb.direction = Vector3fModel.sub(ptNew, i1.hb.atom.pt);
		}
	}

	BondMD bond;
	boolean hasSetDatasets = false;
	
	/**
	 * Disabling also hides the seekbar; enabling only shows the button.
	 */
	public void setEnabledBondRotation(boolean enabled){
		if (enabled == true){
			btn_rotate.setVisibility(View.VISIBLE);
		}else{
			btn_rotate.setVisibility(View.GONE);
			showSeekbar(false);
		}
	}
	
	/**
	 * The bond-length seekbar layout, when present, is hidden on every call, so showing this bar
	 * closes that one.
	 */
	public void showSeekbar(boolean visibleSelected){
		if (cnt.findViewById(R.id.ll_bond_length_seekbar_length) != null)
			((LinearLayout)cnt.findViewById(R.id.ll_bond_length_seekbar_length)).setVisibility(View.GONE);
		
		if (visibleSelected == true){
			ll_bond_rotation_seekbar_angle.setVisibility(View.VISIBLE);
		}else{
			ll_bond_rotation_seekbar_angle.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_mol_action_rotate:
				// Shows the angle bar and closes the left panel.
				showSeekbar(true);
				cnt.determinePanel.closeLeftPanel();
				break;
			case R.id.btn_scan_potential_energy_surface_angle:
				// Hands the current bond to the potential-energy scan.
				cnt.determinePanel.molecularAction.scanPotentialEnergySurface(false, bond);
				break;
		}
	}

}
