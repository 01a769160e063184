/*
 * Shows the NMR help dialog, which cannot be cancelled, on construction, unless this guide's
 * preference file holds dont_show as true. It works from any Context: the layout comes from the
 * system's LayoutInflater service rather than an activity. Inflating, showing and wiring the
 * dialog run inside a try block, so any exception is printed and the dialog is skipped. The OK
 * button saves the flag if the checkbox is ticked, then dismisses.
 */
package club.priridor.mocubed.molecule_data_viewer.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import club.priridor.mocubed.R;

public class GuideHowToViewAnalyzeDataNMR {
    private final static String GUIDE_MOL_VIEWER_NMR = "guide_how_to_view_analyze_data_nmr";
    Context context;

    public GuideHowToViewAnalyzeDataNMR(Context context) {
        this.context = context;
        perform();
    }

    /**
     * Runs from the constructor, so the check and the dialog happen as soon as the object exists.
     */
    public void perform() {
        if (!isDontShow()) {
            try {
                // Taken from the system service because the field is a plain Context with no
                // getLayoutInflater of its own.
                LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                final View dialogView = inflater.inflate(R.layout.guide_how_to_view_analyze_data_nmr, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialogView);
                // Only the OK listener can close the dialog, so the checkbox is always read there.
                builder.setCancelable(false);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                Button btn = (Button) alertDialog.findViewById(R.id.guide_how_to_view_analyze_data_nmr_btn_ok);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox chk = (CheckBox)
                                dialogView.findViewById(R.id.guide_how_to_view_analyze_data_nmr_chk_dont_show);
                        if (chk.isChecked()) {
                            setDontShowMsg();
                        }
                        alertDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void setDontShowMsg() {
        SharedPreferences prefs = context.getSharedPreferences(GUIDE_MOL_VIEWER_NMR, Context.MODE_PRIVATE);
        // When the key is absent or true, this commits true, so isDontShow returns true
        // afterwards.
        boolean dontShow = prefs.getBoolean("dont_show", true);
        if (dontShow) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("dont_show", true);
            editor.commit();
        }
    }

    public boolean isDontShow() {
        SharedPreferences prefs = context.getSharedPreferences(GUIDE_MOL_VIEWER_NMR, Context.MODE_PRIVATE);
        // Defaults to false when the key is missing, so the guide shows at first.
        boolean dontShow = prefs.getBoolean("dont_show", false);
        return dontShow;
    }

}
