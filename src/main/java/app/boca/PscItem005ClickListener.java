/*
 * Click listener for a patient-creation checkbox that writes item PSC_005. The patient id is read
 * from the static field at click time, so the write follows whichever id is current then.
 */
package app.boca;

import android.view.View;
import android.widget.CheckBox;

import nds.boca.util.PatientRecord;

class PscItem005ClickListener implements View.OnClickListener {

	final PatientCreateActivity activity;

	PscItem005ClickListener(PatientCreateActivity _activity) {

		activity = _activity;
	}

	@Override
	public void onClick(View v) {
	    // Is the view now checked?
	    boolean checked = ((CheckBox) v).isChecked();
	    
	    // Stores the new checked state under PSC_005 for the static
	    // PatientCreateActivity.patientId. v must be a CheckBox.
	    PatientRecord.setSpecialCareRecord(activity.context, PatientCreateActivity.patientId, "PSC_005", checked);
    
	}

}
