/*
 * Dialog button listener that cancels the dialog it was clicked on, whichever button was pressed.
 */
package app.boca;

import android.content.DialogInterface;

class RoomDialogCancelListener implements DialogInterface.OnClickListener {
	final UserRoomActivity roomActivity;
	
	RoomDialogCancelListener(UserRoomActivity roomActivity) {
		this.roomActivity = roomActivity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
