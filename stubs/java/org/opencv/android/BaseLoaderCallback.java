// Stand-in for the Android-only OpenCV class org.opencv.android.BaseLoaderCallback
// (no JVM build is served): on a failed start it finishes the Activity that asked.
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
	protected Context mAppContext;

	public BaseLoaderCallback(Context context) {
		mAppContext = context;
	}

	public void onManagerConnected(int status) {
		// Failure here only logs and finishes; OpenCV's class first shows an error dialog.
		if (status != SUCCESS) {
			Log.e("OpenCVLoader", "OpenCV init failed: " + status);
			finish();
		}
	}

	protected void finish() {
		if (mAppContext instanceof Activity) {
			((Activity) mAppContext).finish();
		}
	}
}
