/*
 * Click handler that opens PatientGalleryActivity for the current patient. It passes the static
 * TakePictureActivity.patientProcessingId under the same "PatientProcessingId" key that the
 * wound-scan intent uses. The camera activity is not finished, so back returns to it.
 */
package app.boca;

import android.content.Intent;
import android.view.View;

import nds.boca.util.Logger;

class PreviewIntentListener implements View.OnClickListener {
	final TakePictureActivity activity;

	PreviewIntentListener(TakePictureActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Logger.debug(TakePictureActivity.TAG,TakePictureActivity.TAG+"<------findControl preview intent");
		Intent t2patient = new Intent(activity, PatientGalleryActivity.class);
		t2patient.putExtra("PatientProcessingId", TakePictureActivity.patientProcessingId);
		Logger.debug(TakePictureActivity.TAG,TakePictureActivity.TAG+"<--- String str_patient_processed = "+TakePictureActivity.patientProcessingId);
		activity.startActivity(t2patient);
	}
}
