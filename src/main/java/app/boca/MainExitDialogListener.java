/*
 * Dialog button handler that shuts the app down from the main screen: it calls
 * BocaFileUtils.initGalleryDir, closes the dialog, destroys and finishes the main activity, then
 * ends the process.
 */
package app.boca;

import android.content.DialogInterface;

import nds.boca.util.BocaFileUtils;

class MainExitDialogListener implements DialogInterface.OnClickListener {
	
	final MainActivity activity;

	MainExitDialogListener(MainActivity _activity) {
		activity = _activity;
	}

	@Override
  public void onClick(DialogInterface dialog, int which) {
  	BocaFileUtils.initGalleryDir();
  	dialog.dismiss();
  	activity.onDestroy();
  	activity.finish();
      System.exit(-1);
  }

}
