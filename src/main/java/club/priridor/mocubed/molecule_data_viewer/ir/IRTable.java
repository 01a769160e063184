/*
 * Shows a header row and one row per vibration of an IR spectrum, and ties a row click to the
 * viewer that animates that vibration. dataToGUI fills the rows through createRow and keeps the
 * spectrum in _si; each row's click listener finds its vibration again from the mode number shown
 * in its first cell. The selected row is kept in selectedRow so that the next click can restore
 * its striped look before the new row is highlighted.
 */
package club.priridor.mocubed.molecule_data_viewer.ir;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated.IRSpectra;
import com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated.Vibration;

import java.text.DecimalFormat;

public class IRTable extends TableLayout {

    /**
     * The order of these headers must match the four cells that createRow adds, because the click
     * handler addresses cells 0 to 3 by position and reads the mode number from cell 0.
     */
    private String columns[] = { "Mode", "Freq(cm-1)", "Symmetry", "Amplitude" };
    private IRViewer irViewer;
    private TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams();
    private Context context;
    /**
     * Null until the first click; after that it holds the only highlighted row.
     */
    private TableRow selectedRow 		= null;

    /**
     * Replaced on each dataToGUI call and read only when a row is clicked, so the lookup uses
     * whichever spectrum was set last.
     */
    private IRSpectra _si;

    /**
     * Always shows three decimals, so an amplitude of 1.5 is shown as "1.500".
     */
    DecimalFormat amplitudeFormat = new DecimalFormat("0.000");

