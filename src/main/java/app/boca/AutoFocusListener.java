/*
 * Receives the camera's autofocus result. Every callback shows a toast and runs the focus
 * animation. Only a successful focus while the camera is ready goes on to request a preview frame.
 */
package app.boca;

import android.hardware.Camera;
import android.widget.Toast;

import nds.boca.util.Logger;

class AutoFocusListener implements Camera.AutoFocusCallback {
	final TakePictureActivity activity;

	AutoFocusListener(TakePictureActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onAutoFocus(boolean focusStatus, Camera camera) {
		Logger.info(TakePictureActivity.TAG,TakePictureActivity.TAG+"<---autoFocusCallback<---------onAutoFocus:"+focusStatus);
		Toast.makeText(activity.appContext, "autoFocusing...", Toast.LENGTH_SHORT).show();
		activity.startFocusAnimation(600, false, 0f, 1f);
		 // setOneShotPreviewCallback hands exactly one next frame to activity.previewCallback. A
		 // failed focus, or cameraReady being false, requests no frame.
		 if (focusStatus && activity.cameraReady) {
			camera.setOneShotPreviewCallback(activity.previewCallback);
		 }
	}
}
