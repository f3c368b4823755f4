/*
 * Click listener for a patient-creation checkbox that writes item PSC_006. The patient id is read
 * from the static field at click time, so the write follows whichever id is current then.
 */
package app.boca;

import android.view.View;
import android.widget.CheckBox;

import nds.boca.util.PatientRecord;

class PscItem006ClickListener implements View.OnClickListener {

	final PatientCreateActivity activity;

	PscItem006ClickListener(PatientCreateActivity _activity) {

		activity = _activity;
	}

	@Override
	public void onClick(View v) {
	    // Is the view now checked?
	    boolean checked = ((CheckBox) v).isChecked();
	    // Saves this box's state as PSC_006 for the patient in PatientCreateActivity.patientId.
	    // Any non-CheckBox view throws.
	    PatientRecord.setSpecialCareRecord(activity.context, PatientCreateActivity.patientId, "PSC_006", checked);
	}

}
