/*
 * Looks up a SMILES string, passed in the launching intent under "smiles", on a configured search
 * service and shows the matching compound page in a WebView. onCreate reads the extra and calls
 * perform, which checks connectivity, shows a progress dialog, appends the URL-encoded string to
 * the service base URL and runs GetPubChemInfo on the thread pool. The reply text returns on the
 * UI thread to execPubChemRst, which reads a "cid" field from the JSON and loads that compound
 * page, or shows a plain message when the reply is empty or "notData". The shared progress dialog
 * closes two seconds after a page finishes loading, or through a one-minute timer if the request
 * is still running.
 */
package club.priridor.mocubed.pubchem;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import club.priridor.mocubed.R;
import club.priridor.mocubed.server_url_config.ServerUrlConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PubChemSearchingActivity extends AppCompatActivity {
    /**
     * Static, and set again on each onCreate from ServerUrlConfig; the encoded SMILES is appended
     * right after it with no separator.
     */
    private static String PUBCHEM_SEARCH_URL;
    String smilesStr = "";
    ProgressDialog pDialog;
    GetPubChemInfo getPubChem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PUBCHEM_SEARCH_URL = new ServerUrlConfig().getPubChemSearchingServiceUrl();

        setContentView(R.layout.pubchem_activity);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            smilesStr = extra.getString("smiles");
            // A whitespace-only string counts as missing, so no request is made.
            if (smilesStr.trim().length() == 0) {
                Toast.makeText(this, "No Smiles String", Toast.LENGTH_SHORT).show();
            } else {
                perform();
            }
        } else {
            Toast.makeText(this, "No Smiles String", Toast.LENGTH_SHORT).show();
        }

    }

    public void showLoadingPopup() {
        // Each call makes a new dialog, and pDialog keeps only the latest one, which is the one
        // dimissLoadingPopup closes.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Fetching data ...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    public void dimissLoadingPopup() {
        // pDialog is null until showLoadingPopup has run, for example when perform finds no
        // connection.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    public void perform() {
        if (isOnline()) {
            showLoadingPopup();
            String smilesEncode;
            getPubChem = new GetPubChemInfo();

            String url = "";

            try {
                // Characters that have a meaning in URLs become percent escapes, so "C=O" becomes
                // "C%3DO" and "#" or "+" in a SMILES is not cut off or read as a space.
                smilesEncode = URLEncoder.encode(this.smilesStr, "utf-8");
                url = PUBCHEM_SEARCH_URL + smilesEncode;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If encoding fails, the raw string is appended instead.
                url = PUBCHEM_SEARCH_URL + this.smilesStr;
            }

            // THREAD_POOL_EXECUTOR runs this task alongside other AsyncTasks instead of queueing
            // it behind them on the default serial executor.
            getPubChem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

            // give up on the request after one minute
            new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                // After 60000 ms the timer acts only if the task is still RUNNING; cancel(true)
                // interrupts the worker, and a cancelled task skips onPostExecute, so the dialog
                // is closed here instead.
                public void onFinish() {
                    if (getPubChem.getStatus() == AsyncTask.Status.RUNNING) {
                        getPubChem.cancel(true);
                        dimissLoadingPopup();
                        Toast.makeText(PubChemSearchingActivity.this, "Data Not exist or Network Error.", Toast.LENGTH_SHORT).show();
                    }
                }
            }.start();
        } else {
            dimissLoadingPopup();
            Toast.makeText(this, "This service is not available. Please connect Internet and try again", Toast.LENGTH_SHORT).show();
        }
    }

    private void execPubChemRst(String jsonStr) {
        String urlStr = "";
        try {
            final WebView myWebView = (WebView) findViewById(R.id.webview);
            myWebView.getSettings().setJavaScriptEnabled(true);

            // A null reply comes from a failed request in doInBackground, and "notData" is the
            // service's reply when nothing matches.
            if (jsonStr != null && !jsonStr.isEmpty() && !jsonStr.trim().equals("notData")) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // The system property "mocubed.pubchem" can replace the PubChem host; getString
                // throws JSONException when "cid" is absent.
                urlStr = System.getProperty("mocubed.pubchem", "https://pubchem.ncbi.nlm.nih.gov") + "/compound/" + jsonObject.getString("cid");
                myWebView.loadUrl(urlStr);
            } else {
                myWebView.loadData("Data for this molecule does not exist on Pubchem.", "text/html", "utf-8");
            }

            // The dialog closes two seconds after a page finishes rather than when the request
            // returns, so it stays up while the page loads.
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    view.postDelayed(new Runnable() {
                        public void run() {
                            dimissLoadingPopup();
                        }
                    }, TimeUnit.SECONDS.toMillis(2));
                }
            });


        } catch (JSONException e) {
            // Only the raw reply is logged; the view then shows nothing new.
            Log.e("TAG", "" + jsonStr);
            e.printStackTrace();
        }
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and a network that is still
        // connecting counts as online.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    private class GetPubChemInfo extends AsyncTask<String, Void, String> {
        /**
         * Starts empty for each task instance, because an AsyncTask can be executed only once.
         */
        private String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            String url = urls[0];

            try {
                URL urlob = new URL(url);
                URLConnection connection = urlob.openConnection();

                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    // readLine drops line breaks, so the lines are joined without separators; a
                    // JSON reply still parses the same.
                    this.response += inputLine;
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure while opening or reading the URL lands here, and execPubChemRst treats
            // the null result as no data.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, which is why it can touch the WebView directly.
            execPubChemRst(result);
        }


    }
}
