/*
 * Main-thread handler that applies the outcome of room updates to UserRoomActivity. Progress
 * messages move the progress bar, and result or no-response messages close the progress dialog. It
 * then either refreshes the views or shows an error text in the action-bar message, marked
 * selected and coloured with ANCS_Error_String.
 */
package app.boca;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import nds.boca.util.Logger;

class RoomUpdateHandler extends Handler {
	final UserRoomActivity roomActivity;

	public RoomUpdateHandler(
				UserRoomActivity roomActivity,
				Looper looper) {
		super(looper);
		this.roomActivity = roomActivity;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case R.integer.STEP_UPDATE_PROGRESS:
				// msg.obj must be a numeric String, e.g. "40" sets the bar to 40.
				int progress = Integer.valueOf((String)msg.obj);
				roomActivity.progressDialog.setProgress(progress);
				break;
			case R.integer.STEP_RETURN_RESULT:
				if(roomActivity.progressDialog != null) {
					roomActivity.progressDialog.dismiss();
				}
				// The result is read under the literal key "result", and only the text "result",
				// in any case, counts as success and triggers updateViews().
				String reply_result = msg.getData().getString("result");
				Logger.debug("URA", "URA<--time to updateViews reply_result=" + reply_result);
				if(reply_result.equalsIgnoreCase("result")) {
					roomActivity.updateViews();
				} else {
					roomActivity.actionBarMessage.setText(R.string.StatusMsg_Network_UnknownResponse);
					roomActivity.actionBarMessage.setSelected(true);
					roomActivity.actionBarMessage.setTextColor(roomActivity.getResources()
							.getColor(R.color.ANCS_Error_String));
				}
				break;
			case R.integer.STEP_SERVER_NO_REPONSE:
				if(roomActivity.progressDialog != null) {
					roomActivity.progressDialog.dismiss();
				}
				// The sender must store the message text under the BOCA_WEB_REPLY_NORESPONSE
				// string as key, and that text is shown as is.
				String reply_noResponse = msg.getData().getString(
						roomActivity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE));
				Logger.debug("URA", "URA<--reply_noResponse=" + reply_noResponse);
				roomActivity.actionBarMessage.setText(reply_noResponse);
				roomActivity.actionBarMessage.setSelected(true);
				roomActivity.actionBarMessage.setTextColor(roomActivity.getResources()
						.getColor(R.color.ANCS_Error_String));
				break;
			default:
				// Any other what code is shown as an unknown network response.
				Logger.error("URA", "UNKNOWN Message");
				roomActivity.actionBarMessage.setText(R.string.StatusMsg_Network_UnknownResponse);
				roomActivity.actionBarMessage.setSelected(true);
				roomActivity.actionBarMessage.setTextColor(roomActivity.getResources()
						.getColor(R.color.ANCS_Error_String));
				break;
		}
	}
}
