/*
 * Sends the typed latitude and longitude to the map page in the WebView. It loads javascript: URLs
 * that call the page's mark and centerAt functions, and only after the page has reported that it
 * finished loading.
 */
package app.boca;

import android.view.View;

import nds.boca.util.Logger;

class GPSLocationClickListener implements View.OnClickListener {

	private final GPSLocation activity;

    GPSLocationClickListener(GPSLocation activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(View v){
		Logger.debug("GL", "GL<---submit");
		if (this.activity.webReady) {
			// The field text is inserted without quotes, so 25.03 and 121.56 give
			// "javascript:mark(25.03,121.56)".
			String markCMD = "javascript:mark(" + this.activity.latitudeField.getText() + "," + this.activity.longitudeField.getText() +")";
			this.activity.webView.loadUrl(markCMD);
			String centerAtCMD = "javascript:centerAt(" + this.activity.latitudeField.getText() + "," + this.activity.longitudeField.getText() +")";
			this.activity.webView.loadUrl(centerAtCMD);			
		}
	}
}