    /**
     * Adds only the header row; vibration rows are appended later by dataToGUI.
     */
    public IRTable(Context context, final IRViewer irViewer){
        super(context);
        this.context = context;
        this.irViewer = irViewer;
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        TableLayout layout = new TableLayout(context);
        layout.setBackgroundColor(0xFF000000);
        // The arguments are width, height of 100 pixels and a weight of 10; the weight is then set
        // to 1, so each header cell gets an equal share of the width.
        TableRow.LayoutParams plp = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, 100, 10 );
        plp.setMargins(2, 2, 2, 2);
        plp.weight = 1;
        layout.setBackgroundColor(0xFF000000);
        TableRow plane =new TableRow(context);
        for ( int i = 0; i < columns.length; ++i )
        {
            //create a TextView with the layout parameters
            TextView maText = new TextView(context);
            maText.setBackgroundColor(Color.rgb(73, 146, 196));
            maText.setGravity (Gravity.CENTER);
            maText.setText(columns[i]);
            maText.setTextSize(14);
            maText.setTextColor(Color.BLACK);
            plane.addView( maText, plp );
        }
        // The header row becomes the first child of the table, and the vibration rows are added
        // after it.
        this.addView(plane,plp);
    }
    /**
     * Adds rows to whatever the table already holds, numbering the modes from 1 in the order of
     * si.vVibration.
     */
    public void dataToGUI(IRSpectra si) {
        _si = si;
        for( int i = 0; i < si.vVibration.size(); ++i)
        {
            //create a new row and add it to our table
            Vibration vib = si.vVibration.get(i);
            // The mode number is one more than the list index, and it is stored as the text of the
            // first cell, which is how the listener later finds this vibration again.
            final TableRow trow = createRow(vib, i+1);
            this.addView(trow);
            trow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // restore the normal style of the previously selected row
                    if(selectedRow != null){
                        // The stripe colour is worked out again from the mode number's parity,
                        // using the same rule as createRow: odd numbers get light gray and even
                        // numbers get white.
                        int selectedIndex = Integer .parseInt(((TextView)IRTable.this.selectedRow.getChildAt(0)).getText().toString());
                        selectedRow.setBackgroundColor(Color.TRANSPARENT);
                        if(selectedIndex%2 != 0) {
                            IRTable.this.selectedRow.getChildAt(0).setBackgroundColor(Color.LTGRAY);
                            IRTable.this.selectedRow.getChildAt(1).setBackgroundColor(Color.LTGRAY);
                            IRTable.this.selectedRow.getChildAt(2).setBackgroundColor(Color.LTGRAY);
                            IRTable.this.selectedRow.getChildAt(3).setBackgroundColor(Color.LTGRAY);
                        }
                        else {
                            IRTable.this.selectedRow.getChildAt(0).setBackgroundColor(Color.WHITE);
                            IRTable.this.selectedRow.getChildAt(1).setBackgroundColor(Color.WHITE);
                            IRTable.this.selectedRow.getChildAt(2).setBackgroundColor(Color.WHITE);
                            IRTable.this.selectedRow.getChildAt(3).setBackgroundColor(Color.WHITE);
                        }
                        ((TextView) IRTable.this.selectedRow.getChildAt(0)).setTextColor(Color.BLACK);
                        ((TextView) IRTable.this.selectedRow.getChildAt(1)).setTextColor(Color.BLACK);
                        ((TextView) IRTable.this.selectedRow.getChildAt(2)).setTextColor(Color.BLACK);
                        ((TextView) IRTable.this.selectedRow.getChildAt(3)).setTextColor(Color.BLACK);
                    }
                    // The listener is attached to the row itself, so v is the TableRow that was
                    // clicked.
                    selectedRow = (TableRow) v;

                    selectedRow.setBackgroundColor(Color.rgb(0, 183, 235));
                    selectedRow.getChildAt(0).setBackgroundColor(Color.rgb(0, 183, 235));
                    selectedRow.getChildAt(1).setBackgroundColor(Color.rgb(0, 183, 235));
                    selectedRow.getChildAt(2).setBackgroundColor(Color.rgb(0, 183, 235));
                    selectedRow.getChildAt(3).setBackgroundColor(Color.rgb(0, 183, 235));
                    ((TextView) selectedRow.getChildAt(0)).setTextColor(Color.WHITE);
                    ((TextView) selectedRow.getChildAt(1)).setTextColor(Color.WHITE);
                    ((TextView) selectedRow.getChildAt(2)).setTextColor(Color.WHITE);
                    ((TextView) selectedRow.getChildAt(3)).setTextColor(Color.WHITE);
                    // Converts the 1-based mode number back to a list index: clicking the row that
                    // shows "3" selects vVibration.get(2).
                    int selectedIndex = Integer .parseInt(((TextView)selectedRow.getChildAt(0)).getText().toString());
                    Vibration vibSelected = _si.vVibration.get(selectedIndex-1);
                    // The running animation is stopped first; then the graph mark is moved, the
                    // zoom and the viewer are reset and the new vibration is loaded, and only
                    // after that is the animation started again.
                    irViewer.stopVibration();

                    // mark the selected index on irGraph
                    irViewer.irGraph.setSelectedRWI(selectedIndex - 1);
                    // reset the graph zoom
                    irViewer.irGraph.resetZoom();

                    irViewer.resetIRViewer();
                    irViewer.initializeVibration(vibSelected);
                    irViewer.startVibration();
                }

            });
        }
    }

    /**
     * Builds four centred cells in the order of the columns array, with alternating backgrounds so
     * that neighbouring rows stay distinct.
     */
    TableRow createRow(Vibration vibration, int index)
    {
        TableRow.LayoutParams plp = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, 100, 10 );
        plp.setMargins(2, 2, 2, 2);
        plp.weight = 1;
        TableRow tableRow = new TableRow(context);
        tableRow.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, 100, 10 ));
        TextView modeTV = new TextView(context);
        modeTV.setTextSize(14);
        modeTV.setBackgroundColor(Color.WHITE);
        modeTV.setGravity(Gravity.CENTER);
        modeTV.setText(Integer.toString(index));
        modeTV.setTextColor(Color.BLACK);
        // Mode 1 gets light gray and mode 2 gets white; this parity overrides the white set a few
        // lines above, and the click handler relies on the same rule.
        if (index%2 == 0) modeTV.setBackgroundColor(Color.WHITE);
        else modeTV.setBackgroundColor(Color.LTGRAY);
        tableRow.addView(modeTV,plp);

        TextView freqTV = new TextView(context);
        freqTV.setTextSize(14);
        freqTV.setBackgroundColor(Color.WHITE);
        freqTV.setGravity(Gravity.CENTER);
        // The frequency is shown exactly as Double.toString gives it, with no rounding, unlike the
        // amplitude.
        freqTV.setText(Double.toString(vibration.frequency));
        freqTV.setTextColor(Color.BLACK);
        if (index%2 == 0) freqTV.setBackgroundColor(Color.WHITE);
        else freqTV.setBackgroundColor(Color.LTGRAY);
        tableRow.addView(freqTV,plp);

        TextView symmetryTV = new TextView(context);
        symmetryTV.setTextSize(14);
        symmetryTV.setBackgroundColor(Color.WHITE);
        symmetryTV.setGravity(Gravity.CENTER);
        symmetryTV.setText(vibration.symmetry);
        symmetryTV.setTextColor(Color.BLACK);
        if (index%2 == 0) symmetryTV.setBackgroundColor(Color.WHITE);
        else symmetryTV.setBackgroundColor(Color.LTGRAY);
        tableRow.addView(symmetryTV,plp);

        TextView ampTV = new TextView(context);
        ampTV.setTextSize(14);
        ampTV.setBackgroundColor(Color.WHITE);
        ampTV.setGravity(Gravity.CENTER);
        ampTV.setText(amplitudeFormat.format(vibration.ir_amplitude));
        ampTV.setTextColor(Color.BLACK);
        if (index%2 == 0) ampTV.setBackgroundColor(Color.WHITE);
        else ampTV.setBackgroundColor(Color.LTGRAY);
        tableRow.addView(ampTV,plp);

        return tableRow;
    }
}
