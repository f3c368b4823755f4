/*
 * Click handler that toggles the torch. It reads activity.torchOn to choose turnOffFlash or
 * turnOnFlash, so torchOn must match the real flash state for each click to flip it.
 */
package app.boca;

import android.view.View;

import nds.boca.util.Logger;

class FlashToggleListener implements View.OnClickListener {
	final TakePictureActivity activity;

	FlashToggleListener(TakePictureActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		 if (activity.torchOn) {
			   activity.turnOffFlash();
			   Logger.debug(TakePictureActivity.TAG,TakePictureActivity.TAG+"<------setOnClickListener: turnOffFlash");
		 } else {
			   activity.turnOnFlash();
			   Logger.debug(TakePictureActivity.TAG,TakePictureActivity.TAG+"<------setOnClickListener: turnOnFlash");
		 }//if...else...
	}
}
