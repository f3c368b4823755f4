/*
 * Click handler on the in-picture area that starts a camera autofocus reporting to
 * activity.autoFocusCallback. activity.camera must be open, since it is not checked for null.
 */
package app.boca;

import android.view.View;

import nds.boca.util.Logger;

class InPictureAutoFocusListener implements View.OnClickListener {
	final TakePictureActivity activity;

	InPictureAutoFocusListener(TakePictureActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Logger.debug(TakePictureActivity.TAG,TakePictureActivity.TAG+"<------inPicture autoFocus callBack!");
		activity.camera.autoFocus(activity.autoFocusCallback);
	}
}
