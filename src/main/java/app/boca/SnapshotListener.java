/*
 * Snapshot button handler. It sets readyToSavePicture before starting autofocus, so the frame
 * PreviewFrameCallback receives after focusing gets saved; the flag stays set until that callback
 * clears it.
 */
package app.boca;

import android.view.View;

import nds.boca.util.Logger;

class SnapshotListener implements View.OnClickListener {
	final TakePictureActivity activity;

	SnapshotListener(TakePictureActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		 //设置标志位，当AutoFocusCallback时执行Snapshot(...)
		Logger.debug(TakePictureActivity.TAG,TakePictureActivity.TAG+"<--- Snapshot and Save!");
		activity.readyToSavePicture = true;
		activity.camera.autoFocus(activity.autoFocusCallback);
	}
}
