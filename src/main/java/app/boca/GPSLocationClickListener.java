package app.boca;

import android.view.View;

import nds.boca.util.Logger;

class GPSLocationClickListener implements View.OnClickListener {

	private final GPSLocation location;

    GPSLocationClickListener(GPSLocation location) {
        this.location = location;
    }
	
	@Override
	public void onClick(View v){
		Logger.debug("GL", "GL<---submit");
		if (this.location.webReady) {
			String markCMD = "javascript:mark(" + this.location.latitudeField.getText() + "," + this.location.longitudeField.getText() +")";
			this.location.webView.loadUrl(markCMD);
			String centerAtCMD = "javascript:centerAt(" + this.location.latitudeField.getText() + "," + this.location.longitudeField.getText() +")";
			this.location.webView.loadUrl(centerAtCMD);			
		}
	}
}
