/*
 * Click handler for the user-room screen's buttons. The back button delegates to the activity's
 * onBackPressed, and the edit-info, patient-list and go-main buttons each start
 * UserProfileActivity, PatientListActivity or MainActivity from the room activity.
 */
package app.boca;

import android.content.Intent;
import android.view.View;

import nds.boca.util.Logger;

public class RoomClickListener implements View.OnClickListener {
	final UserRoomActivity roomActivity;
	
	public RoomClickListener(UserRoomActivity roomActivity) {
		this.roomActivity = roomActivity; 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ActionBar_BACK:
				Logger.info("URA", "URA<--- btn_ActionBar_BACK = pressed");
				roomActivity.onBackPressed();
				break;
			case R.id.btn_UserRoom_Editinfo:
				Intent intentEditinfo = new Intent(roomActivity, UserProfileActivity.class);
				roomActivity.startActivity(intentEditinfo);
				break;
			case R.id.btn_UserRoom_PatientList:
				Intent intentPatientList = new Intent(roomActivity, PatientListActivity.class);
				roomActivity.startActivity(intentPatientList);
				break;
			case R.id.btn_login_goMain:
				Intent intentGoMain = new Intent(roomActivity, MainActivity.class);
				roomActivity.startActivity(intentGoMain);
				break;
			// Views with any other ID are ignored.
			default:
				break;
		}
	}

}
