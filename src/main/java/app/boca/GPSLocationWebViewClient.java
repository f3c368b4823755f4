package app.boca;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class GPSLocationWebViewClient extends WebViewClient {

	private final GPSLocation location;

    GPSLocationWebViewClient(GPSLocation location) {
        this.location = location;
    }
	
	@Override
	public void onPageFinished (WebView view, String url){
		this.location.webReady=true;
	}
}
