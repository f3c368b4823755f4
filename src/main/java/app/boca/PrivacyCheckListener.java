/*
 * On each click, saves the state of a privacy checkbox as special-care item "PSC_004" for the
 * current patient.
 */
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
		// The clicked view must be a CheckBox, or the cast throws ClassCastException.
		boolean checked = ((CheckBox) v).isChecked();
		PatientRecord.setSpecialCareRecord(activity.context,PatientDataActivity.patientId,"PSC_004",checked);
	}
}
