/*
 * OpenCV loader callback for the wound-scan screen. On SUCCESS it does nothing further, and every
 * other status goes to BaseLoaderCallback's default handling.
 */
package app.boca;

import android.content.Context;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;

class WoundScanLoaderCallback extends BaseLoaderCallback {
	final WoundScanActivity woundScanActivity;
	
	WoundScanLoaderCallback(WoundScanActivity woundScanActivity, Context context) {
		super(context);
		this.woundScanActivity = woundScanActivity;
	}

	@Override
	public void onManagerConnected(int status) {
		switch(status) {
		case LoaderCallbackInterface.SUCCESS: // loaded successfully, nothing more to do
			break;
		default:
			// Non-success statuses are passed to the base class, which handles them its own way.
			super.onManagerConnected(status);
			break;
		}
	}
	
}
