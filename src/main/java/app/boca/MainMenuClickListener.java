/*
 * Routes clicks from the main menu buttons by view id. Most buttons open their screen with a plain
 * Intent, and some first show a short toast naming the button. The patient list and patient data
 * screens receive the current account as an extra. The LINE button shares text or asks the user to
 * install LINE, and exit ends the process. Before the switch, the activity's userName is refreshed
 * from the shared appDataManager account.
 */
package app.boca;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import nds.boca.util.LineHelper;
import nds.boca.util.Logger;

/** 
 * A click listener attached to the main menu buttons; each button opens its screen.
 */
public class MainMenuClickListener implements View.OnClickListener {

	final MainActivity activity;
	
    public MainMenuClickListener (MainActivity _activity) {
    	activity = _activity;
    }

	@Override
	public void onClick(View v) {

		// Refreshed on every click, even for buttons that don't use it; only the patient-data case
		// reads activity.userName afterwards.
		activity.userName = MainActivity.appDataManager.getAccount();

		// Ids not listed below match no case, and the click does nothing.
		switch (v.getId()) {
		
		case R.id.btn_goLogin:
			Intent intent1 = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent1);
			break;
		
		case R.id.btn_exit:
			activity.finish();
			// finish() alone would leave the process alive; System.exit then ends it with status
			// -1, so the break below is never reached.
			System.exit(-1);
			break;
		
		case R.id.btn_goForgetPwd:
			Intent intent2 = new Intent(activity, ForgetPwdActivity.class);
			activity.startActivity(intent2);
			break;
		
		case R.id.btn_goPractitionerProfile:
			Toast.makeText(activity.activityContext, "btn_goPractitionerProfile", Toast.LENGTH_SHORT).show();
			Intent intent7 = new Intent(activity, UserProfileActivity.class);
			activity.startActivity(intent7);
			break;
		
		case R.id.btn_goSignUp:
			Intent intent3 = new Intent(activity, SignUpActivity.class);
			activity.startActivity(intent3);
			break;
		
		case R.id.btn_main_goBarcodeScan:
			Toast.makeText(activity.activityContext, "btn_main_goBarcodeScan Clicked", Toast.LENGTH_SHORT).show();
			Intent i = new Intent(activity, CaptureActivity.class);
			activity.startActivity(i);
			break;
		
		case R.id.btn_main_goMap:
			Toast.makeText(activity.activityContext, "btn_goMap Clicked", Toast.LENGTH_SHORT).show();
			Intent intent8 = new Intent(activity, GPSLocation.class);
			activity.startActivity(intent8);
			break;
		
		case R.id.btn_goPatientList:
			Intent intent4 = new Intent(activity, PatientListActivity.class);
			// The account goes under the key PATIENT_PROCESSED and is read again from
			// appDataManager rather than from userName, though both hold the same value at this
			// point.
			intent4.putExtra("PATIENT_PROCESSED", MainActivity.appDataManager.getAccount());
			activity.startActivity(intent4);
			break;
		
		case R.id.btn_main_goLINE:
			// When LineHelper finds no LINE install, only a long toast is shown and nothing is
			// shared.
			if (LineHelper.isLineInstalled(activity.activityContext)){
					LineHelper.shareText(activity.activityContext, "Hello from boca");
			} 
			else {
				Toast.makeText(activity.activityContext, "Please Install LINE before use this function", Toast.LENGTH_LONG).show();
			}    		
			break;

		case R.id.btn_goPractitionerRoom:
			Toast.makeText(activity.activityContext, "btn_goPractitionerRoom", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(activity, UserRoomActivity.class);
			activity.startActivity(intent);
			break;

		// Uses userName as set at the top of this method.
		case R.id.btn_goPatientData:
			Intent intent5 = new Intent(activity, PatientDataActivity.class);
			intent5.putExtra("USERNAME", activity.userName);
			activity.startActivity(intent5);
			break;

		case R.id.btn_goTakePicture:
			Intent intentC = new Intent(activity, TakePictureActivity.class);
			activity.startActivity(intentC);
			break;
			
		case R.id.btn_goGallery:
			Logger.debug("BOCA-MA", "<- Gallery");
			Intent intentG = new Intent(activity, PatientGalleryActivity.class);
			activity.startActivity(intentG);
			break;
			
		case R.id.btn_goHelp:
			Intent intentH = new Intent(activity, HelpActivity.class);
			activity.startActivity(intentH);
			break;
		}
    }
}
