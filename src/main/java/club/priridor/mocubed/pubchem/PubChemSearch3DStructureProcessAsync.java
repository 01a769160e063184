/*
 * Downloads a compound's 3D structure and title from PubChem's REST service for a given CID and
 * loads it into the MolBuilder workbench in place of what was there. perform stores the CID and,
 * if a network is reported, runs Get3DStructureFromServer on the thread pool. That task shows a
 * blocking progress dialog, fetches the SDF record, then fetches the description XML to fill
 * title, all on the background thread. onPostExecute hands the SDF text to importToWorkbench on
 * the UI thread, which parses it, clears the existing molecules and adds the converted one. The
 * URL builders read cid, so perform must set it before the task starts.
 */
package club.priridor.mocubed.pubchem;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.widget.Toast;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.operation.converter.MolecularSS2Internal;
import club.priridor.mocubed.tools.SdfParser;

import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularssfileconverter.client.parsers.data.InputFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class PubChemSearch3DStructureProcessAsync {
    /**
     * The base comes from the system property mocubed.pubchem when it is set, otherwise from the
     * public PubChem host. The CID is appended directly after the trailing slash.
     */
    private String BEGIN_PATH_URL = System.getProperty("mocubed.pubchem", "https://pubchem.ncbi.nlm.nih.gov") + "/rest/pug/compound/cid/";
    /**
     * Suffix asking for the 3D conformer record as SDF text.
     */
    private static String END_PATH_URL = "/record/SDF/?record_type=3d&response_type=display";
    MolBuilder molBuilder;
    String cid;
    ProgressDialog pDialog;
    /**
     * Stays null unless the description lookup finds a Title element, in which case setMolName
     * receives null.
     */
    String title = null;

    public PubChemSearch3DStructureProcessAsync(MolBuilder molBuilder) {
        this.molBuilder = molBuilder;
    }

    private String get3DWebServicesURL() {
        return BEGIN_PATH_URL + cid + END_PATH_URL;
    }

    private String getMolecularTitleWebServicesURL() {
        return BEGIN_PATH_URL + cid + "/description/XML";
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) molBuilder.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available. No active network gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    public void perform(String cid) {
        this.cid = cid;
        if (isNetworkAvailable()) {
            new Get3DStructureFromServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(molBuilder.getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    public void showLoadingPopup() {
        pDialog = new ProgressDialog(molBuilder);
        pDialog.setMessage("Searching ...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    public void dismissLoadingPopup() {
        pDialog.dismiss();
    }

    private void importToWorkbench(String stringSDF) {
        // An empty body means the download produced nothing: either the CID has no 3D record or
        // the request failed before any line was read.
        if (stringSDF.trim().isEmpty()) {
            final Toast toast = Toast.makeText(molBuilder.getApplicationContext(), "Structure not found with CID " + cid, Toast.LENGTH_SHORT);
            toast.show();

            // keep the message visible for several seconds
            new CountDownTimer(7000, 1000) {
                // onTick fires about once per second, so the short toast is shown again roughly
                // seven times, plus once at finish.
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }

                public void onFinish() {
                    toast.show();
                }
            }.start();
        } else {
            try {
                InputFile inputFile = new InputFile();
                inputFile.fileAsString = stringSDF;
                inputFile.fileName = "temp.sdf";
                inputFile.inputFormat = "sdf";
                inputFile.sourceName = "MolLib";

                SdfParser sdfParser = new SdfParser();
                // The InputFile fields serve only to pass the text, file name and source name into
                // SdfParser.
                MolecularSS molecular = (MolecularSS) sdfParser.parseFile(inputFile.fileAsString,
                        inputFile.fileName, inputFile.sourceName);

                // Existing molecules are deleted only after parsing succeeded, so a parse failure
                // leaves the current workbench as it was.
                molBuilder.determinePanel.molecularAction.deleteAllMolecule();
                MolecularSS2Internal converter = new MolecularSS2Internal(molBuilder);
                MoleculeMD moleculeMD = converter.perform(molecular, 0);
                molBuilder.getCurrentUniverse().vMolecule.addElement(moleculeMD);

                molBuilder.setMolName(title);

                // Picks are cleared because the molecules they referred to are gone. The display
                // is then fitted to the new structure before it is redrawn.
                molBuilder.pickedList.removeAllPicked();
                molBuilder.display.fitToScreen();
                molBuilder.display.invalidate();
                molBuilder.determinePanel.perform();
                molBuilder.determinePanel.closeLeftPanel();
            } catch (Exception ex) {
                final Toast toast = Toast.makeText(molBuilder.getApplicationContext(), "Structure not found with CID " + cid, Toast.LENGTH_SHORT);
                toast.show();

                new CountDownTimer(7000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        toast.show();
                    }

                    public void onFinish() {
                        toast.show();
                    }
                }.start();
                ex.printStackTrace();
            }
        }
    }

    private class Get3DStructureFromServer extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            showLoadingPopup();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(get3DWebServicesURL());
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line + "\n");
                }
                reader.close();
                // The title is fetched only after the SDF download succeeded. A failure in either
                // request is printed, and whatever SDF text was read so far is returned.
                getMolecularName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result.toString();
        }


        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, where the workbench views can be updated. The progress dialog
            // is dismissed only after the import finishes.
            importToWorkbench(result);
            dismissLoadingPopup();
            super.onPostExecute(result);
        }
    }

    private void getMolecularName() {
        StringBuilder result = new StringBuilder();

        try {
            URL url = new URL(getMolecularTitleWebServicesURL());
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line + "\n");
            }
            reader.close();
            // If the XML has no Title element, item(0) returns null and getTextContent throws. The
            // exception is printed and title keeps its previous value.
            title = getAuthToken(result.toString()).getTextContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Node getAuthToken(String xml) throws Exception {
        Document doc = getXMLFromString(xml);

        // Returns the first Title element in document order, or null when there is none.
        return doc.getElementsByTagName("Title").item(0);
    }

    public static Document getXMLFromString(String xml) throws Exception {

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

        documentBuilderFactory.setNamespaceAware(true);
        // Entity references are kept as nodes instead of being replaced by their text.
        documentBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        InputSource inputSource = new InputSource(new StringReader(xml));

        return documentBuilder.parse(inputSource);
    }
}
