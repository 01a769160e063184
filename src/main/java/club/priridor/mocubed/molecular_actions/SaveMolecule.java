/*
 * Asks the user for a name in a dialog that is prefilled with moleculeName and cannot be cancelled
 * by a tap outside it. It then hands the molecule to MyMolLibrary under that name. The builder's
 * OK listener does nothing. After show(), the positive button gets its own click listener, which
 * keeps the dialog open and shows a toast when the name is blank. Only a non-blank name leads to a
 * save and a dismiss.
 */
package club.priridor.mocubed.molecular_actions;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import club.priridor.mocubed.R;
import club.priridor.mocubed.mymollibrary.MyMolLibrary;

public class SaveMolecule
{
    Context context;

    public SaveMolecule(Context c)
    {
        context = c;
    }

    public void perform(final Object molecule, String moleculeName)
    {
        LayoutInflater li = LayoutInflater.from(context);
        // The layout is inflated with a null parent because the dialog, not a view group, becomes
        // its host.
        View promptsView = li.inflate(R.layout.name_mol_save_2_library, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        final EditText userName =
                (EditText) promptsView.findViewById(R.id.et_name_mol_saved);

        userName.setText(moleculeName);

        // With setCancelable(false), back presses and outside taps do nothing, so only Cancel or a
        // successful save closes the dialog.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener()
                        {
                            // This listener exists only so that the positive button is created;
                            // the real handling is attached after show().
                            public void onClick(DialogInterface dialog, int id)
                            {
                            // do nothing
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                            dialog.cancel();
                            }
                        });

        final AlertDialog alertD = alertDialogBuilder.create();
        alertD.setTitle("Save molecular data as");
        alertD.show();
        // The button can only be fetched after show(), because before that the dialog has not
        // created its buttons.
        Button button = alertD.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String result = userName.getText().toString();
                // The check runs on the trimmed text, so a name made only of whitespace counts as
                // empty.
                if (result.trim().length() > 0)
                {
                    // Every space is removed, including ones inside the name: "Benzene Ring "
                    // becomes "BenzeneRing". The trim then strips any tabs or newlines left at the
                    // ends.
                    result = result.replace(" ", "");

                    MyMolLibrary mml = new MyMolLibrary(context.getApplicationContext());
                    mml.saveObjectToMyLib(molecule, result.trim());
                    alertD.dismiss();
                }
                else
                {
                    Toast.makeText (context.getApplicationContext(), "Enter the name of the molecule.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
