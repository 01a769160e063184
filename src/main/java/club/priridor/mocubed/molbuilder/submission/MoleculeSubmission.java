/*
 * Sends a molecule built in the editor to a remote PM7 calculation service and opens the returned
 * structure in a viewer. perform() turns the last timestep's atoms into a coordinate block and
 * keeps that timestep's bonds. SubmitToServer then posts the generated keyword input off the UI
 * thread. The JSON reply carries the aux output, which is converted back into a MolecularSS. Bonds
 * are rebuilt, either from computed bond orders or from the kept bonds plus distance rules, and
 * charge, spin state and method are attached as properties. A second task posts the result as XYZ
 * text to get a SMILES string, then both molecules are written to the sandbox and the viewer
 * activity replaces the builder; fields such as charge, spinstate, coordsString and jobAndBondMap
 * carry state between these stages and each perform call overwrites them.
 */
package club.priridor.mocubed.molbuilder.submission;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import club.priridor.mocubed.mocubedIAP.IAPFileTools;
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
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Uses the builder activity held in cnt for toasts, the progress dialog and starting the viewer,
 * so every method that touches those must run on the UI thread, as the AsyncTask pre and post
 * callbacks do.
 */
public class MoleculeSubmission {
    private final String TAG = "MoleculeSubmission";
    /**
     * 5 × 60 × 1000 = 300000 ms, five minutes, used as the connect timeout of both HTTP requests.
     */
    final int TIME_OUT_CONNECTION = 5 * 60 * 1000;
    /**
     * Read timeout for both requests, also 300000 ms, so a slow calculation can keep the socket
     * open for up to five minutes.
     */
    final int TIME_OUT_SOCKET = 5 * 60 * 1000;
    /**
     * Static, so each constructor call reassigns it from ServerUrlConfig and every instance sees
     * the latest value.
     */
    public static String SMI2SDF_SERVICE_URL;
    public static String MOPAC_SERVICE_URL;
    /**
     * Key under which the submitted bond map is stored in jobAndBondMap; the shown code puts,
     * reads and removes only this key.
     */
    public static final String hmPlaceHolder = "*";
    MolBuilder cnt;
    ProgressDialog pDialog;
    MolecularSS resultMolSS;
    MolecularSS currentMData = null;
    String mol_name = "Unnamed";
    /**
     * Requested spin multiplicity name; checkSinglet replaces it with SINGLET or DOUBLET when it
     * does not fit the electron parity.
     */
    public String spinstate="SINGLET";
    public float charge=0;
    /**
     * Wave function keyword written into the input; checkSinglet sets it to RHF or UHF before each
     * input is built.
     */
    String cmbWaveFunction="RHF";
    /**
     * Phase selector compared with "GAS_PHASE" or "SOLUTION"; it must be non-null whenever runType
     * is RunType.SINGLE_POINT_ENERGY, because it is dereferenced without a check.
     */
    String moleculeIn=null;
    /**
     * Per-atom arrays indexed by the result molecule's atom order, allocated in generateBonds.
     * currVal sums the submitted bond types per atom, and bondTag counts bonds inferred from
     * distance. check reads both.
     */
    private int[] currVal, bondTag;
    /**
     * True for an atom that has at least one submitted bond of type 1.
     */
    private boolean[] singleBond;
    private final HashMap<String, HashMap> jobAndBondMap = new HashMap<>();

    /**
     * Coordinate block, one atom per line, rebuilt by setCoordinatesFromMSS and read by canSubmit,
     * countElectron and getAllInput.
     */
    StringBuffer coordsString = new StringBuffer();
    int runType = RunType.OPT;


    /**
     * Reads both service URLs into the static fields, so URLs must be configured before any
     * request task runs.
     */
    public MoleculeSubmission(MolBuilder cnt) {
        this.cnt = cnt;
        ServerUrlConfig serverUrlConfig = new ServerUrlConfig();
        MOPAC_SERVICE_URL = serverUrlConfig.getSubmissionMopacServiceUrl();
        SMI2SDF_SERVICE_URL = serverUrlConfig.getSubmissionSmi2SdfServiceUrl();
    }

    /**
     * Stores all job parameters in fields first, because the background task and the later result
     * handling read them from there rather than from arguments.
     */
    public void perform(MolecularSS currentMData, String mol_name, float charge, String spinstate, int runType, String moleculeIn){
        this.currentMData = currentMData;
        this.mol_name = mol_name;
        this.charge = charge;
        this.spinstate = spinstate;
        this.runType = runType;
        this.moleculeIn = moleculeIn;

        if(currentMData != null) {
            // The coordinate block must be built before canSubmit, which checks that it is
            // non-empty.
            if (this.setCoordinatesFromMSS(currentMData)) {
                if (canSubmit()) {
                    Log.d(TAG, "Everything look good. Submit to server right now!");
                    SubmitToServer sts = new SubmitToServer();
                    // Passing (Void[]) null gives the task no parameters; THREAD_POOL_EXECUTOR
                    // lets it run alongside other AsyncTasks instead of queueing on the default
                    // serial executor.
                    sts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } else {
                    generateError("Can not submit");
                }
            }
            else {
                generateError("Can not run.");
            }
        }
        else {
            generateError("No Molecule");
        }
    }

