/*
 * Wires the request-service button of the MolBuilder screen to a modal popup where the user picks
 * one radio option and confirms it with Go. Clicking the button first requires at least one
 * molecule in the current universe and an available network, and only then shows the popup. Go
 * checks the selection and applies a daily quota check to every option except the PubChem search.
 * It then routes the choice through invokeSubmitMoleculeWithRunType or invokeSearchPubChem to the
 * molecularAction held by determinePanel. The only state kept is the MolBuilder reference taken at
 * construction.
 */
package club.priridor.mocubed.molbuilder.view.panel;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import club.priridor.mocubed.R;
import club.priridor.mocubed.mocubedIAP.IAPFileTools;
import club.priridor.mocubed.mocubedIAP.MoCubedIAPAccountSettingsActivity;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.view.action.RunType;

public class RequestServiceMenu {
    /**
     * Host activity; it supplies the views, the current universe, network status and
     * determinePanel, whose molecularAction carries out each request.
     */
    private MolBuilder cnt;

    /**
     * The listener is attached during construction, so the host layout must already contain
     * btn_request_service; otherwise findViewById returns null and setOnClickListener throws.
     */
    public RequestServiceMenu(MolBuilder cnt) {
        this.cnt = cnt;

        View addRequestServiceButton = this.cnt.findViewById(R.id.btn_request_service);
        addRequestServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRequestServiceClicked();
            }
        });
    }

    private void btnRequestServiceClicked() {
        // An empty universe (size 0) stops here: the left panel is refreshed and opened so the
        // user can build a molecule first, and no popup is shown.
        int moleculeNumber = cnt.getCurrentUniverse().vMolecule.size();
        if (moleculeNumber < 1) {
            Toast.makeText(cnt, "Please build a molecule.", Toast.LENGTH_SHORT).show();
            cnt.determinePanel.perform();
            cnt.determinePanel.openLeftPanel();
            return;
        }

        // Checked before anything is inflated, so no popup appears while offline.
        if (!cnt.isNetworkAvailable()) {
            Toast.makeText(cnt, "This service is not available. Please connect internet and try again.", Toast.LENGTH_SHORT).show();
            return;
        }

        final View view_layout_inflater = LayoutInflater.from(cnt).inflate(R.layout.popup_request_service, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
        builder.setView(view_layout_inflater);
        // Not cancelable, so the back key or an outside touch cannot close it; only Cancel or a
        // handled Go choice dismisses it.
        builder.setCancelable(false);
        //Create the AlertDiaLog
        final AlertDialog alertD = builder.create();
        // Set on the window attributes before show() so the popup opens with this animation style.
        alertD.getWindow().getAttributes().windowAnimations = R.style.pop_wd_request_service; //style id
        alertD.show();

        //Do GO action
        Button btnGo = (Button)view_layout_inflater.findViewById(R.id.btn_request_service_go);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup radioGroup = (RadioGroup)view_layout_inflater.findViewById(R.id.rd_request_service_group);

                // getCheckedRadioButtonId returns -1 when nothing is checked, so the popup stays
                // open with a toast instead of dispatching.
                int checkedRadioButtonID = radioGroup.getCheckedRadioButtonId();
                if (checkedRadioButtonID == -1) {
                    Toast.makeText(view_layout_inflater.getContext(), "Choose at least a service!", Toast.LENGTH_LONG).show();
                } else {
                    //service did choice
                    if (checkedRadioButtonID != R.id.rd_request_service_search_pubchem) { //check valid for used submission molecule
                        // Only the PubChem search skips this check; any other choice is refused
                        // when finalValidationSubmission is false. The return comes before any
                        // dismiss, so alertD stays open beneath the notice.
                        if (finalValidationSubmission() == false) {
                            //invalid the finalSubmission -> open pop UI to notify the trial version is run out
                            AlertDialog alertDialog =
                                    new AlertDialog.Builder(cnt).create();
                            alertDialog.setTitle("MoCubed Trial");
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage("You have exceeded your daily three free cloud computing service requests today. Please upgrade to Premium service at the cost of only $3.99/yr for unlimited requests.");
                            // No only closes the notice and leaves the service popup open for
                            // another choice; Upgrade starts the account settings activity and
                            // then dismisses the notice.
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Upgrade",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            gotoMoCubedIAPAccountSettingsActivity();
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();

                            return;
                        }
                    }
                    // Each branch dismisses alertD before dispatching, so the popup is gone when
                    // the action runs; an ID matching no case leaves it open.
                    switch (checkedRadioButtonID) {
                        case R.id.rd_request_service_submit: //click sbumit service
                            alertD.dismiss();
                            invokeSubmitMoleculeWithRunType(RunType.OPT);
                            break;
                        case R.id.rd_request_service_submit_IR: //click submit with IR service
                            alertD.dismiss();
                            invokeSubmitMoleculeWithRunType(RunType.OPT_IR);
                            break;
                        case R.id.rd_request_service_submit_single_point_energy: //click submit single point energy service
                            alertD.dismiss();
                            invokeSubmitMoleculeWithRunType(RunType.SINGLE_POINT_ENERGY);
                            break;
                        case R.id.rd_request_service_search_pubchem: //search PubChem service
                            alertD.dismiss();
                            invokeSearchPubChem();
                            break;
                        default:
                    }
                }

            }
        });

        //Do CANCEL action
        Button btnCancel = (Button)view_layout_inflater.findViewById(R.id.btn_request_service_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertD.dismiss();
                //left panel would show up if there is no molecule
                if (cnt.getCurrentUniverse().vMolecule.size() < 1) {
                    cnt.determinePanel.perform();
                    cnt.determinePanel.openLeftPanel();
                }
            }
        });
    }

    private void gotoMoCubedIAPAccountSettingsActivity() {
        Intent accountSetting = new Intent(cnt, MoCubedIAPAccountSettingsActivity.class);
        cnt.startActivity(accountSetting);
    }

    /**
     * Returns true when a purchase is recorded or today's submission count is under 3. For
     * example, with no purchase a count of 2 passes and 3 fails. The purchase check runs first and
     * short-circuits the quota read.
     */
    private boolean finalValidationSubmission() {
        if (IAPFileTools.checkPurchaseStatus(cnt) == true
                || IAPFileTools.getQuotaSubmissionOnToday(cnt) < 3) {
            return true;
        }
        return false;
    }

    public void invokeSearchPubChem() {
        cnt.determinePanel.molecularAction.pubchemSearch();
    }

    /**
     * Maps a RunType constant to the matching molecularAction submit call; any other value does
     * nothing.
     */
    public void invokeSubmitMoleculeWithRunType(int runType) {
        if (runType == RunType.OPT) {
            //Do submission of the molecule
            cnt.determinePanel.molecularAction.submitMolecule();
        } else if (runType == RunType.OPT_IR) {
            //Submit molecule with IR spectrum computing
            cnt.determinePanel.molecularAction.submitMoleculeHasIRSpectrum();
        } else if (runType == RunType.SINGLE_POINT_ENERGY) {
            //Submit a molecule to compute its single point energy
            cnt.determinePanel.molecularAction.submitMoleculeComputeSinglePointEnergy();
        }
    }
}
