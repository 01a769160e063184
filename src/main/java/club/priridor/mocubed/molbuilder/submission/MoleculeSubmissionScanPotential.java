/*
 * Submits a series of molecule configurations for a potential-energy scan, either along a bond
 * length or along an angle, to a remote MOPAC service, then turns the returned AUX text into
 * molecule objects and opens the ChemEd viewer. perform writes each configuration's atom symbols
 * and coordinates into coordsString, separated by END_OF_CONFIG, and saves each configuration's
 * input bonds in jobAndBondMap under "*" plus its index. After the last configuration,
 * SubmitToServer posts the whole input, and parseResultFiles turns each returned chunk back into a
 * MolecularSS with bonds, charge, spin and method attached. GetSmilesFromServer then sends one
 * default configuration as XYZ to get a SMILES string, and openMolDataViewerActivity writes
 * everything to the sandbox and starts the viewer. perform appends to coordsString and the scan
 * lists without clearing them.
 */
package club.priridor.mocubed.molbuilder.submission;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import club.priridor.mocubed.R;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.table.AtomProperties;
import club.priridor.mocubed.molbuilder.smile.SmileAttached;
import club.priridor.mocubed.molbuilder.submission.util.AtomPropertiesCustom;
import club.priridor.mocubed.molbuilder.submission.util.LocalPeriodicTable;
import club.priridor.mocubed.molbuilder.view.action.RunType;
import club.priridor.mocubed.molecule_data_viewer.ChemEd;
import club.priridor.mocubed.server_url_config.ServerUrlConfig;
import club.priridor.mocubed.tools.FileManager;
import club.priridor.mocubed.tools.JSONObject2String;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.cheminfo.PeriodicTable;
import com.prilenex.molecularss.prop.Charge;
import com.prilenex.molecularss.prop.FileAttached;
import com.prilenex.molecularss.prop.Method;
import com.prilenex.molecularss.prop.SpinState;
import com.prilenex.molecularss.timestep.Bond;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;
import com.prilenex.molecularss.timestep.prop.electronicstructure.bondorderandvalency.BondOrder;
import com.prilenex.molecularssfileconverter.client.MolecularSSFileConverter;
import com.prilenex.molecularssfileconverter.client.parsers.data.MopoutFile;
import com.prilenex.molecularssfileconverter.client.util.BondProperties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONObject;

public class MoleculeSubmissionScanPotential {

    private String TAG = MoleculeSubmissionScanPotential.class.getSimpleName();

    /**
     * Static, so each constructor call overwrites both URLs for every instance with the values
     * from ServerUrlConfig.
     */
    private static String MOPAC_SCAN_POTENTIAL_SERVICE_URL = null;
    private static String SMI2SDF_SERVICE_URL = null;

    /**
     * Public and static, so all instances share it. setCoordinatesFromMSS and processOutputData
     * reset it to "*" plus the configuration index (index 2 gives "*2"), and it is then used as
     * the key into jobAndBondMap.
     */
    public static String hmPlaceHolder = "*";
    public static final String hmPlaceHolderDefault = "*";

    /**
     * Per-atom scratch arrays that generateBonds rebuilds and check reads: currVal sums the input
     * bond types touching each atom, bondTag counts bonds added from distances only, and
     * singleBond marks atoms that had a type-1 bond in the input.
     */
    private int[] currVal;
    private int[] bondTag;
    private boolean[] singleBond;
    private MolecularSS resultMolSS;


    /**
     * Separates configurations both in the coordinates sent to the server and in the AUX text it
     * returns, so both sides split on the same marker.
     */
    protected final String END_OF_CONFIG = "-----END_OF_CONFIG-----";
    MolBuilder cnt;

    ProgressDialog pDialog;

    /**
     * Both values are 300000 ms, i.e. five minutes; TIME_OUT_CONNECTION is passed as the read
     * timeout and TIME_OUT_SOCKET as the connect timeout.
     */
    private final int TIME_OUT_CONNECTION = 300000;
    private final int TIME_OUT_SOCKET = 300000;

    /**
     * Holds the configuration from the latest perform iteration; canSubmit validates it and
     * openMolDataViewerActivity saves it as "original_mol".
     */
    MolecularSS currentMData = null;


    String mol_name = "Unnamed";
    public float charge = 0;
    public String spinstate = "SINGLET";
    /**
     * Only "RHF" or "UHF" are assigned in this class; checkSinglet chooses between them from the
     * electron parity and spin state.
     */
    String cmbWaveFunction = "RHF";

    String moleculeIn = null;


    /**
     * Maps a placeholder key such as "*0" to that configuration's bonds, keyed "i j" by atom
     * indices with the bond type as value; processOutputData removes each entry once it has used
     * it.
     */
    private final HashMap<String, HashMap> jobAndBondMap = new HashMap();

    /**
     * Accumulates the coordinate blocks of every configuration; getAllInput embeds it whole, and
     * checkSinglet reads only the part before the first separator.
     */
    private StringBuffer coordsString = new StringBuffer();

    int runType = RunType.OPT;


    /**
     * Results in submission order, plus the scan coordinate of each step; only one of the two
     * coordinate lists is filled, chosen by isSPBondLength.
     */
    private ArrayList<MolecularSS> arrayListMolSSResults = new ArrayList<>();
    private ArrayList<Double> arrayListBondLength = new ArrayList<>();
    private ArrayList<Double> arrayListAngle = new ArrayList<>();