    /**
     * The user sees only a generic toast; the specific reason goes to the error log.
     */
    private void generateError(String msg){
        Toast.makeText(cnt.getApplicationContext(), "An error occurred. Try with other molecule.", Toast.LENGTH_LONG).show();
        Log.e(TAG, msg);
    }

    /**
     * For example, a molecule whose atom vector is empty yields an empty coordsString, so this
     * returns false and perform reports "Can not submit".
     */
    private boolean canSubmit() {
        return (coordsString != null) && (!coordsString.toString().equals("")) && validateMSS(currentMData);
    }

    public boolean validateMSS(MolecularSS ss){
        return (ss != null) && (ss.vAtom != null) && (!ss.vAtom.isEmpty());
    }

    /**
     * Set coordinatesString value from incoming MolecularSS.
     * @param mss
     * @return false if can not set
     */
    private boolean setCoordinatesFromMSS(MolecularSS mss){
        // Extract coordinates from passing file molecular.
        coordsString = new StringBuffer();

        // check validate input
        Vector<Atom> vAtom = mss.vAtom;
        // A null atom vector is rejected here, but an empty one passes and is caught later by
        // canSubmit.
        if (vAtom == null){
            Log.e(TAG, "There are no atoms present in the incoming MolecularSS");
            return  false;
        }

        HashMap<Atom, Point3D> hmAtomPosition = null;
        // Only the last timestep is used, both for positions and for bonds. With no timesteps,
        // hmAtomPosition stays null and each line holds just an element symbol.
        if (!mss.vTimestep.isEmpty()) {
            Timestep timestep = mss.vTimestep.get(mss.vTimestep.size() - 1);
            hmAtomPosition = timestep.hmAtomPosition;
            if (timestep.vBond != null && !timestep.vBond.isEmpty()) {
                HashMap<String, Integer> hmBond = new HashMap<String, Integer>();
                for (int i = 0; i < timestep.vBond.size(); i++) {
                    Bond bond = timestep.vBond.get(i);
                    // The key is the two atom indices in this molecule's vAtom joined by a space,
                    // e.g. "0 3" for a bond from the first to the fourth atom. generateBonds later
                    // looks these indices up in the result molecule, so it relies on the result
                    // listing atoms in the same order.
                    hmBond.put(mss.vAtom.indexOf(bond.atom1) + " " + mss.vAtom.indexOf(bond.atom2), bond.bondType);
                }
                // Kept until the result arrives; processOutputData consumes it once and removes
                // it.
                jobAndBondMap.put(hmPlaceHolder, hmBond);
            }
        }
        for (int i = 0; i < vAtom.size(); i++) {
            Atom atom = vAtom.get(i);
            coordsString.append(PeriodicTable.getAtomicSymbol(atom.atomicNumber));
            if (hmAtomPosition != null) {
                Point3D point = hmAtomPosition.get(atom);

                // Each line reads symbol, four spaces, x, three spaces and a tab, y, three spaces
                // and a tab, then z, e.g. "O    0.0   \t1.1   \t-0.4"; countElectron splits it on
                // whitespace.
                coordsString.append("    ");
                coordsString.append(point.x);
                coordsString.append("   ");
                coordsString.append("\t");
                coordsString.append(point.y);
                coordsString.append("   ");
                coordsString.append("\t");
                coordsString.append(point.z);
            }
            // No newline after the last atom; getAllInput appends the final one.
            if (i != vAtom.size() - 1) {
                coordsString.append("\n");
            }
        }
        return true;
    }

    /**
     * Decides the electron parity and normalizes spinstate and cmbWaveFunction to match it. It
     * returns true when the electron count minus the charge is even.
     */
    public boolean checkSinglet(){
        int numberElectrons = countElectron(coordsString.toString());

        // The charge is truncated to int before subtraction. For example, 10 electrons with charge
        // 0 gives 0 (even), and with charge 1 gives 9 % 2 = 1 (odd). A negative odd difference
        // gives -1, which is also treated as odd.
        int beta_elec = (numberElectrons - (int) charge)%2;
        boolean singlet = (beta_elec == 0);

        if(singlet){
            // Even count: only SINGLET, TRIPLET, QUINTET, SEPTET or NOTET are kept, and anything
            // else falls back to SINGLET.
            if(!spinstate.equals("SINGLET") && !spinstate.equals("TRIPLET")&& !spinstate.equals("QUINTET")&& !spinstate.equals("SEPTET")&& !spinstate.equals("NOTET"))
                spinstate = "SINGLET";
            // RHF is kept only for a singlet; every higher even multiplicity switches to UHF.
            if(spinstate.equals("SINGLET")){
                cmbWaveFunction = "RHF";
            }else{
                cmbWaveFunction = "UHF";
            }
        }else{
            // Odd count: only DOUBLET, QUARTET, SEXTET or OCTET are kept, otherwise DOUBLET. RHF
            // is changed to UHF, and a UHF value set earlier stays.
            if(!spinstate.equals("DOUBLET") && !spinstate.equals("QUARTET")&& !spinstate.equals("SEXTET")&& !spinstate.equals("OCTET"))
                spinstate = "DOUBLET";
            if(cmbWaveFunction.equals("RHF")){
                cmbWaveFunction = "UHF";
            }
        }
        return singlet;

    }

