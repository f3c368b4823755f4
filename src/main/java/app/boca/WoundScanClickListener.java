/*
 * Handles the wound-scan screen's buttons. Back hands off to the activity. Submit acts only when
 * manualEstimate is false: it writes the typed width and length into the patient record for the
 * current processing id, logs each stored column, and opens PatientGalleryActivity with that id
 * and the photo file name.
 */
package app.boca;

import android.content.Intent;
import android.view.View;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

public class WoundScanClickListener implements View.OnClickListener {

	private final WoundScanActivity activity;

	public WoundScanClickListener(WoundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
			case R.id.btn_ActionBar_BACK:
				Logger.info("WSA", "WSA<--- ButtonClickHandler: btn_ActionBar_BACK = pressed");	
				activity.onBackPressed();	
				return;
				
			case R.id.btn_WoundScan_Submit:
				Logger.info("WSA", "WSA<--- ButtonClickHandler: btn_WoundScan_Submit pressed, is_ByPickImage = "+activity.manualEstimate);
				if(!activity.manualEstimate)
				{
					String widthString = activity.widthInput.getText().toString();
					// Values are stored as the typed strings, empty text included, under keys
					// spelled exactly as shown, so code that reads them must use the same strings.
					PatientRecord.upsertPatientField(activity.appContext, WoundScanActivity.patientProcessingId, "wound_size_Width",widthString);
					Logger.info("WSA", "WSA<--- ButtonClickHandler: btn_WoundScan_Submit  width = "+PatientRecord.getProcessingColumn(activity.appContext, "wound_size_Width"));			

					String lengthString = activity.lengthInput.getText().toString();
					PatientRecord.upsertPatientField(activity.appContext, WoundScanActivity.patientProcessingId, "Wound_size_Height",lengthString);
					Logger.info("WSA", "WSA<--- ButtonClickHandler: btn_WoundScan_Submit length = "+PatientRecord.getProcessingColumn(activity.appContext, "Wound_size_Height"));

					Intent intent = new Intent(activity.getApplicationContext(), PatientGalleryActivity.class);
					// If a PatientGalleryActivity is already in the task, CLEAR_TOP finishes the
					// activities above it instead of stacking another instance on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("PatientProcessingId", WoundScanActivity.patientProcessingId);
					intent.putExtra("PatientPhoto", WoundScanActivity.photoFileName);
					activity.startActivity(intent);	
				}
				
				return;			
		}
	}
}
