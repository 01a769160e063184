/*
 * Shows the IR help dialog, which cannot be cancelled, as soon as the object is built, unless its
 * own preference file holds dont_show as true. Pressing OK dismisses the dialog, and if the
 * checkbox is ticked it first saves that flag. The file name is separate from the other guides, so
 * hiding one guide does not hide the others.
 */
package club.priridor.mocubed.molecule_data_viewer.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import club.priridor.mocubed.R;
import club.priridor.mocubed.molecule_data_viewer.ChemEd;

public class GuideHowToViewAnalyzeDataIR {
    private final static String GUIDE_MOL_VIEWER_IR = "guide_how_to_view_analyze_data_ir";
    ChemEd cnt;

    public GuideHowToViewAnalyzeDataIR(ChemEd cnt) {
        this.cnt = cnt;
        perform();
    }

    /**
     * Called by the constructor, so each new instance checks the flag and may show the dialog.
     */
    public void perform() {
        if (!isDontShow()) {
            final View dialogView =
                    cnt.getLayoutInflater().inflate(R.layout.guide_how_to_view_analyze_data_ir, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
            builder.setView(dialogView);
            // Without cancel, closing goes only through the OK listener, where the checkbox state
            // is handled.
            builder.setCancelable(false);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Found only after show(), once the dialog has its content view.
            Button btn = (Button) alertDialog.findViewById(R.id.guide_how_to_view_analyze_data_ir_btn_ok);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox chk = (CheckBox)
                            dialogView.findViewById(R.id.guide_how_to_view_analyze_data_ir_chk_dont_show);
                    if (chk.isChecked()) {
                        setDontShowMsg();
                    }
                    alertDialog.dismiss();
                }
            });
        }
    }

    public void setDontShowMsg() {
        SharedPreferences prefs = cnt.getSharedPreferences(GUIDE_MOL_VIEWER_IR, Context.MODE_PRIVATE);
        // Commits true when the key is missing or true; isDontShow reads the same key.
        boolean dontShow = prefs.getBoolean("dont_show", true);
        if (dontShow) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("dont_show", true);
            editor.commit();
        }
    }

    public boolean isDontShow() {
        SharedPreferences prefs = cnt.getSharedPreferences(GUIDE_MOL_VIEWER_IR, Context.MODE_PRIVATE);
        // False by default, so a fresh install shows the guide.
        boolean dontShow = prefs.getBoolean("dont_show", false);
        return dontShow;
    }

}