    /**
     * Sums, over the coordinate lines, the value LocalPeriodicTable maps each leading element
     * symbol to.
     */
    public int countElectron(String coordinate){
        LocalPeriodicTable pl = new LocalPeriodicTable();
        int sum = 0;

        // An empty block gives 0, which checkSinglet treats as even.
        if(coordinate.equals("")){
            return 0;
        }
        else {
            String[] words = coordinate.split("\n");
            for (int i = 0; i < words.length; i++) {
                StringTokenizer stringTokenizer = new StringTokenizer(words[i]);
                // A line must have more than one token, so a symbol-only line, written when the
                // molecule had no timesteps, adds nothing.
                if (stringTokenizer.countTokens() > 1) {
                    String str = stringTokenizer.nextToken();

                    // Concatenating with "" turns a missing symbol into the text "null", which the
                    // next check skips instead of failing in parseInt.
                    String temp = "" + pl.table.get(str);

                    if (!temp.equals("null")) {
                        sum += Integer.parseInt(temp);
                    }
                }
            }
            System.out.println("Number of electron: " + sum);
            return sum;
        }
    }

    /**
     * Builds the full job input text. It calls checkSinglet first, so the spin and wave function
     * written here already match the electron parity.
     */
    public String getAllInput(){
        checkSinglet();
        StringBuffer inputAllString = new StringBuffer();
        // For a single point run, the first line ends with " +", and spin, wave function and the
        // remaining keywords follow on the next line. If moleculeIn is neither GAS_PHASE nor
        // SOLUTION, no keyword lines are written and the text starts at CHARGE=.
        if (runType == RunType.SINGLE_POINT_ENERGY) {
            // In Gas Phase
            if (moleculeIn.equals("GAS_PHASE")) {
                inputAllString.append(" AUX 1SCF  +");
                inputAllString.append("\n");
                inputAllString.append(spinstate.trim());
                inputAllString.append(" ");
                inputAllString.append(cmbWaveFunction);
                inputAllString.append(" ");
                inputAllString.append("PM7 NOMM SCFCRT=1.0E-4 ITRY=200 LOCALIZE PI BONDS");
                inputAllString.append(" ");
            }

            // Aqueous solution
            else if (moleculeIn.equals("SOLUTION")) {
                inputAllString.append(" AUX 1SCF  +");
                inputAllString.append("\n");
                inputAllString.append(spinstate.trim());
                inputAllString.append(" ");
                inputAllString.append(cmbWaveFunction);
                inputAllString.append(" ");
                // Identical to the gas phase line except for the solvent keywords NSPA, RSOLV and
                // EPS.
                inputAllString.append("PM7 NOMM SCFCRT=1.0E-4 ITRY=200 NSPA=42 RSOLV=1.3 LOCALIZE PI BONDS EPS=78.39");
                inputAllString.append(" ");
            }
        }
        else {
            // Any run type other than single point gets the optimization keyword set, with spin
            // and wave function on the second line.
            inputAllString.append("AUX PRECISE PM7 NOMM SCFCRT=1.0E-4 ITRY=200 LOCALIZE PI BONDS BFGS GNORM=0.5 LET +");
            inputAllString.append("\n");
            inputAllString.append(spinstate.trim());
            inputAllString.append(" ");
            inputAllString.append(cmbWaveFunction);
            inputAllString.append(" ");
        }
        // charge is a float, so this writes e.g. "CHARGE=0.0" or "CHARGE=-1.0".
        inputAllString.append("CHARGE="+charge);
        inputAllString.append("\n");
        // Together with the previous newline, this leaves two empty lines between the keyword
        // lines and the coordinate block.
        inputAllString.append("\n");
        inputAllString.append("\n");
        // Example result for a neutral singlet optimization: the long keyword line, then "SINGLET
        // RHF CHARGE=0.0", two blank lines, then one coordinate line per atom.
        inputAllString.append(coordsString.toString());
        inputAllString.append("\n");
        return inputAllString.toString();
    }

    /**
     * Runs on the UI thread from SubmitToServer.onPostExecute. It expects JSON with "message",
     * "error" and "res_content"; when error is false, res_content holds the aux output text.
     */
    private void processingResultResponded(ResponseResultServer responseResultServer){
        JSONObject jsonObject;
        String message, resContent;
        boolean isError;

        // Success communication
        if (responseResultServer.isSuccessful) {
            try {
                jsonObject = new JSONObject(responseResultServer.content);
                message = (String) jsonObject.get("message");
                // A missing key or a value of another type throws, and the catch below reports it
                // like a server failure.
                isError = (boolean) jsonObject.get("error");
                resContent = (String) jsonObject.get("res_content");

                if (!isError) {
                    parseResultFiles(resContent);
                } else {
                    sendParingError(resContent);
                }
            } catch (Exception e) {
                // Every failure path ends in sendParingError, which also closes the progress
                // dialog, so the dialog never stays open after a failed reply.
                sendParingError(responseResultServer.content);
                e.printStackTrace();
            }

        }
        // Failure communication
        else {
            sendParingError(responseResultServer.content);
        }
    }

