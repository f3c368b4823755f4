package app.boca;

import android.view.View;
import android.widget.CheckBox;

import nds.boca.util.PatientRecord;

class PrivacyCheckListener implements View.OnClickListener{
	final PatientDataActivity activity;

	PrivacyCheckListener(PatientDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		CheckBox privacy = (CheckBox)v;
		boolean tag = privacy.isChecked();
		PatientRecord.setSpecialCareRecord(activity.context,PatientDataActivity.patientId,"PSC_004",tag);
	}
}
