/*
 * Shows a web page in a WebView with JavaScript enabled. The page URL comes from an object read
 * through FileManager's sandbox, found under the "url" extra of the launching intent. When the
 * activity starts with no extras, it shows a toast and loads nothing. A null or empty URL makes
 * showPubchem display a short fixed message instead.
 */
package club.priridor.moltap.pubchem;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import club.priridor.mocubed.R;
import club.priridor.mocubed.tools.FileManager;

public class SearchPubchem extends Activity{

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.moltap_pubchem_activity);
        
		WebView wv_pubchem = (WebView)findViewById(R.id.moltap_pubchem_webview);
        wv_pubchem.getSettings().setJavaScriptEnabled(true);

        // Extras are the only input. The "url" extra goes to readAsObjectFromSandbox, and the
        // returned object is cast to String and used as the address.
        Bundle params = getIntent().getExtras();

        if(params!=null)
        {
            // get FileManager instance
            FileManager temp = new FileManager(getApplicationContext());

            try{
                /***************************************** generate pubchem search page *********************************************************/
                // load url
                if(params.getString("url")!=null)
                    showPubchem(wv_pubchem, (String)(temp.readAsObjectFromSandbox(params.getString("url"))));
            }
            catch(Exception ex)
            {
                // A failed read or cast is only printed, which leaves the WebView empty.
                ex.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(this, "No Data", Toast.LENGTH_LONG).show();
            return;
        }
	}

    public void showPubchem(WebView wv_pubchem, String url){
        // Null and empty are handled the same way: both load the inline text below as HTML instead
        // of navigating.
        if(url!=null && !url.isEmpty())
            wv_pubchem.loadUrl(url);
        else
            wv_pubchem.loadData("Data for this molecule does not exist on PubChem.","text/html","utf-8");
    }
}
