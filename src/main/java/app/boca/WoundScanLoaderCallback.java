package app.boca;

import android.content.Context;

import org.opencv.android.BaseLoaderCallback;

class WoundScanLoaderCallback extends BaseLoaderCallback {
	final WoundScanActivity woundScanActivity;
	
	WoundScanLoaderCallback(WoundScanActivity woundScanActivity, Context context) {
		super(context);
		this.woundScanActivity = woundScanActivity;
	}

	@Override
	public void onManagerConnected(int status) {
		switch(status) {
		case 0: // loaded successfully, nothing more to do
			break;
		default:
			super.onManagerConnected(status);
			break;
		}
	}
	
}
