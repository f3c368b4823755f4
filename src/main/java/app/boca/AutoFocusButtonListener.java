/*
 * Handles a button click by starting a camera autofocus whose result goes to
 * activity.autoFocusCallback; activity.camera must already be open.
 */
package app.boca;

import android.view.View;

import nds.boca.util.Logger;

class AutoFocusButtonListener implements View.OnClickListener {
	final TakePictureActivity activity;

	AutoFocusButtonListener(TakePictureActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Logger.debug(TakePictureActivity.TAG, TakePictureActivity.TAG+"<------Btn autoFocus callBack!");
		activity.camera.autoFocus(activity.autoFocusCallback);
	}
}
