/*
 * Converts an XYZ text into a SMILES string through a remote service and opens SpectrumActivity
 * with the result. perform checks connectivity and then starts GetSmilesFromServer. That task
 * shows a blocking progress dialog, posts the XYZ data in the background and wraps the outcome in
 * a ResponseResultServer. Back on the UI thread, processingResultResponed parses the JSON reply,
 * then either starts the activity or shows a toast, and finally dismisses the dialog. The dialog
 * field is shared state: showLoadingPopup must run before dismissLoadingPopup.
 */
package club.priridor.mocubed.spectrum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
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

public class Spectrum {
    // urls
    public static String SPECTRUM_3D2SMI_SERVICE_URL;
    Context context;
    /**
     * Created in showLoadingPopup and dismissed at the end of result processing;
     * dismissLoadingPopup relies on it having been created first.
     */
    ProgressDialog pDialog;
    /**
     * Both timeouts are 300000 ms, which is five minutes for connecting and five minutes for each
     * read.
     */
    final int TIME_OUT_CONNECTION = 300000;
    final int TIME_OUT_SOCKET = 300000;

    public Spectrum(Context context) {
        this.context = context;
        SPECTRUM_3D2SMI_SERVICE_URL = new ServerUrlConfig().getSpectrum3D2SmiServiceUrl();
    }

    /**
     * A null active network counts as unavailable; a network that is still connecting counts as
     * available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * When offline, only a toast appears and no task or dialog is started.
     */
    public void perform(String xyzFile){
        if (isNetworkAvailable()){
            GetSmilesFromServer getSmilesFromServer = new GetSmilesFromServer();
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queueing behind them on the default serial executor.
            getSmilesFromServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,xyzFile);
        }else {
            Toast.makeText(this.context.getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private class GetSmilesFromServer extends AsyncTask<String, Integer, ResponseResultServer>{
        @Override
        protected void onPreExecute() {
            showLoadingPopup();
            super.onPreExecute();
        }

        @Override
        protected ResponseResultServer doInBackground(String... params) {
            return uploadFile(params[0]);
        }

        /**
         * Exceptions do not escape and every outcome becomes a ResponseResultServer. HTTP 200
         * gives success with the first response line as content. Any other code gives failure, for
         * example "Error occurred! Http Status Code: 500". An exception gives failure with
         * "Exception: " plus its message.
         */
        private ResponseResultServer uploadFile(String xyzFile){
            ResponseResultServer responseResultServer = new ResponseResultServer();
            try{
                URL url = new URL(SPECTRUM_3D2SMI_SERVICE_URL);
                JSONObject postDataParamsJSON = new JSONObject();
                postDataParamsJSON.put("xyzFile", xyzFile);
                postDataParamsJSON.put("email", "user@mail.example");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(TIME_OUT_SOCKET /* milliseconds */);
                conn.setConnectTimeout(TIME_OUT_CONNECTION /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The parameters are converted by JSONObject2String.getPostDataString and written
                // as UTF-8. The writer is flushed and closed so the whole body is sent before the
                // response code is read.
                writer.write(JSONObject2String.getPostDataString(postDataParamsJSON));

                writer.flush();
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    // the response is expected on a single line
                    String line = in.readLine();

                    // An empty body still counts as success with empty content, and that content
                    // then fails JSON parsing in processingResultResponed.
                    if (line != null) {
                        sb.append(line);
                    }
                    in.close();
                    responseResultServer.isSuccessful = true;
                    responseResultServer.content = sb.toString();
                }else {
                    responseResultServer.isSuccessful = false;
                    responseResultServer.content = "Error occurred! " + "Http Status Code: " + responseCode;
                }
                if (conn != null){
                    conn.disconnect();
                }
            }catch(Exception e){
                responseResultServer.isSuccessful = false;
                responseResultServer.content = new String("Exception: " + e.getMessage());
            }
            return responseResultServer;
        }
        @Override
        protected void onPostExecute(ResponseResultServer responseResultServer) {
            // Runs on the UI thread, which is why result handling here may show toasts, start an
            // activity and touch the dialog.
            processingResultResponed(responseResultServer);
            super.onPostExecute(responseResultServer);
        }
    }

    public void showLoadingPopup(){
        pDialog = new ProgressDialog(this.context);
        pDialog.setMessage("Searching ...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    public void dismissLoadingPopup(){
        pDialog.dismiss();
    }

    /**
     * Expects the keys "message", "error" and "res_content". A missing key or a wrongly typed
     * value, such as "error" sent as the string "false", throws and is printed, and then neither a
     * toast nor an activity follows.
     */
    private void processingResultResponed(ResponseResultServer responseResultServer) {
        if (responseResultServer.isSuccessful){
            try {
                JSONObject jsonObject = new JSONObject(responseResultServer.content);
                String message = (String) jsonObject.get("message");
                boolean error = (boolean) jsonObject.get("error");
                String res_smiles = (String) jsonObject.get("res_content");
                if (!error){
                    //search succesfully
                    startPubChemSearchActivity(res_smiles);
                }else {
                    //cannot get result from server
                    Toast.makeText(this.context.getApplicationContext(),
                            "This service is not available. Please connect Internet and try again",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            //cannot get result from server
            Toast.makeText(this.context.getApplicationContext(),
                    "This service is not available. Please connect Internet and try again",
                    Toast.LENGTH_SHORT)
                    .show();
        }
        // Placed after both branches so the progress dialog closes on every outcome, including a
        // parse exception.
        dismissLoadingPopup();
    }
    /**
     * The SMILES travels under the "smiles" extra, which is the key SpectrumActivity.onCreate
     * reads.
     */
    public void startPubChemSearchActivity(String smi){
        Intent intent = new Intent(this.context, SpectrumActivity.class);
        intent.putExtra("smiles", smi);
        this.context.startActivity(intent);
    }
}
