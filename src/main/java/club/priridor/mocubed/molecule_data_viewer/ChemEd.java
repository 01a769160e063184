/*
 * Hosts the molecule data viewer. onCreate reads the molecule, an optional original molecule and
 * an optional scan series from sandbox keys passed in the launching intent, then shows a
 * MolDataViewer fragment inside a ViewFlipper. The fragment calls back into the public methods
 * here to reach the shared state: the current molecule, its name, the original molecule and the
 * scan lists. Those callbacks edit, save, share, export, search PubChem or resubmit the molecule.
 * Each hand-off to another activity first clears the sandbox and writes the molecules back into
 * it, then passes the returned keys as intent extras.
 */
package club.priridor.mocubed.molecule_data_viewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import club.priridor.mocubed.R;
import club.priridor.mocubed.exporting.ExportToMol2File;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.table.AtomProperties;
import club.priridor.mocubed.molbuilder.smile.SmileAttached;
import club.priridor.mocubed.molbuilder.view.action.RunType;
import club.priridor.mocubed.molecular_actions.SaveMolecule;
import club.priridor.mocubed.molecular_actions.ShareMolecule;
import club.priridor.mocubed.molecule_data_viewer.graphics.render.Render;
import club.priridor.mocubed.molecule_data_viewer.guide.GuideHowToViewAnalyzeData;
import club.priridor.mocubed.mymollibrary.MyMolLibraryActivity;
import club.priridor.mocubed.pubchem.SearchPubChemAction;
import club.priridor.mocubed.reporting.ReportBugs;
import club.priridor.mocubed.tools.FileManager;

