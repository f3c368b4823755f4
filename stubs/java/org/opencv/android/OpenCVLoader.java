// Stand-in for the Android-only OpenCV class org.opencv.android.OpenCVLoader
// (no JVM build is served): loads the natives of the served org.openpnp:opencv package.
package org.opencv.android;

import android.content.Context;

import org.opencv.core.Core;

public class OpenCVLoader {
	public static final String OPENCV_VERSION_3_0_0 = "3.0.0";

	public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
		boolean loaded = loaded();
		if (!loaded) {
			try {
				nu.pattern.OpenCV.loadLocally();
			} catch (Throwable e) {
				// bound by another class loader of this JVM
			}
			loaded = loaded();
		}
		// The callback runs before initAsync returns, and version is ignored; OpenCV's loader
		// reports later, through its Manager service.
		callback.onManagerConnected(loaded ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
		return loaded;
	}

	private static boolean loaded() {
		try {
			Core.getVersionString();
			return true;
		} catch (UnsatisfiedLinkError e) {
			return false;
		}
	}
}
