/*
 * Drives the overflow menu anchored on the expandable list. It builds and shows a PopupMenu,
 * tracks whether it is open, and sends its three items to a 2D image save, a 3D export or a
 * PubChem search. The export and search share one flow: call layoutMore(1), require a network,
 * require at least one atom on the canvas, build an ExportThreeD for the current structure, and
 * run its testHoaTriMolecular check before going on. When that check fails, the user either goes
 * on anyway or has the failing atoms handed to the canvas. The open flag is set in
 * showMenuMorePopup and cleared only by the dismiss listener.
 */
package club.priridor.moltap;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;

import club.priridor.mocubed.R;
import club.priridor.moltap.canvas_class.AtomChem2D;
import club.priridor.moltap.canvas_class.MolecularSSChem2D;
import club.priridor.moltap.export_3D.ExportThreeD;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

public class MoltapMenuMore implements View.OnClickListener {
    private       MoltapMainActivity moltapMainActivity;
    private       CanvasContent      canvasContent;
    private       PopupMenu          popupMenu;
    /**
     * True from the end of showMenuMorePopup until the dismiss listener runs, and read through
     * isMenuMoreShowing().
     */
    private boolean   isMenuMoreShowing = false;
    /**
     * Holds the ExportThreeD made by the latest export or search. The dialog callbacks read this
     * field when a button is pressed, so they act on whichever instance was created last.
     */
    private ExportThreeD     exportThreeD;
    private ExpandableListView more_btn_ll;

    public MoltapMenuMore(MoltapMainActivity moltapMainActivity, CanvasContent canvasContent,
                          ExpandableListView more_btn_ll) {
        this.moltapMainActivity = moltapMainActivity;
        this.canvasContent = canvasContent;
        this.more_btn_ll = more_btn_ll;
    }


    @Override
    public void onClick(View v) {

    }