    private boolean isSPBondLength = false;

    /**
     * The URLs must be read here before any submission task runs, because both background tasks
     * build their requests from the static fields.
     */
    public MoleculeSubmissionScanPotential(MolBuilder cnt) {
        this.cnt = cnt;

        ServerUrlConfig cfgSrv = new ServerUrlConfig();
        MOPAC_SCAN_POTENTIAL_SERVICE_URL = cfgSrv.getSubmissionMopacScanPotentialServiceUrl();
        SMI2SDF_SERVICE_URL = cfgSrv.getSubmissionSmi2SdfServiceUrl();
    }


    /**
     * Entry point: listMolSS holds the scan configurations in order and listDistance holds the
     * matching scan values (distances or angles). The method builds one combined input for all of
     * them and starts a single upload after the last one.
     */
    public void perform(boolean isSPBondLength, ArrayList<MolecularSS> listMolSS, ArrayList<Float> listDistance, String mol_name, float charge, String spinstate, int runType, String moleculeIn) {
        // The index of the last configuration, not the count; it decides where separators go and
        // when to submit.
        int sizeListMolSS = listMolSS.size() - 1;

        this.isSPBondLength = isSPBondLength;

        // Values are rounded through a US-locale DecimalFormat so the decimal point is always '.',
        // which Double.valueOf can parse; a bond length 1.23456 becomes 1.235, and an angle 109.47
        // becomes 109.5.
        if (isSPBondLength)
            for (int i = 0; i < listDistance.size(); i++) {
                DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
                arrayListBondLength.add(Double.valueOf(df.format(listDistance.get(i))));
            }

        else
            for (int i = 0; i < listDistance.size(); i++) {
                DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                arrayListAngle.add(Double.valueOf(df.format(listDistance.get(i))));
            }

        // The scalar settings are reassigned on every pass with the same arguments; only
        // resultMolSS and currentMData change per configuration.
        for (int i = 0; i < listMolSS.size(); i++) {
            MolecularSS molSS = listMolSS.get(i);
            resultMolSS = null;
            currentMData = molSS;
            this.mol_name = mol_name;
            this.charge = charge;
            this.spinstate = spinstate;
            this.runType = runType;
            this.moleculeIn = moleculeIn;


            if (molSS != null) {
                boolean settingSuccess = setCoordinatesFromMSS(molSS, i);

                // The separator goes after every configuration except the last, so splitting the
                // text on END_OF_CONFIG gives one chunk per configuration; three configurations
                // give two separators.
                if (i < sizeListMolSS)
                    coordsString.append("\n" + END_OF_CONFIG + "\n");


                // Submission is decided only at the last index, from the last configuration's
                // settingSuccess and from canSubmit on currentMData, which now holds that last
                // configuration; a null last configuration shows "No molecule!" instead.
                if (i == sizeListMolSS) {
                    if (settingSuccess) {
                        if (canSubmit()) {
                            SubmitToServer task = new SubmitToServer();
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            Log.e("TAG", "An error");
                        }
                    } else {
                        Toast.makeText(cnt.getApplicationContext(), "An error in the molecule! Try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(cnt.getApplicationContext(), "No molecule!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requires some coordinate text and a last configuration with at least one atom.
     */
    private boolean canSubmit() {
        return coordsString != null && !coordsString.toString().equals("") && validateMSS(currentMData);
    }


    /**
     * True only for a non-null molecule whose atom vector exists and is not empty.
     */
    public boolean validateMSS(MolecularSS molecularSS) {
        return molecularSS != null && molecularSS.vAtom != null && !molecularSS.vAtom.isEmpty();
    }

    /**
     * Appends one configuration's atoms to coordsString and saves its bonds under the placeholder
     * for this index. It returns false only when the atom vector is null, and nothing is appended
     * in that case.
     */
    private boolean setCoordinatesFromMSS(MolecularSS molSS, int index) {
        hmPlaceHolder = hmPlaceHolderDefault + index;

        // Only an empty buffer is replaced; a non-empty one is kept so that later configurations
        // append after earlier ones.
        if (coordsString == null || coordsString.toString().equals("")) {
            coordsString = new StringBuffer();
        }

        Vector<Atom> vAtom = molSS.vAtom;
        if (vAtom == null) {
            Log.e("ERROR", "There are no atoms present in the incoming MolecularSS");
            return false;
        }

        HashMap<Atom, Point3D> hmAtomPosition = null;

        // Only the last timestep supplies positions and bonds; with no timesteps, only atom
        // symbols are written and no bond map is saved.
        if (!molSS.vTimestep.isEmpty()) {
            Timestep lastTimestep = molSS.vTimestep.get(molSS.vTimestep.size() - 1);
            hmAtomPosition = lastTimestep.hmAtomPosition;

            if (lastTimestep.vBond != null && !lastTimestep.vBond.isEmpty()) {
                HashMap<String, Integer> bondMap = new HashMap();

                for (int i = 0; i < lastTimestep.vBond.size(); i++) {
                    Bond bond = lastTimestep.vBond.get(i);

                    int indexAtom1 = molSS.vAtom.indexOf(bond.atom1);
                    int indexAtom2 = molSS.vAtom.indexOf(bond.atom2);

                    // Bonds are keyed by positions in vAtom, e.g. a type-2 bond between atoms 0
                    // and 3 becomes "0 3" -> 2; generateBonds later looks up the same keys against
                    // the parsed result's atom order.
                    bondMap.put(indexAtom1 + " " + indexAtom2, bond.bondType);
                }

                jobAndBondMap.put(hmPlaceHolder, bondMap);
            }
        }

        for (int i = 0; i < vAtom.size(); i++) {
            Atom a = vAtom.get(i);

            // Each line is the symbol, then x, y and z separated by spaces and tabs, e.g. "C
            // 0.0   \t1.2   \t0.0".
            coordsString.append(PeriodicTable.getAtomicSymbol(a.atomicNumber));

            if (hmAtomPosition != null) {
                Point3D p3d = hmAtomPosition.get(a);

                coordsString.append("    ");
                coordsString.append(p3d.x);
                coordsString.append("   \t");
                coordsString.append(p3d.y);
                coordsString.append("   \t");
                coordsString.append(p3d.z);
            }
            // No newline after the last atom; perform adds the newline together with the
            // separator, and getAllInput adds one at the end.
            if (i != vAtom.size() - 1) {
                coordsString.append("\n");
            }
        }
        return true;
    }

    /**
     * check spinstate
     */

    public boolean checkSinglet() {
        // The electron count comes from the first configuration only, and the charge is cast to
        // int, so 1.5 counts as 1. For example, a count of 9 with charge -1 gives 9 - (-1) = 10,
        // which is even, so the singlet branch is taken.
        boolean singlet = ((countElectron(coordsString.toString().split(END_OF_CONFIG)[0]) - (int) charge) % 2 == 0);

        if (singlet) {
            // With an even electron count, only odd multiplicities are kept; anything else falls
            // back to SINGLET, which alone gets restricted RHF, while every other accepted state
            // gets UHF.
            if (!spinstate.equals("SINGLET") && !spinstate.equals("TRIPLET") && !spinstate.equals("QUINTET")
                    && !spinstate.equals("SEPTET") && !spinstate.equals("NOTET"))
                spinstate = "SINGLET";

            if (spinstate.equals("SINGLET"))
                cmbWaveFunction = "RHF";
            else
                cmbWaveFunction = "UHF";

        } else {
            // With an odd electron count, only even multiplicities are kept, with DOUBLET as the
            // fallback.
            if (!spinstate.equals("DOUBLET") && !spinstate.equals("QUARTET") && !spinstate.equals("SEXTET")
                    && !spinstate.equals("OCTET"))
                spinstate = "DOUBLET";

            // Since only RHF or UHF are ever assigned, this always leaves the odd-electron case as
            // UHF.
            if (cmbWaveFunction.equals("RHF"))
                cmbWaveFunction = "UHF";
        }
        return singlet;
    }

    /**
     * Adds up the table value for the first token of each line. An empty string returns 0 before
     * splitting.
     */
    public int countElectron(String s) {

        LocalPeriodicTable periodicTable = new LocalPeriodicTable();
        String Lines[];
        int count = 0;

        if (s.equals(""))
            return 0;

        Lines = s.split("\n");

        for (int i = 0; i < Lines.length; ++i) {

            StringTokenizer st = new StringTokenizer(Lines[i]);
            // Only lines with at least two tokens count, so a bare symbol, as written for a
            // configuration with no timestep, adds nothing.
            if (st.countTokens() > 1) {
                String Key = st.nextToken();
                String Value = "" + periodicTable.table.get(Key);


                // A missing symbol concatenates to the text "null" and is skipped instead of
                // failing in parseInt.
                if (!Value.equals("null"))
                    count = count + Integer.parseInt(Value);

            }
        }
        System.out.println("Number of electron: " + count);
        return count;
    }

    /*-----------------------
     * Build the MOPAC input
     *-----------------------*/
    private String getAllInput() {
        // Must run first so that spinstate and cmbWaveFunction are valid before they are written
        // into the keyword lines.
        checkSinglet();


        StringBuffer sb = new StringBuffer();

        if (runType == RunType.SINGLE_POINT_ENERGY) {
            // Single-point jobs get a 1SCF keyword set, with extra solvation keywords for
            // SOLUTION; any other moleculeIn value appends no keywords here, and the input goes
            // straight on to CHARGE.
            if (moleculeIn.equals("GAS_PHASE")) {

                sb.append(" AUX 1SCF  +")
                        .append("\n");
                sb.append(spinstate.trim())
                        .append(" ")
                        .append(cmbWaveFunction)
                        .append(" ")
                        .append("PM7 NOMM SCFCRT=1.0E-4 ITRY=200 LOCALIZE PI BONDS")
                        .append(" ");
            } else if (moleculeIn.equals("SOLUTION")) {
                sb.append(" AUX 1SCF  +")
                        .append("\n");
                sb.append(spinstate.trim())
                        .append(" ")
                        .append(cmbWaveFunction)
                        .append(" ")
                        .append("PM7 NOMM SCFCRT=1.0E-4 ITRY=200 NSPA=42 RSOLV=1.3 LOCALIZE PI BONDS EPS=78.39")
                        .append(" ");
            }
        } else {
            // Every other run type gets the optimization keyword line. The trailing "+" continues
            // the MOPAC keywords onto the next line, where spin state and wavefunction follow.
            sb.append("AUX PRECISE PM7 NOMM SCFCRT=1.0E-4 ITRY=200 LOCALIZE PI BONDS BFGS GNORM=0.5 LET +").append("\n");

            sb.append(spinstate.trim())
                    .append(" ")
                    .append(cmbWaveFunction)
                    .append(" ");
        }

        // The charge is a float, so it is written as e.g. "CHARGE=0.0". The three newlines end the
        // keyword line and leave two empty title and comment lines before the geometry.
        sb.append("CHARGE=" + charge)
                .append("\n")
                .append("\n")
                .append("\n")
                .append(coordsString.toString())
                .append("\n");

        return sb.toString();
    }

    /**
     * Shared failure path for both tasks and for parsing: closes the progress dialog, logs the
     * detail, and shows a generic message to the user.
     */
    private void generatingError(String errMsg) {
        dismissLoadingPopup();

        Log.e(TAG, errMsg);
        Toast.makeText(cnt.getApplicationContext(),
                "This service is not available. Please try again or contact to support team.",
                Toast.LENGTH_LONG).show();
    }

    /**
     * Splits the server's AUX text into one chunk per configuration, converts each chunk to a
     * MolecularSS, and, if enough succeed, moves on to the SMILES request.
     */
    public void parseResultFiles(String arrAuxStrResults) {
        String[] arr = arrAuxStrResults.split(END_OF_CONFIG);
        String strResults;

        arrayListMolSSResults.clear();

        for (int i = 0; i < arr.length; i++) {
            strResults = arr[i].trim();
            Log.i("INFO", "Getting files...");

            // Each chunk is wrapped as an in-memory "input.aux" attachment and a MopoutFile with
            // only AUX content and an empty output text, which is what the converter parses.
            FileAttached aux = new FileAttached();
            aux.fileName = "input.aux";
            aux.fileType = "aux";
            aux.fileAsBytes = strResults.getBytes();

            MopoutFile mFile = new MopoutFile();
            mFile.fileAsString = new String(aux.fileAsBytes);
            mFile.filePath = null;
            mFile.fileName = aux.fileName;
            mFile.inputFormat = "mopout";
            mFile.sourceName = "BasicQChem";

            mFile.outFileAsString = new String("");
            mFile.auxFileAsString = new String(aux.fileAsBytes);

            Log.i("INFO", "Cleaning up, parsing and processing output...");
            try {
                MolecularSS mData = (MolecularSS) (new MolecularSSFileConverter()).convertFileToMolecularData(mFile);

                if (mData != null && !mData.vAtom.isEmpty()) {
                    mData.vProperty.add(aux);
                    // The chunk index i selects the bond map saved for the i-th submitted
                    // configuration.
                    mData = processOutputData(mData, mFile.fileName, i);
                    arrayListMolSSResults.add(mData);
                } else {
                    // A chunk that fails shows an error but does not stop the loop; later chunks
                    // are still parsed.
                    generatingError("No structure information found, see the output file for error information. \n\n  arrAuxStrResults = \n " + arrAuxStrResults);
                }
            } catch (Exception e) {
                generatingError("Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // More than three parsed results are required, so four is the smallest count that opens
        // the viewer.
        if (!arrayListMolSSResults.isEmpty() && arrayListMolSSResults.size() > 3) {
            getSmileAndOpenResultMolecule();
        } else {
            generatingError("ArrayListMolSSResults size = " + arrayListMolSSResults.size());
        }
    }

    /**
     * Restores the input bonds for this configuration, then attaches charge, spin state and a
     * method label as properties.
     */
    private MolecularSS processOutputData(MolecularSS data, String fName, int index) {
        hmPlaceHolder = hmPlaceHolderDefault + index;

        // Removing the entry after use means a second call with the same index finds no map and
        // skips bond generation.
        HashMap<String, Integer> bondMap = jobAndBondMap.get(hmPlaceHolder);
        if (bondMap != null) {
            data = generateBonds(bondMap, data);
            jobAndBondMap.remove(hmPlaceHolder);
        }

        Charge chg = new Charge();

        try {
            chg.charge = charge;
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            chg.charge = 0;
        }

        data.vProperty.add(chg);

        // An empty or null spin state adds no SpinState property.
        if (spinstate != null && !spinstate.equals("")) {
            SpinState spn = new SpinState();
            spn.spin_state = getSpinStateAsInt(spinstate);
            data.vProperty.add(spn);
        }

        // The label text mirrors getAllInput: gas phase or aqueous solution for single points,
        // optimization otherwise.
        Method meth = new Method();
        if (runType == RunType.SINGLE_POINT_ENERGY) {
            if (moleculeIn.equals("GAS_PHASE"))
                meth.method = "Method: PM7 \nState: Gas phase";
            else
                meth.method = "Method: PM7 \nState: Aqueous solution";

        } else
            meth.method = "Method: PM7 - Optimization";

        data.vProperty.add(meth);

        return data;
    }

    /**
     * Converts a multiplicity name to its number, e.g. "TRIPLET" -> 3; matching is exact and
     * case-sensitive.
     */
    public int getSpinStateAsInt(String spinState) {
        if (spinState.equals("SINGLET"))
            return 1;
        else if (spinState.equals("DOUBLET"))
            return 2;
        else if (spinState.equals("TRIPLET"))
            return 3;
        else if (spinState.equals("QUARTET"))
            return 4;
        else if (spinState.equals("QUINTET"))
            return 5;
        else if (spinState.equals("SEXTET"))
            return 6;
        else if (spinState.equals("SEPTET"))
            return 7;
        else if (spinState.equals("OCTET"))
            return 8;
        else if (spinState.equals("NOTET"))
            return 9;

        // Any unrecognised name, including "singlet" in lower case, gives 1.
        return 1;
    }


    /*=========================================
     * Generate Bonds
     *========================================*/
    private MolecularSS generateBonds(HashMap<String, Integer> bondMap, MolecularSS data) {
        // Adds bonds to every timestep that has positions but no bonds. It uses the computed bond
        // orders when the timestep has a BondOrder property; otherwise it uses the input bond map
        // and valence limits, with a distance check in both of those cases.
        Vector vAtom = data.vAtom;
        int num = data.vAtom.size();
        int timeStepNum = data.vTimestep.size();

        currVal = new int[num];
        bondTag = new int[num];

        singleBond = new boolean[num]; // whether the atom has a single bond in the input


        for (int i = 0; i < num; i++) {
            currVal[i] = 0;
            bondTag[i] = 0;
            singleBond[i] = false;
        }

        /*-------------------------------------------------------
         * Get valences for atoms from the input bonds
         *------------------------------------------------------*/
        if (bondMap != null) {
            // Every ordered pair is tried, but each stored key names one direction only, so each
            // input bond is counted once, on both of its atoms.
            for (int i = 0; i < num; i++) { //get bond order or bond valences
                for (int j = 0; j < num; j++) {
                    if (bondMap.get(i + " " + j) != null) {
                        int bt = bondMap.get(i + " " + j);

                        currVal[i] = currVal[i] + bt;
                        currVal[j] = currVal[j] + bt;

                        if (bondMap.get(i + " " + j) == 1) {
                            singleBond[i] = true;
                            singleBond[j] = true;
                        }
                    }
                }
            }
        }

        // Timesteps that already have bonds, or that have no positions, are left unchanged.
        for (int t = 0; t < timeStepNum; ++t) {
            Timestep timestep = ((Timestep) data.vTimestep.get(t));

            /*------------------------------------------------------------------------
             * If there are no bonds present and if there is coordinate information
             * then generate the bonds
             *----------------------------------------------------------------------*/
            if ((timestep.vBond == null || timestep.vBond.isEmpty()) && timestep.hmAtomPosition != null && !timestep.hmAtomPosition.isEmpty()) {

                // When present, the bond-order property decides bonds by itself; distances are
                // computed but not used in that branch.
                BondOrder o = (BondOrder) timestep.getProperty(BondOrder.class);
                int bondType = -1;

                // Pairs already bonded are stored as ",a b," in both directions. The commas stop
                // ",1 2," from matching inside ",11 2,".
                StringBuffer skipStr = new StringBuffer();

                for (int a = 0; a < num; ++a) {
                    for (int b = 0; b < num; ++b) {
                        // Skipping both self-pairs and reversed pairs ensures each bond is added
                        // once per timestep.
                        if (a == b) //skip self
                            continue;
                        else if (skipStr.toString().contains("," + a + " " + b + ","))
                            continue;

                        Atom atom1 = (Atom) vAtom.get(a);
                        Atom atom2 = (Atom) vAtom.get(b);

                        float dist = distance(timestep.hmAtomPosition.get(atom1), timestep.hmAtomPosition.get(atom2));
                        // Reference single-bond length for the two elements; doCreateBond compares
                        // the actual distance against it.
                        float l = BondProperties.getBondLength(atom1.atomicNumber, atom2.atomicNumber, 1);

                        /*-------------------
                         * Create bonds
                         *------------------*/
                        if (o != null) {
                            // Bond orders are keyed "index_a_index_b" in either order, so both
                            // orders are tried; a pair missing from the map gives -1 and no bond.
                            int index_a = (Integer) (o.hmAtomIndex.get(atom1));
                            int index_b = (Integer) (o.hmAtomIndex.get(atom2));

                            double val = -1;

                            if (o.hmBondOrder.containsKey(index_a + "_" + index_b)) {
                                val = o.hmBondOrder.get(index_a + "_" + index_b).doubleValue();
                            } else if (o.hmBondOrder.containsKey(index_b + "_" + index_a)) {
                                val = o.hmBondOrder.get(index_b + "_" + index_a).doubleValue();

                            }


                            // getBondTypeFromBondOrder can also return -1 for orders that fall
                            // outside or exactly on its range limits.
                            if (-1 != val)
                                bondType = getBondTypeFromBondOrder(val);
                            else
                                bondType = -1;

                            if (bondType != -1) {
                                Bond b1 = new Bond();
                                b1.atom1 = atom1;
                                b1.atom2 = atom2;
                                b1.bondType = bondType;
                                timestep.vBond.add(b1);
                                // Both directions are recorded so the reversed pair is skipped
                                // later in this timestep.
                                skipStr.append("," + a + " " + b + ",");
                                skipStr.append("," + b + " " + a + ",");
                            }

                        } else {
                            // Without bond orders, a pair is bonded only if it is allowed and its
                            // atoms are close enough.
                            Integer bt = null;
                            boolean containsBond = false;

                            if (bondMap != null) {

                                bt = bondMap.get(a + " " + b);

                                if (bt == null) {
                                    bt = bondMap.get(b + " " + a);
                                }

                                if (bt != null) {
                                    containsBond = true;
                                }
                            }
                            if (!containsBond)
                                containsBond = checkPermission(atom1, atom2, a, b);

                            // Input bonds keep their type; distance-derived bonds are always type
                            // 1.
                            int bond = (bt != null) ? bt : 1;
                            if (containsBond && doCreateBond(l, dist)) {
                                if (bt == null) {
                                    // Only distance-derived bonds raise bondTag, so input bonds do
                                    // not use up the allowance that check enforces.
                                    bondTag[a]++;
                                    bondTag[b]++;
                                }
                                Bond b1 = new Bond();
                                b1.atom1 = atom1;
                                b1.atom2 = atom2;
                                b1.bondType = bond;
                                timestep.vBond.add(b1);

                                skipStr.append("," + a + " " + b + ",");
                                skipStr.append("," + b + " " + a + ",");
                            }
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * Both atoms must pass check; & evaluates both calls.
     */
    private boolean checkPermission(Atom atom1, Atom atom2, int a, int b) {
        return check(atom1, a) & check(atom2, b);
    }

    /**
     * Decides whether an atom may take one more distance-derived bond. The sulfur and fluorine
     * tests only return true early; when they fail, the atom still goes through the general
     * valence test below.
     */
    private boolean check(Atom atom, int index) {
        // Sulfur is allowed if it had any input bond, or while it is below its maximum valence.
        if (atom.atomicNumber == 16) {
            if (currVal[index] > 0 || (bondTag[index] < AtomPropertiesCustom.getMaxValence(atom.atomicNumber))) {
                return true;
            }
        }
        // Fluorine passes early only when it had no input bond and is below its maximum valence.
        if (atom.atomicNumber == 9) {
            if (currVal[index] == 0 && (bondTag[index] < AtomPropertiesCustom.getMaxValence(atom.atomicNumber))) {
                return true;
            }
        }
        // Chlorine, bromine and iodine pass if their input bonds include no single bond, or if
        // they had no input bonds and are below their maximum valence; otherwise they are
        // rejected.
        if ((atom.atomicNumber == 17) || (atom.atomicNumber == 35) || (atom.atomicNumber == 53)) {
            if (currVal[index] > 0 && !singleBond[index]) {
                return true;
            } else {
                if (currVal[index] == 0 &&
                        (bondTag[index] < AtomPropertiesCustom.getMaxValence(atom.atomicNumber))) {
                    return true;
                }
            }
        } else if (AtomPropertiesCustom.getMaxValence(atom.atomicNumber) != 0) {
            // For other elements, the limit is the maximum valence: if it is 1 and bondTag is
            // already 1, the pair is refused.
            if (bondTag[index] < AtomPropertiesCustom.getMaxValence(atom.atomicNumber)) {
                return true;
            } else {
                return false;
            }
        } else if (AtomPropertiesCustom.getMaxValence(atom.atomicNumber) == 0) {
            // A maximum valence of 0 places no limit on the atom.
            return true;
        }
        return false;
    }

    /**
     * Euclidean distance in float precision, e.g. (0,0,0) to (1,2,2) gives 3.
     */
    public static float distance(Point3D point1, Point3D point2) {
        float x = point1.x - point2.x;
        float y = point1.y - point2.y;
        float z = point1.z - point2.z;
        float dist = (float) Math.sqrt(x * x + y * y + z * z);
        return dist;
    }

    /*----------------------------------
     * Submit molecule to server to get
     * attached smile and open MDV view
     *---------------------------------*/
    private void getSmileAndOpenResultMolecule() {
        // The configuration index comes from a resource integer that depends on the scan mode; it
        // has to be below the result count.
        MolecularSS molSS = arrayListMolSSResults.get(getDefaultConfig());
        String xyz = getCoordinates(molSS);
        GetSmilesFromServer task = new GetSmilesFromServer();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,xyz);
    }

    /**
     * Builds XYZ text: the atom count, the title line "input.xyz", then one tab-separated line per
     * atom from the last timestep.
     */
    public String getCoordinates(MolecularSS molSS) {

        StringBuffer sb = new StringBuffer();
        sb.append(molSS.vAtom.size()).append("\n");
        sb.append("input.xyz").append("\n");

        // This is -1 when there are no timesteps; the get below then throws, and the catch returns
        // only the two header lines.
        int timestepSize = molSS.vTimestep.size() - 1;

        try {
            for (int i = 0; i < molSS.vAtom.size(); ++i) {

                float X = molSS.vTimestep.get(timestepSize).hmAtomPosition.get(molSS.vAtom.get(i)).x;
                float Y = molSS.vTimestep.get(timestepSize).hmAtomPosition.get(molSS.vAtom.get(i)).y;
                float Z = molSS.vTimestep.get(timestepSize).hmAtomPosition.get(molSS.vAtom.get(i)).z;

                sb.append(AtomProperties.getAtomicSymbol(molSS.vAtom.get(i).atomicNumber)).append("\t")
                        .append(X).append("\t")
                        .append(Y).append("\t")
                        .append(Z).append("\n");
            }
        } catch (Exception e) {
            // Any failure partway through returns the lines written so far instead of throwing.
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Attaches the SMILES to every result, saves the data to sandbox files, and passes their paths
     * to ChemEd, since the extras hold only paths and names.
     */
    private void openMolDataViewerActivity(String smileStr) {
        // The same SMILES, possibly empty, is attached to all scan steps.
        for (int i = 0; i < arrayListMolSSResults.size(); i++) {
            SmileAttached sa = new SmileAttached();
            sa.smile = smileStr;
            arrayListMolSSResults.get(i).vProperty.add(sa);
        }

        dismissLoadingPopup();

        FileManager fileMng = new FileManager(cnt.getApplicationContext());
        // The sandbox is cleared before the new files are written into it.
        fileMng.cleanSandboxDir();

        try {
            // INITIALLY CURRENT MOLECULE IS EMPTY
            MolecularSS mData = new MolecularSS();

            // An empty MolecularSS is sent as the current molecule, and the scan results go in the
            // array list.
            String pathFileCurrentMol = fileMng.writeObjectToSandbox(mData);
            String pathFileArrayList = fileMng.writeObjectToSandbox(arrayListMolSSResults);
            String pathFileArrayListBondLength = fileMng.writeObjectToSandbox(arrayListBondLength);
            String pathFileArrayListAngle = fileMng.writeObjectToSandbox(arrayListAngle);

            String pathFileOriginalMol = fileMng.writeObjectToSandbox(currentMData);

            Log.d("TAG", "Start ChemEd intent");

            Intent i = new Intent(cnt, ChemEd.class);

            i.putExtra("current_mol", pathFileCurrentMol);
            i.putExtra("current_mol_array_list", pathFileArrayList);

            // Only the scan coordinate list for the current mode is passed; the viewer gets one of
            // the two keys.
            if (isSPBondLength)
                i.putExtra("current_bond_length_array_list", pathFileArrayListBondLength);
            else
                i.putExtra("current_angle_array_list", pathFileArrayListAngle);

            i.putExtra("original_mol", pathFileOriginalMol);
            i.putExtra("mol_name", mol_name);

            cnt.startActivity(i);

            // The builder activity is finished once the viewer has been started.
            cnt.finish();

        } catch (Exception e) {
            Toast.makeText(cnt.getApplicationContext(), " An error has occurred.\nMaybe this molecule is too large. \nTry again with another molecule.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Returns which scan step is used for the SMILES lookup, read from a resource chosen by the
     * scan mode.
     */
    public int getDefaultConfig() {
        return (isSPBondLength) ? cnt.getResources().getInteger(R.integer.spBondLengthDefaultConfig)
                : cnt.getResources().getInteger(R.integer.spAngleDefaultConfig);
    }


    /**
     * Perform Tasks and Rendering Progress Dialog
     */
    private class SubmitToServer extends AsyncTask<Void, Integer, ResponseResultServer> {

        boolean isProcessing = false;

        /**
         * Runs on the UI thread before the upload, so the non-cancellable dialog blocks input
         * until generatingError or openMolDataViewerActivity dismisses it.
         */
        @Override
        protected void onPreExecute() {
            showLoadingPopup();
            super.onPreExecute();
        }

        @Override
        protected ResponseResultServer doInBackground(Void... arrAuxStr) {
            // getAllInput, and the checkSinglet call inside it, run on the background thread here.
            return uploadFile();
        }

        /**
         * Posts the MOPAC input as form data and returns a success flag with either the response
         * body or an error text; it never throws.
         */
        private ResponseResultServer uploadFile() {
            ResponseResultServer result = new ResponseResultServer();

            URL url = null;
            HttpURLConnection conn = null;
            try {

                url = new URL(MOPAC_SCAN_POTENTIAL_SERVICE_URL);

                JSONObject jsPostData = new JSONObject();
                // The run type is sent as text together with the MOPAC input.
                jsPostData.put("mop", getAllInput());
                jsPostData.put("email", "user@mail.example");
                jsPostData.put("runType", Integer.toString(runType));


                conn = (HttpURLConnection) url.openConnection();
                // Each wait is set to five minutes.
                conn.setReadTimeout(TIME_OUT_CONNECTION /* milliseconds */);
                conn.setConnectTimeout(TIME_OUT_SOCKET /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // JSONObject2String turns the JSON fields into the request body.
                writer.write(JSONObject2String.getPostDataString(jsPostData));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer stringBuffer = new StringBuffer("");
                    String line = "";
                    // Only the first line of the body is kept, so the JSON reply must fit on one
                    // line to be parsed.
                    if ((line = reader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    reader.close();

                    result.isSuccessful = true;
                    result.content = stringBuffer.toString();
                } else {
                    result.isSuccessful = false;
                    result.content = "Error occurred! Http Status Code: " + responseCode;
                }

                if (conn != null) {
                    conn.disconnect();
                }

            } catch (Exception e) {
                // Any failure, including a bad URL or a timeout, becomes an unsuccessful result
                // with the exception message as content.
                result.isSuccessful = false;
                result.content = new String("Exception: " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseResultServer response) {
            processResultResponse(response);
            super.onPostExecute(response);
        }

        /**
         * The reply is JSON with "error", "message" and "res_content". When error is false,
         * res_content holds the AUX text for all configurations; when it is true, res_content is
         * shown as the error detail.
         */
        private void processResultResponse(ResponseResultServer responseUpload) {
            if (responseUpload.isSuccessful) {
                String message;
                String arrAuxResults;
                boolean error;

                try {
                    JSONObject data = new JSONObject(responseUpload.content);
                    // A missing key or a wrong type throws, and the catch reports the raw response
                    // instead.
                    error = (boolean) data.get("error");
                    message = (String) data.get("message");
                    arrAuxResults = (String) data.get("res_content");

                    if (!error)
                        parseResultFiles(arrAuxResults);
                    else
                        generatingError(arrAuxResults);
                } catch (Exception e) {
                    generatingError(responseUpload.content);
                    e.printStackTrace();
                }
            } else {
                generatingError(responseUpload.content);
            }

        }
    }

    /**
     * True when the distance y is at most 1.3 times the reference length x; with x = 1.5, y = 1.9
     * bonds (limit 1.95) but y = 2.0 does not.
     */
    private boolean doCreateBond(float x, float y) {
        if (y <= x * 1.3)
            return true;

        return false;
    }

    /**
     * Sends the XYZ text of one result to the SMILES service and opens the viewer with the SMILES
     * it returns.
     */
    private class GetSmilesFromServer extends AsyncTask<String, Integer, ResponseResultServer>{

        @Override
        protected ResponseResultServer doInBackground(String... xyzFiles) {
            return uploadFile(xyzFiles[0]);
        }

        /**
         * Uses the same request pattern as the MOPAC upload: form-encoded JSON, a five-minute
         * timeout, and only the first response line kept.
         */
        private ResponseResultServer uploadFile(String xyzFile) {
            ResponseResultServer result = new ResponseResultServer();

            URL url;
            HttpURLConnection conn = null;
            try {
                url = new URL(SMI2SDF_SERVICE_URL);

                JSONObject jsPostData = new JSONObject();
                // The XYZ text comes from getCoordinates.
                jsPostData.put("xyzFile", xyzFile);
                jsPostData.put("email", "user@mail.example");


                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(TIME_OUT_CONNECTION /* milliseconds */);
                conn.setConnectTimeout(TIME_OUT_SOCKET /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(JSONObject2String.getPostDataString(jsPostData));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer stringBuffer = new StringBuffer("");
                    String line = "";
                    // A reply spread over several lines would be cut off after the first one.
                    if ((line = reader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    reader.close();

                    result.isSuccessful = true;
                    result.content = stringBuffer.toString();
                } else {
                    result.isSuccessful = false;
                    result.content = "Error occurred! Http Status Code: " + responseCode;
                }

                if (conn != null) {
                    conn.disconnect();
                }

            } catch (Exception e) {
                result.isSuccessful = false;
                result.content = new String("Exception: " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseResultServer response) {
            pResultResponed(response);
            super.onPostExecute(response);
        }

        /**
         * Only an HTTP or connection failure stops here. A JSON error flag, or a reply that cannot
         * be parsed, leaves smile as "" and the viewer still opens.
         */
        private void pResultResponed(ResponseResultServer response) {
            if (response.isSuccessful) {
                String smile = "";
                String message;
                String res_content;
                boolean error;

                try {

                    JSONObject data = new JSONObject(response.content);

                    message = (String) data.get("message");
                    error = (boolean) data.get("error");
                    res_content = (String) data.get("res_content");


                    if (!error) {
                        smile = res_content;
                    } else {
                        Log.e("TAG", "Error while get attached Smile, res_content = " + res_content);
                    }

                } catch (Exception e) {
                }

                // The empty catch above means any missing key falls through to here with the empty
                // SMILES.
                Log.d("TAG", "The SMILE be parsed: " + smile);
                openMolDataViewerActivity(smile);

            } else {
                // This path dismisses the dialog without opening the viewer.
                generatingError("Error while get attached Smile! " + response.content);
            }
        }
    }

    /**
     * The dialog is created once and reused; making it non-cancellable stops the user from closing
     * it while a request is running.
     */
    public void showLoadingPopup() {
        if (pDialog == null)
            pDialog = new ProgressDialog(cnt);
        pDialog.setMessage("A few seconds to finish ...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Safe to call before any dialog exists; it only dismisses one that was created.
     */
    public void dismissLoadingPopup() {
        if (pDialog != null)
            pDialog.dismiss();
    }

    /**
     * Maps a computed bond order to a bond-type code: 1 for 0.7–1.3, 2 for 1.7–2.3, and 3 above
     * 2.7, with 5, 4 and 6 for the ranges in between. All bounds are strict, so exactly 1.3 gives
     * -1, and 1.5 gives 4.
     */
    private int getBondTypeFromBondOrder(double bondOrder) {

        if (0.3 < bondOrder && bondOrder < 0.7)
            return 5;
        else if (0.7 < bondOrder && bondOrder < 1.3)
            return 1;
        else if (1.3 < bondOrder && bondOrder < 1.7)
            return 4;
        else if (1.7 < bondOrder && bondOrder < 2.3)
            return 2;
        else if (2.3 < bondOrder && bondOrder < 2.7)
            return 6;
        else if (2.7 < bondOrder)
            return 3;

        // Orders of 0.3 or less, and orders exactly on a boundary, return -1, which generateBonds
        // treats as no bond.
        return -1;

    }

    /**
     * Inverse of getSpinStateAsInt: 2 to 9 map to names, and any other value, such as 0 or 10,
     * gives "SINGLET".
     */
    public String getSpinStateAsString(int spinStateValue) {
        switch (spinStateValue) {
            case 2:
                return "DOUBLET";
            case 3:
                return "TRIPLET";
            case 4:
                return "QUARTET";
            case 5:
                return "QUINTET";
            case 6:
                return "SEXTET";
            case 7:
                return "SEPTET";
            case 8:
                return "OCTET";
            case 9:
                return "NOTET";
            default:
                return "SINGLET";
        }
    }
}
