/*
 * Cancel listener that dismisses the room activity's progress dialog when a dialog is cancelled,
 * and skips this when no progress dialog exists.
 */
package app.boca;

import android.content.DialogInterface;

class RoomDialogDismissListener implements DialogInterface.OnCancelListener {
	final UserRoomActivity roomActivity;
	
	RoomDialogDismissListener(UserRoomActivity roomActivity) {
		this.roomActivity = roomActivity;
	}

	public void onCancel(DialogInterface dialog) {
		if(roomActivity.progressDialog != null) {
			roomActivity.progressDialog.dismiss();
		}
	}
}
