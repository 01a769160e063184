/*
 * Sends a bug report to the report service on a background thread. perform joins the SDK level,
 * the screen size in pixels and the device model with the caller's text, stores the result and the
 * title on the instance, then starts a task on the thread pool executor. The task copies both
 * values before it runs, sends them as one form field named by the title, and drops every
 * exception, so the caller never learns whether the report arrived.
 */
package club.priridor.mocubed.reporting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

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

public class ReportBugs {

    /**
     * Static, so each new instance overwrites the URL that all instances share.
     */
    private static String URL_PROF = null;
    Context context;
    String bug;
    String title;
    ReportBugsAsynTask reportBugsAsynTask = null;
    /**
     * 20 000 ms, used as both the connect timeout and the read timeout.
     */
    final static int CONNECTION_TIMEOUT = 1000 * 20;

    public ReportBugs(Context context) {
        this.context = context;
        ServerUrlConfig serverCred = new ServerUrlConfig();
        URL_PROF = serverCred.getReportBugServiceUrl();
    }

    public void perform(String title, String data_input) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // With SDK 30, a 1080x2340 screen and model string M, this gives "30\nWxH=1080x2340px\nM".
        String data = Build.VERSION.SDK_INT + "\nWxH=" + displayMetrics.widthPixels + "x"
                + displayMetrics.heightPixels + "px\n" + Build.MODEL;
        // The body is a newline, the device data, another newline, then the caller's text.
        this.bug = "\n" + data + "\n" + data_input;
        this.title = title;
        sendBug();
    }

    private String getBug() {
        return this.bug;
    }

    private String getTitle() {
        return this.title;
    }

    private void sendBug() {
        reportBugsAsynTask = new ReportBugsAsynTask();
        // The thread pool executor lets reports run in parallel instead of queuing on the default
        // serial executor.
        reportBugsAsynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    private class ReportBugsAsynTask extends AsyncTask<Void, Void, Void> {

        String dataSend = null;
        String title = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the calling thread inside executeOnExecutor, so the task keeps
            // this call's values even if perform later overwrites the fields.
            this.dataSend = getBug();
            this.title = getTitle();
        }

        @Override
        protected Void doInBackground(Void... params) {
            URL url;
            try {
                url = new URL(URL_PROF);
                JSONObject jObject = new JSONObject();
                // The title is the JSON key and the body is its value, so the request carries the
                // single pair title=body.
                jObject.put(title, this.dataSend);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setReadTimeout(CONNECTION_TIMEOUT);
                urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // Sends URL-encoded form data, not JSON text.
                writer.write(JSONObject2String.getPostDataString(jObject));
                writer.flush();
                writer.close();
                os.close();
                // Waits for the server's status, so the request has completed before the
                // connection is closed.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader read = new BufferedReader(
                            new InputStreamReader(
                                    urlConnection.getInputStream()));
                    read.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // can safely ignore if there's an error
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

}