import com.prilenex.molecularss.MolecularSS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChemEd extends FragmentActivity {
    //Log Tag
    private static final String TAG = ChemEd.class.getSimpleName();

    // store molSS data:
    private MolecularSS currentMol = null;//current molecule data:
    /**
     * Configurations of a scan, one per point. When non-empty, save and share send the whole
     * series instead of the single current molecule.
     */
    private ArrayList<MolecularSS> arrayListCurrentMol = new ArrayList<>();
    /**
     * Scan coordinate for each entry of arrayListCurrentMol: bond lengths or angles, as
     * isSPBondLength says.
     */
    private ArrayList<Double> arrayListXValues = new ArrayList<>();
    private MolecularSS originalMol = null;//original molecule:

    /**
     * Display name passed on to MolBuilder, save, share and the Mol2 file name. It becomes
     * "Unnamed" when the intent has no mol_name extra.
     */
    public String currentMolName = "";

    public int runType = RunType.UNKNOWN;

    /**
     * True when the scan series came from a bond-length list, false for an angle list. Also
     * selects which default configuration index getDefaultConfig returns.
     */
    private boolean isSPBondLength = false;

    //VIEW FLIPPER
    private ViewFlipper viewFlipper;

    // Declare for Fragment:
    Fragment fragment;
    FragmentManager fragManager;
    FragmentTransaction fragTrans;
    public RelativeLayout rl_content;
    public LinearLayout ll_frag_container3D;

    // Progress loading:
    private ProgressDialog progressLoading;

    //BUTTON BACK
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * If the intent carries no extras, nothing is loaded and no fragment is shown, but the guide
     * is still opened. If any sandbox read throws, onCreate returns early, so neither the viewer
     * fragment nor the guide appears.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chemedu);

        // Declare
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        ll_frag_container3D = (LinearLayout) findViewById(R.id.fragment_container_3D);

        // Get intent data and show:
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            FileManager fileManager = new FileManager(getApplicationContext());

            MolecularSS molecularSS = null;
            MolecularSS originalMolecularSS = null;

            //1. Show Molecular DATA:
            try {
                // Each value in the bundle is a sandbox key returned earlier by
                // FileManager.writeObjectToSandbox, not the object itself.
                String key = bundle.getString("current_mol");
                if(key != null){
                    molecularSS = (MolecularSS) fileManager.readAsObjectFromSandbox(bundle.getString("current_mol"));
                }
                if(bundle.getString("current_bond_length_array_list") != null){
                    arrayListXValues = (ArrayList<Double>) fileManager.readAsObjectFromSandbox(bundle.getString("current_bond_length_array_list"));
                    isSPBondLength = true;
                }
                // Checked after the bond-length list, so if both keys are present the angle values
                // win and isSPBondLength ends up false.
                if(bundle.getString("current_angle_array_list") != null){
                    arrayListXValues = (ArrayList<Double>) fileManager.readAsObjectFromSandbox(bundle.getString("current_angle_array_list"));
                    isSPBondLength = false;
                }
                if(bundle.getString("current_mol_array_list") != null){
                    arrayListCurrentMol = (ArrayList<MolecularSS>) fileManager.readAsObjectFromSandbox(bundle.getString("current_mol_array_list"));
                    // A scan series replaces any single current_mol. The shown configuration is
                    // the resource default index for the scan type, so that index must lie inside
                    // the list.
                    molecularSS = arrayListCurrentMol.get(getDefaultConfig());
                }

                //2. Load molecular original:
                if (bundle.getString("original_mol") != null) {
                    originalMolecularSS = (MolecularSS) fileManager.readAsObjectFromSandbox(bundle.getString("original_mol"));
                }

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            //1. Load current molecule:
            setCurrentMol(molecularSS);//for 3D View Molecule:

            //Molecule Name:
            setCurrentMolName(bundle.getString("mol_name", "Unnamed"));

            //2. Load molecular original:
            setOriginalMol(originalMolecularSS);//for 3D View Molecule:

            //2: Open molecular data view:
            openMolDataViewer();
        }

        //3: Open guide for user:
        new GuideHowToViewAnalyzeData(this);
    }

    //Load Original Molecule Data:
    public void setOriginalMol(MolecularSS originalMol){
        this.originalMol = originalMol;
    }
    public MolecularSS getOriginalMol(){
        if(originalMol!=null)
            return originalMol;
        else
            return null;
    }

    /* ------------------------------------------Molecule Name: ----------------------------------------------------*/
    //Settter method
    public void setCurrentMolName(String _currentMolName){
        currentMolName = _currentMolName;
    }
    //Getter method
    public String getCurrentMolName(){
        return currentMolName;
    }

    /*-- START 3D VIEW MOLECULE SECTION --*/
    private void openMolDataViewer() {
        // Show Fragment:
        fragment = new MolDataViewer();
        // The fragment must be assigned before startFragment3D, which commits whatever the
        // fragment field holds.
        startFragment3D();
    }

    // New Molecule (MolBuilder):
    public void callbackNewMolecule(){
        // finish() removes this viewer from the back stack, so Back in MolBuilder does not return
        // here.
        startActivity(new Intent(ChemEd.this, MolBuilder.class));
        finish();
    }

    // Edit current molecule (MolBuilder):
    public void callbackEditMolecule(){
        try {
            // Clearing the sandbox first and then writing both molecules means the keys passed on
            // refer to freshly written copies of the current and original molecule.
            FileManager fileManager = new FileManager(this);

            // clean sandbox:
            fileManager.cleanSandboxDir();

            // write to sand box:
            String key = fileManager.writeObjectToSandbox(getCurrentMol());
            String originalMol= fileManager.writeObjectToSandbox(getOriginalMol());

            // start molbuilder with 2 key:
            Intent intent = new Intent(ChemEd.this, MolBuilder.class);
            intent.putExtra("mol_callback", key);
            intent.putExtra("mol_original_callback", originalMol);
            intent.putExtra("mol_name_callback", getCurrentMolName());
            // The "yes" flag is the only extra that tells MolBuilder to edit;
            // openSubmitMoleculeAgain sends the same first three extras with a run type instead.
            intent.putExtra("mol_edit", "yes");
            startActivity(intent);

            // close window:
            finish();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Go to My Molecular Library:
    public void openMyMolecularLibrary(){
        try {
            FileManager fileManager = new FileManager(this);

            // clean sandbox:
            fileManager.cleanSandboxDir();

            // write to sand box:
            String key = fileManager.writeObjectToSandbox(getCurrentMol());

            // start my molecular library with the molecule key:
            Intent intent = new Intent(ChemEd.this, MyMolLibraryActivity.class);
            // Unlike the MolBuilder hand-offs, this method does not call finish(), so the viewer
            // stays on the back stack. The extras name this screen and the molecule to restore on
            // back press.
            intent.putExtra("mol_used_on_backpress", key);
            intent.putExtra("activity_used_on_backpress", "MolDataViewer");
            intent.putExtra("ask_to_confirm", true);
            startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Search on pubchem:
    public void openSearchPubchem(){
        // Start search on pubchem:

        String pubchemSearchKey = getCoordinatesOfMolSSData();

        // The search key is the XYZ text built by getCoordinatesOfMolSSData, not a name.
        new SearchPubChemAction(this).perform(pubchemSearchKey);
    }

    //Send data to Search on Pubchem File dialog fragment:
    public String getCoordinatesOfMolSSData(){//molecularSS_string
        // Builds XYZ-format text. The first line is the atom count and the second is the comment
        // line "input.xyz". Each following line is one atom as symbol, x, y and z, separated by
        // tabs. For example, one hydrogen at the origin gives "1\ninput.xyz\nH\t0.0\t0.0\t0.0\n".
        StringBuffer molecularSS_string= new StringBuffer();

        // n atoms
        molecularSS_string.append(this.currentMol.vAtom.size());
        molecularSS_string.append("\n");
        molecularSS_string.append("input.xyz");
        molecularSS_string.append("\n");

        try {
            // If an atom lookup throws partway through, the exception is only printed. The text
            // built so far is still returned, possibly with fewer atom lines than the count on the
            // first line.
            for (int i = 0; i < this.currentMol.vAtom.size(); i++) {


                // Positions always come from the last timestep, i.e. the final geometry, looked up
                // per atom object in that timestep's position map.
                float x = this.currentMol.vTimestep
                        .get(this.currentMol.vTimestep.size() - 1).hmAtomPosition
                        .get(this.currentMol.vAtom.get(i)).x;
                float y = this.currentMol.vTimestep
                        .get(this.currentMol.vTimestep.size() - 1).hmAtomPosition
                        .get(this.currentMol.vAtom.get(i)).y;
                float z = this.currentMol.vTimestep
                        .get(this.currentMol.vTimestep.size() - 1).hmAtomPosition
                        .get(this.currentMol.vAtom.get(i)).z;

                molecularSS_string.append(AtomProperties.getAtomicSymbol(this.currentMol.vAtom.get(i).atomicNumber));
                molecularSS_string.append("\t");

                molecularSS_string.append(x);
                molecularSS_string.append("\t");

                molecularSS_string.append(y);
                molecularSS_string.append("\t");

                molecularSS_string.append(z);
                molecularSS_string.append("\n");

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return molecularSS_string.toString();
    }

    // Submit Molecule again: Go to Molecular Builder
    public void openSubmitMoleculeAgain(int runType){
        // Same sandbox hand-off as callbackEditMolecule, but MolBuilder receives the requested run
        // type instead of the edit flag.
        try {
            FileManager fileManager = new FileManager(this);

            // clean sandbox:
            fileManager.cleanSandboxDir();

            // start molbuilder with 2 objects: Molecular + Molecular original
            Intent intent = new Intent(ChemEd.this, MolBuilder.class);
            intent.putExtra("mol_callback", fileManager.writeObjectToSandbox(getCurrentMol()));
            intent.putExtra("mol_original_callback", fileManager.writeObjectToSandbox(getOriginalMol()));
            intent.putExtra("mol_name_callback", getCurrentMolName());
            intent.putExtra("mol_submit_again_run_type", runType);

            startActivity(intent);
            finish();

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    // Save molecule:
    public void invokeSaveMolecule(){
        SaveMolecule saveMolecule = new SaveMolecule(this);

        // start save individual:
        ArrayList<Object> objects = new ArrayList<>();
        // With a scan series the saver gets a three-element list in this order: configurations, x
        // values, then the bond-length flag. Otherwise it gets only the current molecule.
        if(arrayListCurrentMol.size() > 0){
            objects.add(arrayListCurrentMol);
            objects.add(arrayListXValues);
            objects.add(isSPBondLength);

            //Save Molecular DATA:
            saveMolecule.perform(objects, getCurrentMolName());
        }
        else{
            //Save Molecular DATA:
            saveMolecule.perform(getCurrentMol(), getCurrentMolName());
        }
    }

    /**
     * Remembers which action asked for write permission, so onRequestPermissionsResult can resume
     * the right one. False means capture an image, true means export Mol2.
     */
    private boolean isExportMol2 = false;
    // Export molecule to Mol2 file:
    public void exportToMol2() {
        String mol2MoleculeName = getCurrentMolName().trim();
        // The 14-digit local time stamp makes repeated exports of the same molecule produce
        // distinct names, in the form name_yyyyMMddHHmmss.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String moleculeName = mol2MoleculeName + "_" + timeStamp;
        new ExportToMol2File(this).export(moleculeName, getCurrentMol());
    }

    // Share molecule:
    public void openShareMolecule(Uri fileMovieMP4){
        ShareMolecule shareMolecule = new ShareMolecule(this);

        // start share individual:
        ArrayList<Object> objects = new ArrayList<>();

        // Uses the same three-element packing as invokeSaveMolecule, plus the optional movie Uri.
        if(arrayListCurrentMol.size() > 0){
            objects.add(arrayListCurrentMol);
            objects.add(arrayListXValues);
            objects.add(isSPBondLength);

            //Share Molecular DATA:
            shareMolecule.perform(getCurrentMolName(), objects, fileMovieMP4);
        }
        else{
            //Share Molecular DATA:
            shareMolecule.perform(getCurrentMolName(), getCurrentMol(), fileMovieMP4);
        }
    }

    /*------------------------------------------Load Molecular 3D: ----------------------------------------------------*/
    public void startFragment3D(){
        // A new blocking dialog is shown on every call; dismisProgressLoading closes only the most
        // recent one.
        showProgressLoading();

        // Remove previous fragment:
        if(fragManager == null) {
            fragManager = getSupportFragmentManager();
        }
        if(fragTrans!= null && fragment!=null){
            fragTrans.remove(fragment);
        }

        //Show fragment:
        fragTrans = fragManager.beginTransaction();
        // replace removes whatever fragment is in the 3D container before adding the new one.
        fragTrans.replace(R.id.fragment_container_3D, fragment);
        // Afterwards the flipper is switched to the child that holds the fragment container, so
        // the 3D view becomes visible.
        fragTrans.commit();

        //Visible fragment layout:
        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.fragment_container_3D)));
    }

    /**
     * Reuses a single TextView for the information text; goneMolInfo hides it again without
     * clearing the text.
     */
    public void visibleMolInfo(String info) {
        TextView tv_vClicked = (TextView) findViewById(R.id.tv_mol_information);
        tv_vClicked.setText(info);
        tv_vClicked.setVisibility(View.VISIBLE);
    }

    public void goneMolInfo() {
        TextView tv_vClicked = (TextView) findViewById(R.id.tv_mol_information);
        tv_vClicked.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /*------------------------------------------ Execute current molecule: ----------------------------------------------------*/
    //Getter method
    public MolecularSS getCurrentMol(){
        if(this.currentMol != null)
            return this.currentMol;
        else
            return null;
    }
    //Setter method
    private void setCurrentMol(MolecularSS currentMolecule){
        this.currentMol = currentMolecule;

        // currentMolecule must not be null because its property list is read here; any
        // SmileAttached properties have their SMILES string logged.
        for(int i = 0; i < currentMolecule.vProperty.size(); i++){
            if(currentMolecule.vProperty.get(i) instanceof SmileAttached){
                Log.i("SMILE ATTACHED", ((SmileAttached) currentMolecule.vProperty.get(i)).smile);
            }
        }
    }

    public ArrayList<MolecularSS> getArrayListCurrentMol() {
        return arrayListCurrentMol;
    }

    public boolean emptyArrayListCurrentMol()
    {
        return arrayListCurrentMol.isEmpty();
    }

    public ArrayList<Double> getArrayListXValues() {
        return arrayListXValues;
    }

    public boolean isSPBondLength() {
        return isSPBondLength;
    }

    /*------------------------------------------Network connection: ----------------------------------------------------*/
    public boolean checkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // isConnectedOrConnecting also accepts a network that is still connecting, so true does
        // not guarantee a working connection.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

    //ReportBugs
    /* Report Bugs on Molecule Data Viewer: */
    public void reportBugs(String titleReport, String detailsReport){
        // Without a connection the report is dropped, with no message to the user.
        if(checkConnection()){
            ReportBugs reportBugs = new ReportBugs(ChemEd.this);
            String version = "";
            try {
                version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                // Prefixes the details with the app's versionName, taken from the package manager.
                reportBugs.perform(titleReport, "Mo_Cubed Version: " + version + "\n" +  detailsReport);
            } catch (Exception e) {
                // report is skipped silently on failure
            }
        }
    }

    /* Progress Loading in Molecule Data Viewer: */
    public void showProgressLoading(){
        progressLoading = new ProgressDialog(this);
        progressLoading.setMessage("Please wait...");
        progressLoading.show();
        progressLoading.setCancelable(false);//prevent closing the ProgressDialog when a user presses any control.
        progressLoading.setCanceledOnTouchOutside(false);//prevent closing the ProgressDialog when a user touches the window away from the dialog.
    }
    /**
     * Must only be called after showProgressLoading, because progressLoading is null until the
     * first dialog is created.
     */
    public void dismisProgressLoading(){
        progressLoading.dismiss();
    }

    /*------------------------------------------Screen Size: ----------------------------------------------------*/
    /* Get Size of the Screen: */
    public int getWidthScreen(){
        // Width comes from the resource display metrics, while getHeightScreen reads the default
        // display through the WindowManager.
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int widthPixels = metrics.widthPixels;

        return widthPixels;
    }
    public int getHeightScreen(){
        //get size of a screen: contains a lot of things:
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;

        return heightPixels;
    }

    public int getSizeImgFromMipmap() {
        int numberDPI = this.getResources().getDisplayMetrics().densityDpi;

        // 96 is the fallback for any density not listed below. The listed sizes scale as 48 pixels
        // per 160 dpi, so 480 dpi gives 48 × 480 / 160 = 144.
        int sizeImageWidth = 96;

        switch(numberDPI){
            case 640:
                sizeImageWidth = 192;//xxxhdpi
                break;
            case 480:
                sizeImageWidth = 144;//xxhdpi
                break;
            case 320:
                sizeImageWidth = 96;//xhdpi
                break;
            case 240:
                sizeImageWidth = 72;//hdpi
                break;
            case 160:
                sizeImageWidth = 48;//mdpi
                break;
            case 120:
                sizeImageWidth = 36;//ldpi
                break;
            default:
                break;
        }

        return  sizeImageWidth;
    }

    // getDefaultConfig:
    public int getDefaultConfig() {
        // Returns an index into arrayListCurrentMol taken from integer resources, one for
        // bond-length scans and one for angle scans.
        if(isSPBondLength)
            return this.getResources().getInteger(R.integer.spBondLengthDefaultConfig);
        else
            return this.getResources().getInteger(R.integer.spAngleDefaultConfig);
    }

    // Handle on back pressed:
    @Override
    public void onBackPressed() {
        // Looks up the fragment currently in the 3D container. The checks below run in order and
        // each returns early, so tab and surface handling take priority over the double-press
        // exit.
        MolDataViewer molDataViewer = (MolDataViewer) fragment.getFragmentManager().findFragmentById(R.id.fragment_container_3D);
        // While on the 3D tab with a surface plotted, Back only clears the surface.
        if(molDataViewer.on3DTab && Render.PERMIT_TO_PLOT_SURFACE) {
            molDataViewer.cleanSurface();
            return;
        }
        if(molDataViewer.onIRTab) {
            //When the user selects the Infrared Spectra tab, a user can back to View 3D tab without checking the boxes
            molDataViewer.openView3DTab();
            return;
        }
        if(molDataViewer.onScanPotentialTab) {
            molDataViewer.openView3DTab();
            return;
        }
        // A second press within the two-second window opens the New Molecule tab instead of
        // leaving the activity.
        if(doubleBackToExitPressedOnce){
            molDataViewer.openNewMoleculeTab();
            Log.d(TAG, "open New Molecule Tab");
        }

        // Only the first press shows the hint; a second press skips the toast but still sets the
        // flag and schedules another reset.
        if(!doubleBackToExitPressedOnce)
            Toast.makeText(getApplicationContext(), "Touch back again to return.", Toast.LENGTH_SHORT).show();

        this.doubleBackToExitPressedOnce = true;
        // Resets the flag 2000 ms later, so two presses must fall within two seconds.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /*
    1/ Check permission write data on the device
     */
    private static int PERMISSION_REQUEST_WRITE_FILE_EXTERNAL_STORAGE;
    private void requestWriteFilePermission() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Both branches make the same request; the answer arrives in
            // onRequestPermissionsResult with this request code.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_FILE_EXTERNAL_STORAGE);
        } else {
            // Request the permission. The result will be received in onRequestPermissionResult().
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_FILE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults holds one entry per requested permission. A single granted entry resumes
        // the action recorded in isExportMol2.
        if (requestCode == PERMISSION_REQUEST_WRITE_FILE_EXTERNAL_STORAGE) {
            // Received permission result for write file permission.

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// Write file permission has been granted

                if(isExportMol2) {
                    ((MolDataViewer)fragment).performExportMolecularDataToMol2();
                }
                else {
                    ((MolDataViewer)fragment).performCaptureMolecularTab();
                }
            } else {
                // The denial text mentions only image capture, even when the pending action was
                // the Mol2 export.
                Toast.makeText(this, "Permission denied. Cannot capture image.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /*
2/ Check permission to save image 3D
 */

    public void requestPermissionWriteFileAndSaveImage3D(){
        // When permission is already granted the capture runs at once; otherwise the flag is set
        // before the request so the result handler resumes capture.
        if ( ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Write file permission has been granted, image can be captured
            ((MolDataViewer)fragment).performCaptureMolecularTab();
        } else {
            // Write file permission has not been granted.
            isExportMol2 = false;
            requestWriteFilePermission();
        }
    }

    /*
    3/ Check permission to export Mol2
     */

    public void requestPermissionWriteFileAndExportMol2(){
        // Mirrors the image path, but sets isExportMol2 to true so a later grant runs the Mol2
        // export.
        if ( ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Write file permission has been granted, data can be exported
            ((MolDataViewer)fragment).performExportMolecularDataToMol2();
        } else {
            // Write file permission has not been granted.
            isExportMol2 = true;
            requestWriteFilePermission();
        }
    }
}
