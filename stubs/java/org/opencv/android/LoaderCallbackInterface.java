// Stand-in for the Android-only OpenCV class org.opencv.android.LoaderCallbackInterface
// (no JVM build is served): only the members this app calls.
package org.opencv.android;

public interface LoaderCallbackInterface {
	int SUCCESS = 0;
	int INIT_FAILED = 0xff;

	void onManagerConnected(int status);
}
