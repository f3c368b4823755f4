/*
 * Sets the activity's webReady flag when the WebView finishes loading a page;
 * GPSLocationClickListener checks this flag before it sends script calls.
 */
package app.boca;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class GPSLocationWebViewClient extends WebViewClient {

	private final GPSLocation activity;

    GPSLocationWebViewClient(GPSLocation activity) {
        this.activity = activity;
    }
	
	@Override
	public void onPageFinished (WebView view, String url){
		this.activity.webReady=true;
	}
}
