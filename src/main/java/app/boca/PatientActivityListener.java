/*
 * Records the patient's activity level chosen in a radio group on the create-patient screen. The
 * checked button id maps both to a display string, shown in activityLabel, and to a code, saved
 * into the patient record under the key Activity.
 */
package app.boca;

import android.widget.RadioGroup;

import nds.boca.util.PatientRecord;

class PatientActivityListener
implements RadioGroup.OnCheckedChangeListener {

	final PatientCreateActivity activity;
	
	PatientActivityListener(PatientCreateActivity _activity) {
		activity = _activity;
	}

	@Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the RadioButton selected
    	String value = activity.getResources().getString(R.string.Patient_Activity_0);
    	// Any id other than the two handled buttons, the first option included, keeps these
    	// defaults: Patient_Activity_0 and PA_000.
    	String jsonValue = "PA_000";
        switch(checkedId) {
            case R.id.rb_PatientCreate_Activity_2:
            	value = activity.getResources().getString(R.string.Patient_Activity_2);
                jsonValue = "PA_002";
                break;

            case R.id.rb_PatientCreate_Activity_1:
            	value = activity.getResources().getString(R.string.Patient_Activity_1);
                jsonValue = "PA_001";
                break;
        }

        activity.activityLabel.setText(value);
        // Stored for the patient that the static PatientCreateActivity.patientId names when the
        // selection changes; label and record are updated together on every change.
        PatientRecord.setPatientField(activity.context, PatientCreateActivity.patientId, "Activity", jsonValue);
    }

}
