/*
 * Shows spectra for one SMILES string in a WebView page fetched from a spectrum service. onCreate
 * reads the "smiles" extra, binds the buttons and loads the page. After each page load finishes,
 * UpdateGUI waits 20 seconds off the UI thread, then reveals the controls and creates the NMR
 * guide. The buttons drive the page by calling its JavaScript functions and mark the chosen
 * spectrum with a highlight colour. Leaving by back press takes two presses within two seconds.
 */
package club.priridor.mocubed.spectrum;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import club.priridor.mocubed.R;
import club.priridor.mocubed.molecule_data_viewer.guide.GuideHowToViewAnalyzeDataNMR;
import club.priridor.mocubed.server_url_config.ServerUrlConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class SpectrumActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Static and set from ServerUrlConfig in each onCreate before loadContent builds the page
     * address from it.
     */
    private static String URL_GET_SPECTRUM;
    private Button btn1HNMR, btn13CNMR, btnMSNMR, btnResetZoom;

    private WebView wv_spectrum;
    /**
     * Stays empty when the activity starts without extras, which makes loadContent show an error
     * text instead of a spectrum page.
     */
    String smiles = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        URL_GET_SPECTRUM = new ServerUrlConfig().getSpectrumServiceUrl();
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            // Trimming keeps surrounding whitespace out of the encoded request.
            this.smiles = extras.getString("smiles");
            this.smiles = this.smiles.trim();
        }
        // The layout must be set before initGUI looks up views, and initGUI must run before
        // loadContent, whose callbacks use the buttons.
        setContentView(R.layout.activity_spectrum);
        initGUI();
        loadContent();
    }

    public void initGUI(){
        wv_spectrum = (WebView) findViewById(R.id.wv_spectrum);

        btn1HNMR = (Button) findViewById(R.id.nmr1H);
        btn13CNMR = (Button) findViewById(R.id.nmr13C);
        btnMSNMR = (Button) findViewById(R.id.nmrMS);
        btnResetZoom = (Button) findViewById(R.id.resetZoom);

        btn1HNMR.setOnClickListener(this);
        btn13CNMR.setOnClickListener(this);
        btnMSNMR.setOnClickListener(this);
        btnResetZoom.setOnClickListener(this);
    }

    public void loadContent(){
        if (!smiles.equals("")){
            wv_spectrum.getSettings().setJavaScriptEnabled(true);
            wv_spectrum.getSettings().setDomStorageEnabled(true);

            String sss;
            try {
                // The SMILES is URL-encoded and appended directly to the service URL, so C=O
                // becomes C%3DO; if the encoding is reported unsupported, the raw string is
                // appended instead.
                sss = URL_GET_SPECTRUM + URLEncoder.encode(smiles, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sss = URL_GET_SPECTRUM + smiles;
            }
            wv_spectrum.loadUrl(sss);

            wv_spectrum.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView myWebView, String url, String message, JsResult result) {
                    return super.onJsAlert(myWebView, url, message, result);
                }
            });

            wv_spectrum.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    UpdateGUI updateGUI = new UpdateGUI();
                    updateGUI.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false keeps navigation inside this WebView instead of handing
                    // links to another app.
                    return false;
                }
            });

        }
        else {
            // No WebViewClient is installed on this path, so UpdateGUI never runs and visibleGUI
            // is not called.
            wv_spectrum.loadData("Error! Please try again.", "text/html","utf-8");
        }

    }

    private class UpdateGUI extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // This is a fixed 20-second wait before the controls appear; an interrupt ends the
                // wait early, and the controls are still revealed.
                TimeUnit.SECONDS.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            visibleGUI();
            super.onPostExecute(result);
        }
    }

    /**
     * 1H starts highlighted. The guide is built with this activity and not stored, so only what
     * its constructor does takes effect.
     */
    private void visibleGUI(){
        btn1HNMR.setVisibility(View.VISIBLE);
        btn1HNMR.setBackgroundColor(Color.parseColor("#FFFFC940"));
        btn13CNMR.setVisibility(View.VISIBLE);
        btnMSNMR.setVisibility(View.VISIBLE);
        btnResetZoom.setVisibility(View.VISIBLE);
        findViewById(R.id.spectrum_scoll).setVisibility(View.VISIBLE);
        GuideHowToViewAnalyzeDataNMR viewAnalyzeDataNMR = new GuideHowToViewAnalyzeDataNMR(this);
    }

    /**
     * Only the three spectrum buttons are reset; the reset-zoom button keeps its colour.
     */
    public void resetButtonBackground(){
        btn1HNMR.setBackgroundColor(Color.parseColor("#5640c6ff"));
        btn13CNMR.setBackgroundColor(Color.parseColor("#5640c6ff"));
        btnMSNMR.setBackgroundColor(Color.parseColor("#5640c6ff"));
    }

    @Override
    public void onClick(View v) {
        // Each spectrum button clears the highlights, highlights itself and runs view1H, view13C
        // or viewMS, which the loaded page must define. Reset zoom runs resetZoom() and leaves the
        // highlight unchanged.
        switch (v.getId()){
            case R.id.nmr1H:
                resetButtonBackground();
                btn1HNMR.setBackgroundColor(Color.parseColor("#FFFFC940"));
                wv_spectrum.loadUrl("javascript:view1H()");
                break;
            case R.id.nmr13C:
                resetButtonBackground();
                btn13CNMR.setBackgroundColor(Color.parseColor("#FFFFC940"));
                wv_spectrum.loadUrl("javascript:view13C()");
                break;
            case R.id.nmrMS:
                resetButtonBackground();
                btnMSNMR.setBackgroundColor(Color.parseColor("#FFFFC940"));
                wv_spectrum.loadUrl("javascript:viewMS()");
                break;
            case R.id.resetZoom:
                wv_spectrum.loadUrl("javascript:resetZoom()");
                break;
        }
    }

    private boolean doubleBackToExitPressedOnce;
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        }
        if (!doubleBackToExitPressedOnce){
            Toast.makeText(getApplicationContext(), "Touch again to leave", Toast.LENGTH_SHORT).show();
        }
        doubleBackToExitPressedOnce = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
