/*
 * Collects a PubChem compound ID from the user and hands it to
 * PubChemSearch3DStructureProcessAsync, which downloads and imports the structure. perform first
 * asks for confirmation when the current universe already holds molecules, because the import
 * replaces them. With no molecules it goes straight to the input dialog. That dialog cannot be
 * closed by the back key, so it closes only through its Cancel button or through OK after a valid
 * CID.
 */
package club.priridor.mocubed.pubchem;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import club.priridor.mocubed.R;
import club.priridor.mocubed.molbuilder.MolBuilder;

public class PubChemSearch3DStructureGUI {
    /**
     * Activity that hosts the dialogs and whose current universe is checked here and later
     * replaced by the import.
     */
    MolBuilder molBuilder;

    public PubChemSearch3DStructureGUI(MolBuilder molBuilder) {
        this.molBuilder = molBuilder;
    }

    public void perform() {
        if (molBuilder.getCurrentUniverse().vMolecule.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(molBuilder)
                    .setMessage("Are you sure remove the current molecular data?")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            searchingByCID();
                        }
                    })
                    .setNegativeButton("Cancel", null);
            builder.show();
        } else {
            searchingByCID();
        }
    }

    private void searchingByCID() {
        final View layout = LayoutInflater.from(molBuilder)
                .inflate(R.layout.popup_pubchem_search_3d_structure, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(molBuilder);
        builder.setView(layout);
        builder.setCancelable(false);

        final AlertDialog alertD = builder.create();
        // The window exists only once the dialog is created, so the animation style is set between
        // create and show.
        alertD.getWindow().getAttributes().windowAnimations = R.style.pop_wd_request_service;
        alertD.show();
        layout.findViewById(R.id.btn_pubchem_search_3d_structure_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String cid = ((EditText) layout.findViewById(R.id.et_pubchem_search_3d_structure_cid))
                                .getText().toString().trim();
                        try {
                            // Only positive decimal integers pass: the digit pattern rejects
                            // signs, spaces and letters, and the parse check rejects zero values
                            // such as "000". A digit string too large for an int, such as
                            // 3000000000, makes parseInt throw, which lands in the catch below
                            // with the same message.
                            if (!cid.matches("[0-9]+") || cid.length() <= 0
                                    || !cid.matches("^-?\\d+$")
                                    || Integer.parseInt(cid) <= 0) {
                                Toast.makeText(molBuilder, "CID invalid.", Toast.LENGTH_LONG).show();

                                // Focus returns to the field so the user can correct it while the
                                // dialog stays open.
                                layout.findViewById(R.id.et_pubchem_search_3d_structure_cid).requestFocus();
                                return;
                            }

                            prepare2Search(cid);

                            // The search runs asynchronously, so this dialog closes as soon as the
                            // search has started, before any result arrives.
                            alertD.dismiss();
                        } catch (Exception ex) {
                            Toast.makeText(molBuilder, "CID invalid.", Toast.LENGTH_LONG).show();

                            layout.findViewById(R.id.et_pubchem_search_3d_structure_cid).requestFocus();
                            ex.printStackTrace();
                        }
                    }
                });

        layout.findViewById(R.id.btn_pubchem_search_3d_structure_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertD.dismiss();
                    }
                });


    }

    private void prepare2Search(String cid) {
        PubChemSearch3DStructureProcessAsync pubChemSearch3DStructureProcessAsync = new PubChemSearch3DStructureProcessAsync(molBuilder);
        pubChemSearch3DStructureProcessAsync.perform(cid);
    }

}
