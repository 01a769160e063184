/*
 * Lets the user change a bond's type. A toolbar button opens a popup holding four bond-type
 * buttons. This object listens to the toolbar button and to every popup button, so onClick routes
 * by view id: the toolbar id opens the popup, and each popup id calls perform with the matching
 * BondMD constant. perform changes the bond, redraws, saves state, closes the left panel and
 * dismisses the popup. It therefore relies on showPopUpChooseBondType having set popup first. The
 * toolbar button and the fragment chooser button take turns: showing one hides the other.
 */
package club.priridor.mocubed.molbuilder.view.panel;

import android.app.Application;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import club.priridor.mocubed.R;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.operation.bond.BondOperation;

public class BondChange implements View.OnClickListener{


    private ImageButton btn_replace;
    /**
     * Replaced on every showPopUpChooseBondType call and dismissed at the end of perform; null
     * until the popup is first shown.
     */
    PopupWindow popup;

    MolBuilder cnt;

    public BondChange(MolBuilder cnt){
        this.cnt = cnt;
        initGUI();
    }

    /**
     * init Gui component
     */
    private void initGUI(){
        btn_replace = (ImageButton) cnt.findViewById(R.id.btn_action_bond_change);
        btn_replace.setOnClickListener(this);
    }

    /**
     * visible BondChange with btn_fragment_choose Disappear
     */
    public void visibleIcon(){
        // The two buttons swap visibility as a pair, and hiddenIcon reverses both.
        btn_replace.setVisibility(View.VISIBLE);
        cnt.findViewById(R.id.btn_fragment_choose).setVisibility(View.GONE);
    }

    /**
     * disappear BondChange with btn_fragment_choose visible
     */
    public void hiddenIcon(){
        btn_replace.setVisibility(View.GONE);
        cnt.findViewById(R.id.btn_fragment_choose).setVisibility(View.VISIBLE);
    }

    /**
     * show popup choose type of bond change
     */
    private void showPopUpChooseBondType(){
        LayoutInflater inflater = (LayoutInflater) cnt.getSystemService(Application.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout root's own size parameters are not applied. The
        // WRAP_CONTENT calls below set the window size instead.
        View popupView = inflater.inflate(R.layout.bond_change_list, null);

        // A fresh popup is built on every toolbar tap, and the field keeps only the newest one.
        popup = new PopupWindow(cnt);
        popup.setContentView(popupView);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key input such as back while it is shown.
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.pop_wd_fragment);
        // Centred on screen, shifted by -3 and 27 pixels from the centre.
        popup.showAtLocation(popupView, Gravity.CENTER, -3, 27);
        // click menu item
        ImageButton btn_bond_change_single = (ImageButton) popupView.findViewById(R.id.btn_bond_change_single);
        // The popup buttons register this same listener, so their taps reach the id switch in
        // onClick.
        btn_bond_change_single.setOnClickListener(this);
        ImageButton btn_bond_change_double = (ImageButton) popupView.findViewById(R.id.btn_bond_change_double);
        btn_bond_change_double.setOnClickListener(this);
        ImageButton btn_bond_change_triple = (ImageButton) popupView.findViewById(R.id.btn_bond_change_triple);
        btn_bond_change_triple.setOnClickListener(this);
        ImageButton btn_bond_change_aromatic = (ImageButton) popupView.findViewById(R.id.btn_bond_change_aromatic);
        btn_bond_change_aromatic.setOnClickListener(this);

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids other than these five fall through and do nothing.
        switch(v.getId()){
            case R.id.btn_action_bond_change:
                showPopUpChooseBondType();
            break;
            case R.id.btn_bond_change_single:
                perform(BondMD.SINGLE);
            break;
            case R.id.btn_bond_change_double:
                perform(BondMD.DOUBLE);
            break;
            case R.id.btn_bond_change_triple:
                perform(BondMD.TRIPLE);
            break;
            case R.id.btn_bond_change_aromatic:
                perform(BondMD.AROMATIC);
            break;
        }
    }

    /**
     * perform changeBond => save => closePanel
     * @param typeBond
     */
    private void perform(int typeBond){
        // typeBond is one of the BondMD SINGLE, DOUBLE, TRIPLE or AROMATIC constants chosen in
        // onClick.
        BondOperation bdOp = new BondOperation(cnt);
        bdOp.changeBond(typeBond);

        cnt.display.invalidate();
        //save state
        cnt.determinePanel.perform();

        //close left panel
        cnt.determinePanel.closeLeftPanel();
        // The popup closes last, after the state save and the left panel close.
        popup.dismiss();
    }
}