    public void showMenuMorePopup() {
        // A new PopupMenu is built on every call and replaces the stored one, so
        // closeMenuMorePopup dismisses only the most recently shown popup.
        popupMenu = new PopupMenu(moltapMainActivity, more_btn_ll, Gravity.LEFT);
        popupMenu.setOnDismissListener(new OnDismissListener());
        popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener());
        popupMenu.inflate(R.menu.moltap_menu_more_popup);
        // PopupMenu.setGravity exists only from API 23, so older devices keep the LEFT gravity
        // passed to the constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupMenu.setGravity(Gravity.RIGHT);
        }
        // Force the popup helper to show item icons via reflection
        try {
            // Reads the private mPopup field of PopupMenu and calls setForceShowIcon(true) on it.
            // If the field or method is absent on a given platform build, the exception is logged
            // and the menu still shows, without icons.
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popupMenu);
            Class<?> classPopupHelper = menuPopupHelper.getClass();
            Method setForceShowIcon = classPopupHelper.getDeclaredMethod("setForceShowIcon", boolean.class);
            setForceShowIcon.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            Log.w(ContentValues.TAG, "Error forcing menu icons to show", e);
        }
        popupMenu.show();
        // Set after show(). It goes back to false only in OnDismissListener, which PopupMenu calls
        // whenever the popup closes, whether by an item pick, an outside tap or
        // closeMenuMorePopup.
        isMenuMoreShowing = true;
    }

    public boolean isMenuMoreShowing() {
        return isMenuMoreShowing;
    }

    public void closeMenuMorePopup() {
        popupMenu.dismiss();
    }

    private class OnDismissListener implements PopupMenu.OnDismissListener {
        @Override
        public void onDismiss(PopupMenu menu) {
            // Clears this object's flag and the activity's flagMore together, so the two stay in
            // step however the popup closes.
            isMenuMoreShowing = false;
            moltapMainActivity.flagMore = false;
        }
    }

    private class OnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Handled items return true to mark the click consumed. Any other id returns false and
            // is left to default handling.
            switch (item.getItemId()) {
                case R.id.ic_menu_capture_2d:
                    capture2DImage();
                    return true;
                case R.id.btn_view_3d:
                    exportClick();
                    return true;
                case R.id.btn_search_pubchem:
                    searchPubchemClick();
                    return true;
            }
            return false;
        }
    }

    private void capture2DImage() {
        moltapMainActivity.requestPermissionAndSaveImage2D();
    }

    private void exportClick() {
        // Runs before any check, so the more layout is updated even when the export then stops
        // because there is no network or the canvas is empty.
        moltapMainActivity.layoutMore(1);
        if (isOnline()) {
            // An empty atom vector means there is nothing to export, so the "No have molecule"
            // error is shown and no exporter is created.
            if (canvasContent.getMolarSS().getvAtom().size() > 0) {
                exportThreeD = new ExportThreeD(canvasContent.getMolarSS(), moltapMainActivity, "export3D");
                // A false result leads to the warning dialog. The dialog is not cancelable, so the
                // user must pick Yes (export anyway) or No.
                boolean result = exportThreeD.testHoaTriMolecular();
                if (!result) {
                    //show alert dialog ---> yes or no
                    new AlertDialog.Builder(moltapMainActivity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle("Warning")
                            .setMessage(
                                    "Atom has the wrong valency.  Would you like to continue?")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //nếu click yes thì lấy file export file
                                            exportThreeD.getFileExport();
                                        }

                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //set những atom nào sai

                                            Vector<AtomChem2D> vAtomFail = new Vector<>();
                                            // The empty Vector created just above is replaced at
                                            // once by the exporter's list of failing atoms.
                                            // Passing it to the canvas and invalidating makes the
                                            // view draw again with that list.
                                            vAtomFail = exportThreeD.getAtomFailHoaTri();
                                            canvasContent.setAtomFail(vAtomFail);
                                            canvasContent.invalidate();
                                        }

                                    }).show();
                } else {
                    //lấy file export file
                    exportThreeD.getFileExport();
                }
            } else {
                // Not cancelable and with a single neutral OK button, so OK is the only way to
                // close it.
                AlertDialog alertDialog = new AlertDialog.Builder(moltapMainActivity).create();
                alertDialog.setTitle("Error");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("No have molecule");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        } else {
            // Reached when isOnline() is false, before the atom count is checked.
            AlertDialog alertDialog = new AlertDialog.Builder(moltapMainActivity).create();
            alertDialog.setTitle("Error");
            alertDialog.setCancelable(false);
            alertDialog.setMessage("No Internet connection");
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Runs the same checks and dialogs as exportClick. The only differences are the ExportThreeD
     * mode string "searchPubChem" and the call to getMolarSearchPubchem() instead of
     * getFileExport(), both on Yes and when the check passes.
     */
    private void searchPubchemClick() {
        moltapMainActivity.layoutMore(1);
        if (isOnline()) {
            MolecularSSChem2D molecularSSChem2D = canvasContent.getMolarSS();
            if (molecularSSChem2D.getvAtom().size() > 0) {
                exportThreeD = new ExportThreeD(molecularSSChem2D, moltapMainActivity, "searchPubChem");
                boolean result = exportThreeD.testHoaTriMolecular();
                if (!result) {
                    //show alert dialog ---> yes or no
                    new AlertDialog.Builder(moltapMainActivity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Warning").setCancelable(false)
                            .setMessage(
                                    "Atom has the wrong valency.  Would you like to continue?")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //nếu click yes thì lấy file export file
                                            exportThreeD.getMolarSearchPubchem();
                                        }

                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //set những atom nào sai
                                            Vector<AtomChem2D> vAtomFail = new Vector<>();
                                            vAtomFail = exportThreeD.getAtomFailHoaTri();
                                            // On No the search is not run. Only the failing atoms
                                            // go to the canvas, and it is redrawn.
                                            canvasContent.setAtomFail(vAtomFail);
                                            canvasContent.invalidate();
                                        }

                                    }).show();
                } else {
                    //---> pubchem
                    exportThreeD.getMolarSearchPubchem();
                }
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(moltapMainActivity).create();
                alertDialog.setTitle("Error");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("No have molecule");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(moltapMainActivity).create();
            alertDialog.setTitle("Error");
            alertDialog.setCancelable(false);
            alertDialog.setMessage("No Internet connection");
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Kiểm tra mạng
     *
     * @return true: có mạng
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                moltapMainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo() is null when there is no default network. A network that is still
        // connecting also counts as online here.
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
