/*
 * Dialog button handler for the main screen that closes the clicked dialog with dismiss, so no
 * cancel listener is triggered.
 */
package app.boca;

import android.content.DialogInterface;

class MainDismissListener implements DialogInterface.OnClickListener {
	
	final MainActivity activity;

	MainDismissListener(MainActivity _activity) {
		activity = _activity;
	}

	@Override
  public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
  }

}