    /**
     * Closes the loading dialog before the toast; the detailed text is only logged.
     */
    private void sendParingError(String error){
        dismissLoadingPopup();
        Toast.makeText(cnt.getApplicationContext(), "This service is not available. Please try again, or contact to support team.", Toast.LENGTH_LONG).show();
        Log.e(TAG, error);
    }

    /**
     * Wraps the aux text twice: as a FileAttached stored on the result, and as a MopoutFile handed
     * to the converter.
     */
    private void parseResultFiles(String aux){
        Log.i("INFO", "Getting files..." );
        FileAttached aux_file = new FileAttached();
        aux_file.fileName = "input.aux";
        aux_file.fileType = "aux";
        aux_file.fileAsBytes = aux.getBytes();


        MopoutFile mopoutFile = new MopoutFile();
        mopoutFile.fileAsString = new String(aux_file.fileAsBytes);
        mopoutFile.filePath = null;
        mopoutFile.fileName = "input.aux";
        mopoutFile.inputFormat = "mopout";
        mopoutFile.sourceName = "BasicQChem";
        // The out text is empty, so everything parsed comes from auxFileAsString.
        mopoutFile.outFileAsString = new String("");
        mopoutFile.auxFileAsString = new String(aux_file.fileAsBytes);


        Log.i(TAG, "Cleaning up..." );


        Log.i(TAG, "Parsing and processing output..." );
        try {
            MolecularSSFileConverter mssFileConverter = new MolecularSSFileConverter();
            MolecularSS dataObject = (MolecularSS) mssFileConverter.convertFileToMolecularData(mopoutFile);

            // A null result or one without atoms is reported as a parse error and nothing is
            // opened.
            if (dataObject == null || dataObject.vAtom.isEmpty()) {
                if (dataObject == null) {
                    dataObject = new MolecularSS();
                }
                sendParingError("No structure information found, see the output file for error information.");
            } else {
                // The raw aux file travels with the result so the viewer can still reach it.
                dataObject.vProperty.add(aux_file);
                processOutputData(dataObject, mopoutFile.fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendParingError("Exception: " + e.getMessage());
        }
    }


    /**
     * Adds bonds, charge, spin and method to the parsed result, in that order, then starts the
     * SMILES lookup.
     */
    private void processOutputData(MolecularSS dataObject, String inputFileName) {
        HashMap hmBond = jobAndBondMap.get(hmPlaceHolder);
        if (hmBond != null) {
            // hmBond's index keys refer to the submitted atom order, which generateBonds applies
            // to the result atoms.
            dataObject = generateBonds(hmBond, dataObject); //Parse only once
            // Removing the entry means a later result handled by this instance gets no submitted
            // bonds unless perform runs again.
            jobAndBondMap.remove(hmPlaceHolder);
        }

        Charge chargeDataElement = new Charge();


        try {
            // Records the charge that was sent, not one read from the output.
            chargeDataElement.charge = this.charge;
        } catch (NumberFormatException e) {

            e.printStackTrace();
            chargeDataElement.charge = 0;
        }
        dataObject.vProperty.add(chargeDataElement);

        String spin_state =  this.spinstate;
        {
            // For example, "TRIPLET" becomes multiplicity 3; an unrecognized name becomes 1 via
            // getSpinStateAsInt.
            if (spin_state != null && !spin_state.equals("")) {
                SpinState spinState = new SpinState();
                spinState.spin_state = getSpinStateAsInt(this.spinstate);
                dataObject.vProperty.add(spinState);
            }


        }

        Method method = new Method();
        if (runType == RunType.SINGLE_POINT_ENERGY) {
            // For a single point run, any moleculeIn other than GAS_PHASE is labeled as aqueous
            // solution.
            if (moleculeIn.equals("GAS_PHASE")) {
                method.method = "Method: PM7 \nState: Gas phase";
            }
            else {
                method.method = "Method: PM7 \nState: Aqueous solution";
            }
        }
        else {
            method.method = "Method: PM7 - Optimization";
        }
        dataObject.vProperty.add(method);

        openResultMolecule(dataObject);

    }


    /**
     * "SINGLET","DOUBLET","TRIPLET","QUARTET","QUINTET","SEXTET","SEPTET","OCTET","NOTET"
     * @param spinState
     * @return spin multiplicity, 1 if unknown
     */

    public int getSpinStateAsInt(String spinState) {

        // Inverse of getSpinStateAsString: "QUARTET" gives 4, and 4 maps back to "QUARTET".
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

        // Any other name, including an empty string, counts as multiplicity 1.
        return 1;
    }

    /**
     * Fills in bonds for every timestep that has positions but no bonds, and leaves timesteps that
     * already have bonds untouched. It returns the same object it was given.
     */
    private MolecularSS generateBonds(HashMap hmBond, MolecularSS dataObject) {
        Vector<Atom> vAtom = dataObject.vAtom;
        final int numberAtom = vAtom.size();
        int numberTimesteps = dataObject.vTimestep.size();
        // Reallocated on each call and sized to the result's atom count, which is why the
        // submitted bond indices must stay below that count to be read.
        currVal = new int[numberAtom];
        bondTag = new int[numberAtom];
        singleBond = new boolean[numberAtom];

        for (int i = 0; i < numberAtom; i++) {
            currVal[i]=0;
            bondTag[i]=0;
            singleBond[i] = false;
        }
        if (hmBond != null) {
            // Every ordered pair (i, j) is probed, but setCoordinatesFromMSS stored each bond
            // under one orientation, so each submitted bond is counted once per end. For example,
            // a type 2 bond stored as "0 1" adds 2 to currVal[0] and 2 to currVal[1].
            for (int i = 0; i < numberAtom; i++) {
                for (int j = 0; j < numberAtom; j++) {
                    if (hmBond.get(i + " " + j) != null) {
                        int temp = (int)hmBond.get(i + " " + j);
                        currVal[i] += temp;
                        currVal[j] += temp;
                        if (((int)hmBond.get(i + " " + j)) == 1) {
                            singleBond[i] = true;
                            singleBond[j] = true;
                        }

                    }
                }
            }
        }

        for (int t = 0; t < numberTimesteps; t++) {
            Timestep ts = dataObject.vTimestep.get(t);
            if ((ts.vBond == null || ts.vBond.isEmpty()) && (ts.hmAtomPosition != null && !ts.hmAtomPosition.isEmpty())) {
                // When the output carries computed bond orders, they alone decide the bonds;
                // otherwise the distance and permission rules below are used.
                Object obj = ts.getProperty(BondOrder.class);
                StringBuffer sbExistBond = new StringBuffer();
                if (obj != null) {
                    BondOrder boData = (BondOrder) obj;
                    for (int i = 0; i < numberAtom; i++) {
                        for (int j = 0; j < numberAtom; j++) {
                            if (i == j)
                                continue;
                            // Commas around each pair stop "1 2" from matching inside ",11 2," or
                            // ",1 23,". Both orientations are recorded when a bond is added, so
                            // the reverse pair is skipped later.
                            if (!sbExistBond.toString().contains("," + i + " " + j + ",")) {
                                Atom atom1 = vAtom.get(i);
                                Atom atom2 = vAtom.get(j);
                                Point3D point1 = ts.hmAtomPosition.get(atom1);
                                Point3D point2 = ts.hmAtomPosition.get(atom2);

                                float d = distance(point1, point2);

                                float max_dis_rule_of_thumb = (float) BondProperties.getBondLength(atom1.atomicNumber, atom2.atomicNumber, 1);

                                // Bond type from the computed bond order
                                double bondOrder = -1.0;
                                int bondType = -1;
                                // Bond order entries are keyed by the BondOrder object's own atom
                                // indices joined with "_", and either order is accepted.
                                int key1 = boData.hmAtomIndex.get(atom1);
                                int key2 = boData.hmAtomIndex.get(atom2);

                                if (boData.hmBondOrder.containsKey(key1 + "_" + key2)) {
                                    bondOrder = boData.hmBondOrder.get(key1 + "_" + key2);
                                } else if (boData.hmBondOrder.containsKey(key2 + "_" + key1)) {
                                    bondOrder = boData.hmBondOrder.get(key2 + "_" + key1);
                                }

                                // Pairs with no stored order, or with an order outside every range
                                // of getBondTypeFromBondOrder, get no bond.
                                if (bondOrder != -1.0) {
                                    bondType = getBondTypeFromBondOrder(bondOrder);
                                }
                                if (bondType != -1) {
                                    Bond bond = new Bond();
                                    bond.atom1 = atom1;
                                    bond.atom2 = atom2;
                                    bond.bondType = bondType;
                                    ts.vBond.add(bond);
                                    sbExistBond.append(",").append(i).append(" ").append(j).append(",");
                                    sbExistBond.append(",").append(j).append(" ").append(i).append(",");
                                }
                            }
                        }
                    }
                } else {
                    // Distance branch: a pair bonds when it was bonded at submission or both atoms
                    // pass check, and its distance is within 1.3 times the reference bond length.
                    int bondType;
                    for (int i = 0; i < numberAtom; i++) {
                        for (int j = 0; j < numberAtom; j++) {
                            if (i != j && !sbExistBond.toString().contains("," + i + " " + j + ",")) {
                                Atom atom1 = vAtom.get(i);
                                Atom atom2 = vAtom.get(j);
                                Point3D point1 = ts.hmAtomPosition.get(atom1);
                                Point3D point2 = ts.hmAtomPosition.get(atom2);

                                float d = distance(point1, point2);
                                float max_dis_rule_of_thumb = (float) BondProperties.getBondLength(atom1.atomicNumber, atom2.atomicNumber, 1);

                                bondType = -1;
                                Object objBond = null;
                                // A submitted bond keeps its submitted type; a newly inferred bond
                                // is always type 1.
                                if (hmBond != null) {
                                    objBond = hmBond.get(i + " " + j);
                                    if (objBond == null) objBond = hmBond.get(j + " " + i);
                                }
                                if (objBond != null) {
                                    bondType = (int) objBond;
                                } else {
                                    bondType = 1;
                                }

                                // check reads bondTag, which grows as bonds are added, so pairs
                                // found earlier in the i, j loop use up an atom's allowance before
                                // later pairs are tested.
                                boolean isCanBond = checkPermission(atom1, atom2, i, j);

                                if ((objBond != null || isCanBond) && doCreateBond(max_dis_rule_of_thumb, d)) {
                                    // Only inferred bonds count toward bondTag; submitted bonds
                                    // were already counted in currVal.
                                    if(objBond == null) {
                                        bondTag[i] = bondTag[i] + 1;
                                        bondTag[j] = bondTag[j] + 1;
                                    }

                                    Bond bond = new Bond();
                                    bond.atom1 = atom1;
                                    bond.atom2 = atom2;
                                    bond.bondType = bondType;

                                    ts.vBond.add(bond);
                                    sbExistBond.append(",").append(i).append(" ").append(j).append(",");
                                    sbExistBond.append(",").append(j).append(" ").append(i).append(",");
                                }
                            }
                        }
                    }
                }
            }
        }
        return dataObject;
    }

    /**
     * Both atoms must pass; the non-short-circuit & evaluates both checks, neither of which
     * changes state.
     */
    private boolean checkPermission(Atom a1, Atom a2, int i, int j){
        boolean checkA1 = check(a1, i);
        boolean checkA2 = check(a2, j);
        return (checkA1 & checkA2);
    }

    /**
     * Per-atom rule for whether one more inferred bond is allowed, based on its submitted valence
     * currVal, its inferred count bondTag and the maximum valence from AtomPropertiesCustom.
     */
    private boolean check(Atom a1, int i){
        // Atomic number 16 is allowed whenever it had any submitted bond, or while its inferred
        // count is below its maximum valence. If neither holds, it falls through to the general
        // rules below.
        if(a1.atomicNumber == 16 && (currVal[i] > 0 || bondTag[i] < AtomPropertiesCustom.getMaxValence(a1.atomicNumber))){
            return true;
        }
        // Atomic number 9 is allowed through this rule only with no submitted bonds and spare
        // valence. With submitted bonds, it falls through to the general rule on bondTag.
        if(a1.atomicNumber == 9 && currVal[i] == 0 && bondTag[i] < AtomPropertiesCustom.getMaxValence(a1.atomicNumber)){
            return true;
        }
        // Atomic numbers 17, 35 and 53 never reach the general rules: they return here in both
        // branches.
        if(a1.atomicNumber == 17 || a1.atomicNumber == 35 || a1.atomicNumber == 53){
            // Such an atom that had submitted bonds, none of them single, is always allowed; one
            // with a single bond is then refused, because currVal is above 0.
            if(currVal[i] > 0 && !singleBond[i]){
                return true;
            }
            else{
                return (currVal[i] == 0 && bondTag[i] < AtomPropertiesCustom.getMaxValence(a1.atomicNumber));
            }
        }
        // General case: allowed while the inferred count stays below a non-zero maximum valence.
        // For example, with a maximum of 4, bondTag values 0 to 3 pass and 4 fails.
        if(AtomPropertiesCustom.getMaxValence(a1.atomicNumber) != 0 && bondTag[i] < AtomPropertiesCustom.getMaxValence(a1.atomicNumber))
            return true;
        // A maximum valence of 0 sets no limit, and the atom always passes.
        if(AtomPropertiesCustom.getMaxValence(a1.atomicNumber) == 0)
            return true;
        return false;
    }

    /**
     * Euclidean distance in float precision; e.g. (0,0,0) and (3,4,0) give 5.0.
     */
    public static float distance(Point3D point1, Point3D point2) {
        float dx = (float) point1.x - (float) point2.x;
        float dy = (float) point1.y - (float) point2.y;
        float dz = (float) point1.z - (float) point2.z;
        return (float) Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
    }

    /**
     * Kept in a field because the SMILES task's callback adds the SMILES to this object and saves
     * it.
     */
    private void openResultMolecule(MolecularSS molSS){
        resultMolSS = molSS;
        GetSmilesFromServer gsfs = new GetSmilesFromServer();
        gsfs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCoordinatesOfMolSS2GetSmile(resultMolSS));
    }

    /**
     * Convert coordinates of MolecularSS to xyz format file
     * @param mss
     * @return the xyz content
     */
    public String getCoordinatesOfMolSS2GetSmile(MolecularSS mss){
        // Builds XYZ text: atom count, a title line "input.xyz", then one "symbol x y z" line per
        // atom, tab separated, using the last timestep's positions.
        StringBuffer xyz = new StringBuffer();
        xyz.append(mss.vAtom.size());
        xyz.append("\n");
        xyz.append("input.xyz");
        xyz.append("\n");

        try {
            for (int badc = 0; badc < mss.vAtom.size(); badc++) {
                // An empty timestep list or an atom missing from the position map throws. The
                // catch then returns the text built so far, whose count line may then exceed the
                // atom lines written.
                float x =  mss.vTimestep.get(mss.vTimestep.size()-1).hmAtomPosition.get(mss.vAtom.get(badc)).x;
                float y =  mss.vTimestep.get(mss.vTimestep.size()-1).hmAtomPosition.get(mss.vAtom.get(badc)).y;
                float z =  mss.vTimestep.get(mss.vTimestep.size()-1).hmAtomPosition.get(mss.vAtom.get(badc)).z;

                xyz.append(AtomProperties.getAtomicSymbol(mss.vAtom.get(badc).atomicNumber)).append("\t").append(x).append("\t").append(y).append("\t").append(z).append("\n");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return xyz.toString();
    }

    /**
     * Open view mode to view molecular or reallocation of atom
     * @param smile
     */
    private void openMolDataViewerActivity(String smile){
        // Runs from the SMILES task's post-execute callback, so smile is empty when the lookup
        // failed; the viewer still opens.
        MolecularSS molSS = this.resultMolSS;
        SmileAttached smileAttached = new SmileAttached();
        smileAttached.smile = smile;
        molSS.vProperty.add(smileAttached);

        this.resultMolSS = molSS;
        // The dialog is closed before the file writes, so it also closes when a write fails.
        dismissLoadingPopup();

        FileManager fileManager = new FileManager(cnt);
        // Clears the sandbox before writing, so only the two molecules from this run are left
        // there.
        fileManager.cleanSandboxDir();
        try {
            // Both molecules are written: the calculated result and the structure that was
            // submitted; the returned strings are passed to the viewer.
            String currentMol = fileManager.writeObjectToSandbox(resultMolSS);
            String originMol = fileManager.writeObjectToSandbox(currentMData);

            // Update quota submission per day
            System.out.println ("Update quota submission per day ...");
            // Runs only after both writes succeed, so a failed write does not use up the day's
            // submission quota.
            IAPFileTools.updateQuotaSubmissionOnToday(cnt);

            Intent molDataViewer = new Intent(cnt, ChemEd.class);
            molDataViewer.putExtra("current_mol", currentMol);
            molDataViewer.putExtra("original_mol", originMol);
            molDataViewer.putExtra("mol_name", mol_name);
            cnt.startActivity(molDataViewer);
            // Closing the builder leaves the viewer in its place in the back stack.
            cnt.finish();
        } catch (Exception e) {
            // On a write or launch failure, the stack trace is printed, the dialog is already gone
            // and the builder stays open.
            e.printStackTrace();
        }
    }

    /**
     * Reuses one dialog per instance. It cannot be cancelled by touch or back, so the user waits
     * until sendParingError or openMolDataViewerActivity closes it.
     */
    private void showLoadingPopup(){
        if (pDialog == null)
            pDialog = new ProgressDialog(cnt);
        pDialog.setMessage("A few seconds to finish ...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Safe to call before the dialog exists; it then does nothing.
     */
    private void dismissLoadingPopup(){
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }


    /**
     * For example, a reference length of 1.5 gives a limit of 1.95: a distance of 1.9 bonds, and
     * 2.0 does not.
     */
    private boolean doCreateBond(float max_dis_rule_of_thumb, float distance) {
        return distance <= (max_dis_rule_of_thumb * 1.3);
    }

    /**
     * Maps a computed bond order to the bond type codes 5, 1, 4, 2, 6 and 3 for successive ranges.
     * The bounds are exclusive, so exactly 0.7 or 1.3 returns -1, while 1.5 returns 4 and 3.1
     * returns 3.
     */
    private int getBondTypeFromBondOrder(double bond_order) {
        if ((0.3 < bond_order) && (bond_order < 0.7) )
            return 5;
        else if ((0.7 < bond_order) && (bond_order < 1.3) )
            return 1;
        else if ((1.3 < bond_order) && (bond_order < 1.7) )
            return 4;
        else if ((1.7 < bond_order) && (bond_order < 2.3) )
            return 2;
        else if ((2.3 < bond_order) && (bond_order < 2.7) )
            return 6;
        else if ((2.7 < bond_order))
            return 3;

        // Orders of 0.3 or below, and those exactly on a boundary, yield no bond.
        return -1;
    }

    public String getSpinStateAsString(int spinState) {

        switch (spinState) {

            case 1:
                return "SINGLET";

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

        }
        // Values outside 1 to 9 default to "SINGLET".
        return "SINGLET";
    }

    /**
     * Get the smile string from server
     */
    private class GetSmilesFromServer extends AsyncTask<String, Integer, ResponseResultServer>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseResultServer doInBackground(String... strings) {
            // Runs off the UI thread; strings[0] is the XYZ text from
            // getCoordinatesOfMolSS2GetSmile.
            return uploadFile(strings[0]);
        }

        private ResponseResultServer uploadFile(String xyzFormat){
            ResponseResultServer responseResultServer = new ResponseResultServer();

            try {
                URL submissionUrl = new URL(SMI2SDF_SERVICE_URL);
                JSONObject postDataParams = new JSONObject();
                // The form body is the string JSONObject2String builds from these parameters.
                postDataParams.put("xyzFile", xyzFormat);
                postDataParams.put("email", "user@mail.example");

                HttpURLConnection conn = (HttpURLConnection) submissionUrl.openConnection();
                conn.setReadTimeout(TIME_OUT_SOCKET);
                conn.setConnectTimeout(TIME_OUT_CONNECTION);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(JSONObject2String.getPostDataString(postDataParams));

                // The body must be fully written and the stream closed before getResponseCode,
                // which sends the request and waits for the reply.
                writer.flush();
                writer.close();
                os.close();

                // Getting message response content from the server
                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    // Only the first line of the response is used
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                        // The break keeps only the first line, so the reply JSON must fit on one
                        // line.
                        break;
                    }

                    in.close();

                    responseResultServer.isSuccessful = true;
                    responseResultServer.content  = sb.toString();
                } else {
                    responseResultServer.isSuccessful = false;
                    // A non-200 status is turned into a failed result and is not thrown.
                    responseResultServer.content  = "Error occurred! Http Status Code: " + responseCode;
                }
                if(conn != null )
                    conn.disconnect();
            } catch(Exception e){
                // Any I/O or URL error also becomes a failed result, so onPostExecute always
                // receives a non-null object.
                responseResultServer.isSuccessful = false;
                responseResultServer.content  = new String("Exception: " + e.getMessage());
            }
            return responseResultServer;
        }

        @Override
        protected void onPostExecute(ResponseResultServer responseResultServer) {
            // Runs on the UI thread, which openMolDataViewerActivity needs for its toasts and for
            // starting the activity.
            pResultResponded(responseResultServer);
            super.onPostExecute(responseResultServer);
        }

        /**
         * Get message from Server and parsing it
         * @param responseResultServer
         */
        private void pResultResponded(ResponseResultServer responseResultServer){
            JSONObject jsonObject;
            String message, resContent, smile="";
            boolean isError;

            // Success communication
            if (responseResultServer.isSuccessful) {
                try {
                    jsonObject = new JSONObject(responseResultServer.content);
                    // When error is true, or the JSON cannot be read, smile stays "" and the
                    // viewer opens without a SMILES.
                    isError = (boolean) jsonObject.get("error");
                    message = (String) jsonObject.get("message");
                    resContent = (String) jsonObject.get("res_content");
                    if (!isError) {
                        smile = resContent;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "The SMILE was be parsed:" + smile );
            }
            openMolDataViewerActivity(smile);
        }
    }

    /**
     * The thread to processing submission data
     */
    private class SubmitToServer extends AsyncTask<Void, Integer, ResponseResultServer> {
        @Override
        protected void onPreExecute() {
            // Shows the dialog on the UI thread before doInBackground starts; every later path
            // ends in a call that closes it.
            showLoadingPopup();
            super.onPreExecute();
        }

        @Override
        protected ResponseResultServer doInBackground(Void... voids) {
            return uploadFile();
        }

        /**
         * Send input data to the server for processing
         * @return the server response
         */
        private ResponseResultServer uploadFile(){
            ResponseResultServer responseResultServer = new ResponseResultServer();
            try {
                URL submissionUrl = new URL(MOPAC_SERVICE_URL);
                JSONObject postDataParams = new JSONObject();



                // getAllInput runs here on the background thread and calls checkSinglet, so
                // spinstate and cmbWaveFunction can change after perform returns.
                // processOutputData later reads the adjusted spinstate.
                postDataParams.put("mop", getAllInput());
                postDataParams.put("email", "user@mail.example");
                // The run type is sent as its integer text, e.g. "1" if RunType.OPT were 1,
                // alongside the input text.
                postDataParams.put("runType", Integer.toString(runType));

                HttpURLConnection conn = (HttpURLConnection) submissionUrl.openConnection();
                conn.setReadTimeout(TIME_OUT_SOCKET);
                conn.setConnectTimeout(TIME_OUT_CONNECTION);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(JSONObject2String.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // Getting message response content from the server
                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";
                    // Only the first line of the response is used
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                        // As in the SMILES request, only the first line of the reply is kept and
                        // parsed as JSON.
                        break;
                    }
                    in.close();

                    responseResultServer.isSuccessful = true;
                    responseResultServer.content  = sb.toString();
                } else {
                    responseResultServer.isSuccessful = false;
                    responseResultServer.content  = "Error occurred! Http Status Code: " + responseCode;
                }


                if(conn != null )
                    conn.disconnect();
            } catch(Exception e){
                responseResultServer.isSuccessful = false;
                responseResultServer.content  = new String("Exception: " + e.getMessage());
            }
            return responseResultServer;
        }

        @Override
        protected void onPostExecute(ResponseResultServer responseResultServer) {
            // Hands the reply to processingResultResponded on the UI thread. On success this chain
            // starts GetSmilesFromServer, and that task's callback opens the viewer.
            processingResultResponded(responseResultServer);
            super.onPostExecute(responseResultServer);
        }
    }


}
