/*
 * Click handler for the user-profile screen, dispatching on the view id: back, go to MainActivity,
 * pick a portrait through activity.pickImage, or share the message text. Unlike
 * BackButtonListener, going to main here does not finish the current activity.
 */
package app.boca;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import nds.boca.util.LineHelper;
import nds.boca.util.Logger;

class UserProfileClickListener implements View.OnClickListener {
	final UserProfileActivity activity;

	UserProfileClickListener(UserProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ActionBar_BACK: {
			Logger.info("PPA", "PPA<--btn_ActionBar_BACK = pressed");
			activity.onBackPressed();
			break;
		}
		case R.id.btn_PracticianProfile_goMain: {
			Intent in_main = new Intent(activity, MainActivity.class);
			activity.startActivity(in_main);
			break;
		}//Case end
			
		case R.id.iv_PractitionerProfile_Portrait: {
				activity.pickImage(v);
			break;
		}//Case end
			
		case R.id.btn_PractitionerProfile_goLINE: {
			// share message with line
			String line_message = activity.messagesEdit.getText().toString();
			// The text is shared through LineHelper only when LineHelper.isLineInstalled reports
			// the app as present. Otherwise a long toast asks the user to install it.
			if (LineHelper.isLineInstalled(activity.context)) {
				LineHelper.shareText(activity.context, line_message);
			} else {
				Toast.makeText(activity.context,
						R.string.UserProfile_StatusMsg_InstallLINE,
						Toast.LENGTH_LONG).show();
			}
			break;
		}//case end
		}//Switch, end
	}//onClick, end
}
