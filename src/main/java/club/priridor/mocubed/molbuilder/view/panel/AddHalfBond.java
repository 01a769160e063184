/*
 * Wires one toolbar button that adds half-bonds of the default type when tapped. It then runs the
 * limited periodic table's hydrogen step, redraws, saves state and closes the left panel. Other
 * code shows or hides the button through visibleIcon and hiddenIcon. This object is itself the
 * button's click listener.
 */
package club.priridor.mocubed.molbuilder.view.panel;

import android.view.View;
import android.widget.ImageButton;

import club.priridor.mocubed.R;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.operation.halfbond.HalfbondOperation;

public class AddHalfBond implements View.OnClickListener {

    private ImageButton btn_add_half_bond;
    private static final int BOND_TYPE_DEFAULT = 1;

    MolBuilder cnt;

    public AddHalfBond(MolBuilder cnt){
        this.cnt = cnt;
        initGUI();
    }

    /**
     * init Gui component
     */
    private void initGUI(){
        // The activity's current layout must contain this id; otherwise findViewById returns null
        // and the next call throws.
        btn_add_half_bond = (ImageButton) cnt.findViewById(R.id.btn_action_add_half_bond);
        btn_add_half_bond.setOnClickListener(this);
    }

    /**
     * visible component AddHalfbond
     */
    public void visibleIcon(){
        btn_add_half_bond.setVisibility(View.VISIBLE);
    }

    /**
     * hidden component AddHalfBond
     */
    public void hiddenIcon(){
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        btn_add_half_bond.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_action_add_half_bond:
                perform();
            break;
        }
    }

    /**
     * add halfbond default
     */
    private void perform(){
        //add halfbond
        HalfbondOperation hbo_add = new HalfbondOperation(cnt);
        // Half-bonds are added first so that the hydrogen step below sees them.
        hbo_add.addHalfbonds(BOND_TYPE_DEFAULT);

        //add Hydrogen after add halfbond
        cnt.determinePanel.periodicTableLimited.addHydrogens();

        // Invalidate only schedules a redraw. The state save that follows captures the molecule
        // after both the half-bond and hydrogen changes.
        cnt.display.invalidate();
        //save state
        cnt.determinePanel.perform();

        //close left panel
        cnt.determinePanel.closeLeftPanel();
    }
}
