/*
 * Sends a molecule's XYZ text to a conversion service that returns a SMILES string, then opens
 * PubChemSearchingActivity with that string under the "smiles" extra. perform checks connectivity
 * and runs GetSmilesFromServer on the thread pool. The task shows a non-cancelable progress
 * dialog, posts the request in uploadFile on the background thread and returns a
 * ResponseResultServer. processingResultResponed reads that result on the UI thread and dismisses
 * the dialog on every path.
 */
package club.priridor.mocubed.pubchem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import club.priridor.mocubed.molbuilder.submission.ResponseResultServer;
import club.priridor.mocubed.server_url_config.ServerUrlConfig;
import club.priridor.mocubed.tools.JSONObject2String;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SearchPubChemAction {
    Context context;
    /**
     * Public static and reassigned from ServerUrlConfig each time an instance is constructed.
     */
    public static String PUBCHEM_SEARCH_3D2SMI_SERVICE_URL;
    ProgressDialog pDialog;
    /**
     * Timeouts in milliseconds, applied to connecting and to each read.
     */
    private final int TIME_OUT_CONNECTION = 300000;
    private final int TIME_OUT_SOCKET = 300000;

    public SearchPubChemAction(Context context) {
        this.context = context;
        PUBCHEM_SEARCH_3D2SMI_SERVICE_URL = new ServerUrlConfig().getPubChemSearch3D2SmiServiceUrl();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void perform(String filXYZ) {
        if (isNetworkAvailable()) {
            new GetSmilesFromServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filXYZ);
        } else {
            Toast.makeText(context.getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoadingPopup() {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Searching ...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void dismissLoadingPopup() {
        pDialog.dismiss();
    }

    private class GetSmilesFromServer extends AsyncTask<String, Integer, ResponseResultServer> {
        @Override
        protected void onPreExecute() {
            showLoadingPopup();
            super.onPreExecute();
        }

        @Override
        protected ResponseResultServer doInBackground(String... params) {
            String xyzFile = params[0];
            ResponseResultServer responseServerResult = uploadFile(xyzFile);

            return responseServerResult;
        }


        private ResponseResultServer uploadFile(String xyzFile) {
            ResponseResultServer responseResultServer = new ResponseResultServer();
            HttpURLConnection conn = null;

            try {
                URL url = new URL(PUBCHEM_SEARCH_3D2SMI_SERVICE_URL);
                JSONObject reqContent = new JSONObject();
                // The request carries the XYZ text under xyzFile and a fixed contact address under
                // email. It is serialized by JSONObject2String.getPostDataString.
                reqContent.put("xyzFile", xyzFile);
                reqContent.put("email", "user@mail.example");

                conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(TIME_OUT_SOCKET); // milliseconds => 5 minutes
                conn.setConnectTimeout(TIME_OUT_CONNECTION); // milliseconds => 5 minutes

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The body must be written and the stream closed before getResponseCode, which
                // sends the request and waits for the status.
                writer.write(JSONObject2String.getPostDataString(reqContent));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                // Any status other than 200 is reported as a failure that carries the code; a 500,
                // for example, gives content "Error occurred! Http Status Code: 500".
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer response = new StringBuffer("");
                    // only the first line of the response is used
                    if ((line = br.readLine()) != null) {
                        response.append(line);
                    }
                    br.close();

                    // The line read is expected to be a JSON object, but it is not parsed until
                    // processingResultResponed.
                    responseResultServer.isSuccessful = true;
                    responseResultServer.content = response.toString();
                } else {
                    responseResultServer.isSuccessful = false;
                    responseResultServer.content = "Error occurred! Http Status Code: " + responseCode;
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                // Errors in building, sending or reading the request end here, with the exception
                // message as the content.
                responseResultServer.isSuccessful = false;
                responseResultServer.content = new String("Exception: " + e.getMessage());
            }
            return responseResultServer;
        }


        @Override
        protected void onPostExecute(ResponseResultServer responseServerResult) {
            processingResultResponed(responseServerResult);
            super.onPostExecute(responseServerResult);
        }
    }

    private void processingResultResponed(ResponseResultServer responseResultServer) {
        if (responseResultServer.isSuccessful) {
            try {
                // The body must be a JSON object with a String message, a boolean error and a
                // String res_content. A missing key or a different type throws, and the error is
                // only printed, with no toast.
                JSONObject responseServer = new JSONObject(responseResultServer.content);

                String message = (String) responseServer.get("message");
                boolean error = (boolean) responseServer.get("error");

                String resContent = ((String) responseServer.get("res_content"));
                // When error is false, res_content is taken as the SMILES string for the search
                // activity.
                if (!error) {
                    startPubChemSearchActivity(resContent);
                } else {
                    Toast.makeText(context.getApplicationContext(), "This service is not available. Please connect Internet and try again", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(context.getApplicationContext(), "This service is not available. Please connect Internet and try again", Toast.LENGTH_SHORT).show();
        }
        // Placed after both branches, so the dialog closes whether the request succeeded, failed
        // or returned malformed JSON.
        dismissLoadingPopup();
    }

    private void startPubChemSearchActivity(String smile) {
        Log.i("TAG", "Search PubChem Smile: " + smile);
        // The activity reads this extra in onCreate and searches only when it is non-blank.
        Intent intent = new Intent(context, PubChemSearchingActivity.class);
        intent.putExtra("smiles", smile);
        context.startActivity(intent);
    }


}
