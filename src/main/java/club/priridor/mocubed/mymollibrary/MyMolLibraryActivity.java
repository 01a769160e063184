/*
 * Screen that lists the molecules saved in the app's library and offers actions on each entry.
 * Saved file names of the form name***dd-MM-yyyy***millis.mc are loaded, sorted newest first by
 * their millisecond part, and drawn as a table of name and date rows. Tapping a row opens a dialog
 * to open, delete or share that record. Opening a record, or pressing back, clears the sandbox
 * directory and writes the chosen molecule there, then starts the viewer or builder with the
 * sandbox file name as an extra and finishes this screen.
 */
package club.priridor.mocubed.mymollibrary;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import club.priridor.mocubed.R;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molecule_data_viewer.ChemEd;
import club.priridor.mocubed.tools.FileManager;

import com.prilenex.molecularss.MolecularSS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class MyMolLibraryActivity extends AppCompatActivity {

    /**
     * Library file names in display order; rebuilt by getMyMolLib and read by showMyMolLib, so the
     * two are always called as a pair.
     */
    ArrayList<String> arr_of_record_lib = new ArrayList<>();
    TableLayout tl_my_mol_lib;
    /**
     * Molecule handed in by the calling screen, written back to the sandbox on back press so that
     * screen can restore it.
     */
    MolecularSS molSSUsedBackPress;
    /**
     * Which screen to return to on back: "MolDataViewer" means the viewer, anything else means the
     * builder.
     */
    String activity_used_on_backpress;

    /**
     * Stays true when no extras arrive. With extras, Bundle.getBoolean returns false for a missing
     * key, so a caller must pass true explicitly to keep the confirmation.
     */
    private boolean ask_to_confirm = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_mol_library_activity);

        //////////////////////// GET BUNDLED VALUES ///////////////////////////////
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // The extra holds a sandbox file name, not the molecule itself. Any failure is
                // only logged, which leaves the back-press fields null or at their defaults.
                molSSUsedBackPress = (MolecularSS) new FileManager(this).
                        readAsObjectFromSandbox(bundle.getString("mol_used_on_backpress"));
                activity_used_on_backpress = bundle.getString("activity_used_on_backpress");
                ask_to_confirm = bundle.getBoolean("ask_to_confirm");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //////////////////////// END GET BUNDLED VALUES ///////////////////////////

        tl_my_mol_lib = (TableLayout) findViewById(R.id.tl_my_mol_lib);

        // Loading must come before drawing because showMyMolLib only reads arr_of_record_lib.
        getMyMolLib();
        showMyMolLib();
    }

    public void getMyMolLib() {
        arr_of_record_lib.clear();
        // The fresh list from storage replaces the old one; it is sorted in place and the same
        // list object is returned.
        arr_of_record_lib = sortArrayLib(new MyMolLibrary(this).getMyMolLibrary());
    }

    /**
     * Orders names by their millisecond timestamp, newest first, by swapping in place. Every entry
     * must follow the name***date***millis.mc form, or the split or the number parse throws.
     */
    private ArrayList<String> sortArrayLib(ArrayList<String> arr) {
        if (arr.size() > 0) {
            for (int j = 0; j < arr.size() - 1; j++) {
                // Segment 2 is "millis.mc"; cutting the last three characters leaves the digits.
                String trgNumb = arr.get(j).split(Pattern.quote("***"))[2];
                trgNumb = trgNumb.substring(0, trgNumb.length() - 3);
                for (int i = j + 1; i < arr.size(); i++) {
                    String maxNumb = arr.get(i).split(Pattern.quote("***"))[2];
                    maxNumb = maxNumb.substring(0, maxNumb.length() - 3);
                    // After a swap, trgNumb takes the new value at j, so each pass leaves the
                    // largest remaining timestamp at j. Trace: 100, 300, 200 becomes 300, 100, 200
                    // on the first pass and then 300, 200, 100.
                    if (Long.parseLong(trgNumb) < Long.parseLong(maxNumb)) {
                        String tmp = arr.get(j);
                        arr.set(j, arr.get(i));
                        arr.set(i, tmp);
                        trgNumb = maxNumb;
                    }
                }
            }
        }
        return arr;
    }


    public void showMyMolLib() {
        // The table is rebuilt from scratch each time, which also clears any row highlighted by an
        // earlier tap.
        tl_my_mol_lib.removeAllViews();

        // A header row is added only when records exist; otherwise a single "Empty!" row is shown.
        if (arr_of_record_lib.size() > 0) {
            TableRow row = new TableRow(this);
            row.setPadding(1, 10, 1, 10);
            row.setBackgroundColor(Color.parseColor("#a6a6a6"));

            TextView txt_name = new TextView(this);
            txt_name.setText("Name");
            txt_name.setPadding(7, 2, 7, 2);
            txt_name.setTypeface(null, Typeface.BOLD);
            txt_name.setTextSize(17);
            txt_name.setTextColor(Color.WHITE);
            txt_name.setGravity(Gravity.LEFT);
            row.addView(txt_name);

            TextView txt_date = new TextView(this);
            txt_date.setText(" Date ");
            txt_date.setTypeface(null, Typeface.BOLD);
            txt_date.setTextColor(Color.WHITE);
            txt_date.setTextSize(17);
            txt_date.setGravity(Gravity.RIGHT);
            row.addView(txt_date);
            tl_my_mol_lib.addView(row);

            for (int i = 0; i < arr_of_record_lib.size(); i++) {
                final String fullNameFile = arr_of_record_lib.get(i);
                // Segment 0 is the name the user typed and segment 1 the save date; the timestamp
                // segment is not shown.
                String[] NAME = fullNameFile.split(Pattern.quote("***"));
                String name = NAME[0];
                String date = NAME[1];

                final TableRow tbrow = new TableRow(this);
                tbrow.setPadding(1, 10, 1, 10);
                // Rows with an even index get a light background, which gives the table its
                // alternating stripes.
                if (i % 2 == 0) {
                    tbrow.setBackgroundColor(Color.parseColor("#FAFAFA"));
                }

                TextView txt_name_i = new TextView(this);
                txt_name_i.setText(name);
                txt_name_i.setTextSize(16);
                txt_name_i.setPadding(7, 2, 7, 2);
                txt_name_i.setGravity(Gravity.LEFT);
                txt_name_i.setTextColor(Color.BLACK);
                tbrow.addView(txt_name_i);


                TextView txt_date_i = new TextView(this);
                txt_date_i.setText(date);
                txt_date_i.setTextSize(14);
                txt_date_i.setTypeface(null, Typeface.ITALIC);
                txt_date_i.setPadding(7, 2, 7, 2);
                txt_date_i.setGravity(Gravity.RIGHT);
                txt_date_i.setTextColor(Color.BLACK);
                tbrow.addView(txt_date_i);

                tl_my_mol_lib.addView(tbrow);


                tbrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped row stays highlighted until the list is redrawn, either after
                        // a delete or when the actions dialog is cancelled.
                        tbrow.setBackgroundColor(Color.parseColor("#7df9d5"));
                        actionsWithLibRecord(fullNameFile);
                    }
                });
            }
        } else {
            TableRow row = new TableRow(this);
            row.setPadding(1, 10, 1, 10);

            TextView txt_name = new TextView(this);
            txt_name.setText("Empty!");
            txt_name.setTypeface(null, Typeface.BOLD);
            txt_name.setTextSize(17);
            txt_name.setTextColor(Color.BLACK);
            txt_name.setGravity(Gravity.LEFT);
            row.addView(txt_name);
            tl_my_mol_lib.addView(row);
        }
    }


    /**
     * Shows the per-record actions dialog and wires its buttons to the chosen file name. Each
     * button reads or deletes the file afresh by that name instead of using cached data.
     */
    public void actionsWithLibRecord(final String fullNameFile) {
        View layout = LayoutInflater.from(this).inflate(R.layout.actions_with_my_library_records, null);
        AlertDialog.Builder alertDialog_builder = new AlertDialog.Builder(this);
        alertDialog_builder.setView(layout);
        final AlertDialog alertD = alertDialog_builder.create();
        // Cancelling the dialog reloads and redraws the list, which removes the highlight set on
        // the tapped row.
        alertD.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getMyMolLib();
                showMyMolLib();
            }
        });

        try {
            alertD.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


        ////////////// START BUTTONS HANDLE ////////////////

        ///////////////////////// OPEN BUTTON
        Button btn_open_record = (Button) layout.findViewById(R.id.btn_actions_my_lib_records_open);
        btn_open_record.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // A null result means the file could not be read; it leads to the "file empty"
                // toast.
                final Object obj = new MyMolLibrary(MyMolLibraryActivity.this).getObjectFromMyLibByName(fullNameFile);
                final String[] tmp = fullNameFile.split(Pattern.quote("***"));

                if (obj != null) {
                    // If we need to confirm
                    if (ask_to_confirm) {
                        new AlertDialog.Builder(v.getContext())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Confirm to open")
                                .setMessage("You currently view a different molecular data. Open this molecule will lose such data if it was not saved!")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertD.dismiss();
                                        confirmedOpenRecord(obj, tmp);
                                    }

                                })
                                .setNegativeButton("Cancel", null)
                                .setCancelable(false)
                                .show();

                    } else
                        confirmedOpenRecord(obj, tmp);

                } else
                    Toast.makeText(v.getContext(), "The file empty!", Toast.LENGTH_SHORT).show();
            }
        });

        // END OPEN BUTTON ////////// //////////// /////////

        ///////////////////////// DELETE BUTTON
        Button btn_delete_record = (Button) layout.findViewById(R.id.btn_actions_my_lib_records_delete);
        btn_delete_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(v.getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Confirm to delete")
                        .setMessage("Are you sure you want to delete this record?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // On success the list is refreshed before both dialogs close.
                                // dismiss() does not fire the cancel listener, so the refresh here
                                // is the only one.
                                boolean deleted = new MyMolLibrary(MyMolLibraryActivity.this).deleteMyMolLibByName(fullNameFile);
                                if (deleted) {
                                    Toast.makeText(v.getContext(), "The record has been deleted.", Toast.LENGTH_SHORT).show();
                                    getMyMolLib();
                                    showMyMolLib();
                                    dialog.cancel();
                                    alertD.dismiss();
                                } else
                                    Toast.makeText(v.getContext(), "Can not delete this record. Try again later.", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("No", null)
                        .setCancelable(false)
                        .show();

            }
        });

        // END DELETE BUTTON ////////// //////////// /////////

        ///////////////////////// SHARE WITH A FRIEND BUTTON
        Button btn_share_with_a_friend = (Button) layout.findViewById(R.id.btn_actions_my_lib_records_share_with_a_friend);
        btn_share_with_a_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = new MyMolLibrary(MyMolLibraryActivity.this).getObjectFromMyLibByName(fullNameFile);
                String[] NAME = fullNameFile.split(Pattern.quote("***"));
                // A blank user name falls back to "Molecule.mc" for the shared copy.
                String name = (NAME[0].trim().length() > 0) ? (NAME[0] + ".mc") : "Molecule.mc";

                // get path to external storage (SD card)
                File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // Shared copies go to a "mo-cubed" folder under the public Downloads directory. A
                // plain file already at that path is deleted and replaced by a folder, but only
                // when it is writable.
                File molFile = new File(download + File.separator + "mo-cubed");
                if (!molFile.exists()) {
                    molFile.mkdir();
                } else if (!molFile.isDirectory() && molFile.canWrite()) {
                    molFile.delete();
                    molFile.mkdir();
                }

                molFile = new File(molFile + File.separator + name);
                // Any earlier copy with the same name is removed, so the new copy replaces it.
                if (molFile.exists())
                    molFile.delete();

                if (obj != null)
                    try {
                        // The object is serialized again with Java serialization, the same format
                        // the library file uses.
                        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(molFile));
                        oos.writeObject(obj);
                        oos.close();

                        String packageName = v.getContext().getPackageName();

                        Intent i = new Intent(Intent.ACTION_SENDTO);
                        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email
                        // apps; the copied file is attached through EXTRA_STREAM.
                        i.setData(Uri.parse("mailto:")); // only email apps should handle this
                        i.putExtra(Intent.EXTRA_SUBJECT, "The shared molecule");
                        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(molFile));
                        i.putExtra(Intent.EXTRA_TEXT, "Hi,\n\n\n\n" +
                                "The attached files are data of a molecule that I would like to share with you. " +
                                "Download the data and view it with the Mo-cubed app on your Android phone. " +
                                "You can install Mo-cubed from Google Play by click on the following link.\n " +
                                "http://play.google.com/store/apps/details?id=" + packageName + "\n\n\n");
                        try {
                            // Without a matching app the chooser launch throws
                            // ActivityNotFoundException, which becomes a toast instead of a crash.
                            startActivity(Intent.createChooser(i, "Share using..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(v.getContext(), "No email clients installed.", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                else
                    Toast.makeText(v.getContext(), "An error has occurred with this molecule!" +
                            "\nUnable to share. Please try again", Toast.LENGTH_LONG).show();
            }
        });
        // END SHARE WITH A FRIEND BUTTON ////// ///// ////////

        ///////////////////////// SHARE WITH A PUBLIC BUTTON
        Button btn_share_with_a_public = (Button) layout.findViewById(R.id.btn_actions_my_lib_records_share_public);
        btn_share_with_a_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), "That is updating ...", Toast.LENGTH_SHORT).show();
            }
        });
        // END SHARE WITH A PUBLIC BUTTON ///// //////// ////
        ////////////// END BUTTONS HANDLE /////////// ////////////


    }


    /**
     * Opens a record in the viewer. A single MolecularSS is passed as "current_mol"; any other
     * object is taken to be a list holding a frame list, a number list and a Boolean flag. tmp[0],
     * the saved name, becomes the title.
     */
    private void confirmedOpenRecord(Object obj, String[] tmp) {
        FileManager fm = new FileManager(this);
        // The sandbox is emptied first so only files written for this launch remain in it.
        fm.cleanSandboxDir();
        // If molecule
        if (obj instanceof MolecularSS) {
            try {
                Intent intent = new Intent(this, ChemEd.class);
                intent.putExtra("current_mol", fm.writeObjectToSandbox(obj));
                intent.putExtra("mol_name", tmp[0]);

                startActivity(intent);
                // finish() removes this screen from the back stack, so back from the viewer does
                // not return here.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If molecule looper
        else {
            // Each inner list is classified by its first element: MolecularSS marks the frames,
            // Double marks bond lengths or angles. Empty inner lists are skipped, and if two lists
            // match the same kind the later one wins.
            ArrayList tmpArray = (ArrayList) obj;
            boolean isBondLength = false;

            ArrayList moleculeLooper = new ArrayList();
            ArrayList bondLengthOrAngle = new ArrayList();

            for (int i = 0; i < tmpArray.size(); i++) {
                Object item = tmpArray.get(i);
                if (item instanceof ArrayList) {
                    Iterator iterator = ((ArrayList) tmpArray.get(i)).iterator();
                    if (iterator.hasNext()) {
                        Object tmp_item = iterator.next();
                        if (tmp_item instanceof MolecularSS)
                            moleculeLooper = (ArrayList) tmpArray.get(i);
                        else if (tmp_item instanceof Double) {
                            bondLengthOrAngle = (ArrayList) tmpArray.get(i);
                        }
                    }
                } else {
                    // A Boolean item chooses which extra key the number list is sent under: true
                    // means bond lengths, false or absent means angles.
                    if (item instanceof Boolean) {
                        isBondLength = (Boolean) tmpArray.get(i);
                    }
                }
            }

            try {
                Intent intent = new Intent(this, ChemEd.class);
                intent.putExtra("current_mol_array_list", fm.writeObjectToSandbox(moleculeLooper));
                if (isBondLength)
                    intent.putExtra("current_bond_length_array_list", fm.writeObjectToSandbox(bondLengthOrAngle));
                else
                    intent.putExtra("current_angle_array_list", fm.writeObjectToSandbox(bondLengthOrAngle));

                // An empty MolecularSS fills "current_mol", so that extra is always present next
                // to the frame list.
                intent.putExtra("current_mol", fm.writeObjectToSandbox(new MolecularSS()));
                intent.putExtra("mol_name", tmp[0]);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onBackPressed() {
        // Clears the sandbox and writes the molecule received at creation, then goes back to the
        // viewer or to the builder depending on activity_used_on_backpress.
        FileManager fm = new FileManager(this);
        fm.cleanSandboxDir();
        try {
            String mol_as_file_name = fm.writeObjectToSandbox(molSSUsedBackPress);
            // The trim lets the name match even with surrounding spaces; a null or any other value
            // sends the user to the builder under the callback keys.
            if (activity_used_on_backpress != null && activity_used_on_backpress.trim().equals("MolDataViewer")) {
                Intent intent = new Intent(this, ChemEd.class);
                intent.putExtra("current_mol", mol_as_file_name);
                intent.putExtra("mol_name", "");
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, MolBuilder.class);
                intent.putExtra("mol_callback", mol_as_file_name);
                intent.putExtra("mol_name_callback", "");
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            // super.onBackPressed is never called, so an exception from the sandbox write leaves
            // the user on this screen.
            e.printStackTrace();
        }
    }
}
