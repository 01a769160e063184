/*
 * Offers a popup list of ring templates and replaces the current structure with the chosen one.
 * showPopupRingList inflates the list layout into a PopupWindow and registers this object as the
 * click listener of each ring button. onClick maps a button ID to a ring key, and chooseRing looks
 * that key up in ring_molecule. chooseRing then clears the existing molecules, builds the ring
 * through RingAction, resets selection and view, and closes the popup. The popup field is shared
 * between showing and dismissing, so a dismiss needs a prior show.
 */
package club.priridor.mocubed.molbuilder.view.panel;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import club.priridor.mocubed.R;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.view.action.RingAction;

import java.util.HashMap;

public class RingPanel implements View.OnClickListener {
    MolBuilder cnt;
    /**
     * Stays null until the first showPopupRingList, so calling dismissPopupRingList or chooseRing
     * before that throws a NullPointerException.
     */
    PopupWindow popLayoutRingList;
    /**
     * Every key currently maps to an identical value. chooseRing passes the looked-up value to
     * RingAction, so a key missing here sends null to ringAction.perform.
     */
    HashMap<String, String> ring_molecule = new HashMap<>(); // <ringName, ringRealName>
    RingAction ringAction;

    public RingPanel(MolBuilder cnt) {
        this.cnt = cnt;
        // One RingAction is created per panel and reused for every ring choice.
        ringAction = new RingAction(cnt);
        initRingMolecule();
    }

    /**
     * Must run before chooseRing, which the constructor ensures; calling it again just overwrites
     * each entry with the same value.
     */
    public void initRingMolecule() {
        ring_molecule.put("ring_benzene", "ring_benzene");
        ring_molecule.put("ring_cyclobutadiene", "ring_cyclobutadiene");
        ring_molecule.put("ring_cyclobutane", "ring_cyclobutane");
        ring_molecule.put("ring_cyclohexane_boat", "ring_cyclohexane_boat");
        ring_molecule.put("ring_cyclohexane_chair", "ring_cyclohexane_chair");
        ring_molecule.put("ring_cyclopentane", "ring_cyclopentane");
        ring_molecule.put("ring_cyclopropane", "ring_cyclopropane");
        ring_molecule.put("ring_cyclopropene", "ring_cyclopropene");
        ring_molecule.put("ring_napthalene", "ring_napthalene");
        ring_molecule.put("ring_pyrrole", "ring_pyrrole");
        ring_molecule.put("ring_bicyclo221heptane", "ring_bicyclo221heptane");
        ring_molecule.put("ring_bicyclo_222_octane", "ring_bicyclo_222_octane");
        ring_molecule.put("ring_azulene", "ring_azulene");
        ring_molecule.put("ring_trans_decalin", "ring_trans_decalin");
        ring_molecule.put("ring_cis_decalin", "ring_cis_decalin");
        ring_molecule.put("ring_adamantane", "ring_adamantane");
    }

    public void chooseRing(String rName) {
        // Order matters: the old molecules are deleted before the ring is built, so the template
        // replaces the structure instead of joining it. The stale selection is then cleared, the
        // view refit and redrawn, and the panels refreshed before the left panel closes.
        cnt.determinePanel.molecularAction.deleteAllMolecule();
        // For example, the adamantane button yields key ring_adamantane, which the map hands back
        // unchanged to perform.
        ringAction.perform(ring_molecule.get(rName));
        cnt.pickedList.removeAllPicked();
        cnt.display.fitToScreen();
        cnt.display.invalidate();
        cnt.determinePanel.perform();
        cnt.determinePanel.closeLeftPanel();
        dismissPopupRingList();
    }

    public void dismissPopupRingList() {
        //dismiss the list
        popLayoutRingList.dismiss();
    }

