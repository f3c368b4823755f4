/*
 * Handles the crop screen's buttons. Back hands off to the activity. Submit acts only when
 * photoPicked is false: it writes the typed width and length through setPatientField for
 * patientId, logs each stored column, and opens PatientGalleryActivity with that id and the photo
 * file name.
 */
package app.boca;

import android.content.Intent;
import android.view.View;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

public class WoundScanCropClickListener implements View.OnClickListener {

	private final WoundScanCropActivity activity;

	public WoundScanCropClickListener(WoundScanCropActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_ActionBar_BACK:
			Logger.info("WSCA", "WSCA<--- ButtonClickHandler: btn_ActionBar_BACK = pressed");
			activity.onBackPressed();
			return;

		case R.id.btn_WoundScanCrop_Submit:
			Logger.info("WSCA","WSCA<--- ButtonClickHandler: btn_WoundScan_Submit pressed, is_ByPickImage = "+ activity.photoPicked);
			if (!activity.photoPicked) {
				String widthString = activity.widthField.getText().toString();
				// Values are stored as the typed strings, empty text included, under keys spelled
				// exactly as shown, including their differing capitalisation.
				PatientRecord.setPatientField(activity.appContext,
						WoundScanCropActivity.patientId, "wound_size_Width",
						widthString);
				Logger.info("WSCA","WSCA<--- ButtonClickHandler: btn_WoundScan_Submit  width = "+ PatientRecord.getProcessingColumn(activity.appContext, "wound_size_Width"));

				String lengthString = activity.lengthField.getText().toString();
				PatientRecord.setPatientField(activity.appContext,
						WoundScanCropActivity.patientId,
						"Wound_size_Height", lengthString);
				Logger.info("WSCA","WSCA<--- ButtonClickHandler: btn_WoundScan_Submit length = "+ PatientRecord.getProcessingColumn(activity.appContext,"Wound_size_Height"));

				Intent intent = new Intent(activity.getApplicationContext(),
						PatientGalleryActivity.class);
				// If a PatientGalleryActivity is already in the task, CLEAR_TOP finishes the
				// activities above it instead of stacking another instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("PatientProcessingId",
						WoundScanCropActivity.patientId);
				intent.putExtra("PatientPhoto",
						WoundScanCropActivity.photoFileName);
				activity.startActivity(intent);
			}

			return;
		}
	}
}
