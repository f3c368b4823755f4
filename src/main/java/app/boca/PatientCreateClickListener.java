/*
 * Routes clicks from several buttons and the portrait image, told apart by view id, to navigation,
 * image picking, a GPS readout or the activity's date dialogs. Ids not listed fall through and are
 * ignored.
 */
package app.boca;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

public class PatientCreateClickListener implements OnClickListener {

    PatientCreateActivity activity;

    public PatientCreateClickListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_PatientCreate_takePicture:
                // Each navigation case starts another activity without finishing this one.
                Intent intentTakePic = new Intent(activity, TakePictureActivity.class);
                activity.startActivity(intentTakePic);
                break;
            case R.id.iv_PatientCreate_Portrait:
                // The clicked view is passed on, so pickImage receives the portrait view itself.
                activity.pickImage(v);
                break;
            case R.id.btn_ActionBar_BACK:
                activity.onBackPressed();
                break;
            case R.id.btn_PatientCreate_goMain:
                Intent intentMainActivity = new Intent(activity, MainActivity.class);
                activity.startActivity(intentMainActivity);
                break;
            case R.id.btn_PatientCreate_Location_Value:
                // Only displays the location read from the GPS locator; nothing is stored by this click.
                String tempLocation = MainActivity.gpsLocator.getLocation(activity.appContext);
                // The button's own text is replaced by the location string.
                activity.gpsButton.setText(tempLocation);
                break;
            case R.id.btn_PatientCreate_noPatientInDB_goPatientList:
                Intent intentPatientListActivity = new Intent(activity, PatientListActivity.class);
                activity.startActivity(intentPatientListActivity);
                break;
            case R.id.btn_PatientCreate_DOB_Value:
                // Activity.showDialog hands this id to the activity's dialog creation callback;
                // the DOB button uses 998 and the injury date button 999, and both must match ids
                // handled there.
                activity.showDialog(998);
                break;
            case R.id.btn_PatientCreate_InjuryDate_Value:
                activity.showDialog(999);
                break;
        }
    }
}