    public void showPopupRingList() {
        LayoutInflater layoutInflater = (LayoutInflater)
                cnt.getSystemService(cnt.LAYOUT_INFLATER_SERVICE);

        View popupLayout = layoutInflater.inflate(R.layout.ring_table_limited_list, null);

        // A new PopupWindow is created on every call and replaces the previous reference, so
        // dismissPopupRingList only closes the latest one.
        popLayoutRingList = new PopupWindow(cnt);
        popLayoutRingList.setContentView(popupLayout);
        popLayoutRingList.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popLayoutRingList.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popLayoutRingList.setFocusable(true);
        popLayoutRingList.setAnimationStyle(R.style.pop_wd_ring);
        // Centered, with a pixel offset of -3 horizontally and 27 vertically.
        popLayoutRingList.showAtLocation(popupLayout, Gravity.CENTER, -3, 27);

        //For each ring button, assign the onClickListener to process at button
        popupLayout.findViewById(R.id.btn_ring_benzene).setOnClickListener(this);
        // Listeners are bound to the buttons of this inflation only. A ring button added to the
        // layout also needs a line here, a case in onClick and an entry in ring_molecule.
        popupLayout.findViewById(R.id.btn_ring_cyclobutadiene).setOnClickListener(this);
        popupLayout.findViewById(R.id.btn_ring_cyclobutane).setOnClickListener(this);
        popupLayout.findViewById(R.id.btn_ring_cyclohexane_boat).setOnClickListener(this);
        popupLayout.findViewById(R.id.btn_ring_cyclohexane_chair).setOnClickListener(this);
        popupLayout.findViewById(R.id.btn_ring_cyclopentane).setOnClickListener(this);
        popupLayout.findViewById(R.id.btn_ring_cyclopropane).setOnClickListener(this);
        popupLayout.findViewById(R.id.btn_ring_cyclopropene).setOnClickListener(this);
        popupLayout.findViewById(R.id.btn_ring_napthalene).setOnClickListener(this);
        popupLayout.findViewById(R.id.btn_ring_pyrrole).setOnClickListener(this);
        popupLayout.findViewById(R.id.btn_ring_bicyclo221heptane).setOnClickListener(this);
        popupLayout.findViewById(R.id.btn_ring_bicyclo_222_octane).setOnClickListener(this);
        popupLayout.findViewById(R.id.btn_ring_azulene).setOnClickListener(this);
        popupLayout.findViewById(R.id.btn_ring_trans_decalin).setOnClickListener(this);
        popupLayout.findViewById(R.id.btn_ring_cis_decalin).setOnClickListener(this);
        popupLayout.findViewById(R.id.btn_ring_adamantane).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case passes the key matching its button's ID suffix; an ID with no case is ignored
        // and the popup stays open.
        switch (v.getId()) {
            case R.id.btn_ring_adamantane:
                chooseRing("ring_adamantane");
                break;
            case R.id.btn_ring_azulene:
                chooseRing("ring_azulene");
                break;
            case R.id.btn_ring_benzene:
                chooseRing("ring_benzene");
                break;
            case R.id.btn_ring_bicyclo221heptane:
                chooseRing("ring_bicyclo221heptane");
                break;
            case R.id.btn_ring_bicyclo_222_octane:
                chooseRing("ring_bicyclo_222_octane");
                break;
            case R.id.btn_ring_cis_decalin:
                chooseRing("ring_cis_decalin");
                break;
            case R.id.btn_ring_cyclobutadiene:
                chooseRing("ring_cyclobutadiene");
                break;
            case R.id.btn_ring_cyclobutane:
                chooseRing("ring_cyclobutane");
                break;
            case R.id.btn_ring_cyclohexane_boat:
                chooseRing("ring_cyclohexane_boat");
                break;
            case R.id.btn_ring_cyclohexane_chair:
                chooseRing("ring_cyclohexane_chair");
                break;
            case R.id.btn_ring_cyclopentane:
                chooseRing("ring_cyclopentane");
                break;
            case R.id.btn_ring_cyclopropane:
                chooseRing("ring_cyclopropane");
                break;
            case R.id.btn_ring_cyclopropene:
                chooseRing("ring_cyclopropene");
                break;
            case R.id.btn_ring_napthalene:
                chooseRing("ring_napthalene");
                break;
            case R.id.btn_ring_pyrrole:
                chooseRing("ring_pyrrole");
                break;
            case R.id.btn_ring_trans_decalin:
                chooseRing("ring_trans_decalin");
                break;
        }
    }
}
