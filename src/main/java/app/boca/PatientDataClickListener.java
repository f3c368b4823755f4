/*
 * Routes taps on the patient screen's buttons and portrait, by view id, to the activity. A tap may
 * pick an image, open one of the date dialogs, fill the location field from the shared GPS
 * locator, or start another screen. Ids not listed fall through to default and do nothing.
 */
package app.boca;

import android.content.Intent;
import android.view.View;

/**
 * Click listener of {@link PatientDataActivity}.
 * 病患頁面按鈕的監聽事件
 */

public class PatientDataClickListener implements View.OnClickListener {

  final PatientDataActivity activity;

  public PatientDataClickListener(PatientDataActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_PatientData_Portrait:
        activity.pickImage(v);
        break;

      case R.id.btn_PatientData_DOB_Value:
        // Both dialog ids go to the activity's showDialog, whose onCreateDialog is handed the same
        // id and has to build a dialog for each.
        activity.showDialog(998);
        break;

      case R.id.btn_PatientData_InjuryDate_Value:
        activity.showDialog(999);
        break;

      case R.id.btn_PatientData_Location_Value:
        // The location is fetched on the UI thread and shown exactly as returned; this tap does
        // not write it to the patient record.
        final String location = MainActivity.gpsLocator.getLocation(activity.context);
        activity.locationText.setText(location);
        break;

      case R.id.btn_PatientData_takePicture:
        Intent startTakePictureActivityIntent = new Intent(activity, TakePictureActivity.class);
        activity.startActivity(startTakePictureActivityIntent);
        break;

      case R.id.btn_PatientData_goMain:
        Intent startMainIntent = new Intent(activity, MainActivity.class);
        activity.startActivity(startMainIntent);

        break;

      case R.id.btn_PatientData_noPatientInDB_goPatientList:
        Intent startPatientListIntent = new Intent(activity, PatientListActivity.class);
        activity.startActivity(startPatientListIntent);

        break;

      case R.id.btn_ActionBar_BACK:
        // Unlike the other navigation cases, this intent is built from the application context,
        // though it opens the same patient list screen as the case above.
        Intent backPatientListIntent = new Intent(activity.getApplicationContext(), PatientListActivity.class);
        activity.startActivity(backPatientListIntent);
        break;

      default:
        break;
    }
  }

}
