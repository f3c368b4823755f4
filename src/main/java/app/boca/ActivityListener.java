/*
 * Turns a radio-button choice into an activity level for the current patient. Each change shows a
 * localized message in the activity's text view and stores a matching code under the "Activity"
 * field of the patient record. Any button not listed falls back to the same message and code as
 * the third button.
 */
package app.boca;

import android.widget.RadioGroup;

import nds.boca.util.PatientRecord;

class ActivityListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * The screen that owns the radio group; its resources, text view, context and the static
     * patient id are all read through it.
     */
    final PatientDataActivity activity;

    ActivityListener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onCheckedChanged(RadioGroup group, int checkedId) {

        String activity_msg;

        String activity_code;

        // Each button gives a pair: a localized label for the screen and a fixed code for storage.
        // The stored code does not depend on the language of the label.
        switch (checkedId) {

            case R.id.rb_PatientData_Activity_3:

                activity_msg = activity.getResources().getString(R.string.Patient_Activity_0);

                activity_code = "PA_000";

                break;

            case R.id.rb_PatientData_Activity_2:

                activity_msg = activity.getResources().getString(R.string.Patient_Activity_2);

                activity_code = "PA_002";

                break;

            case R.id.rb_PatientData_Activity_1:

                activity_msg = activity.getResources().getString(R.string.Patient_Activity_1);

                activity_code = "PA_001";

                break;

            // Also catches -1, which a RadioGroup reports when its check is cleared, so "PA_000"
            // is stored in that case.
            default:

                activity_msg = activity.getResources().getString(R.string.Patient_Activity_0);

                activity_code = "PA_000";

                break;

        }

        activity.activityText.setText(activity_msg);

        // Runs on every change, so the record always holds the code of the latest choice.
        PatientRecord.setPatientField(
                activity.context, PatientDataActivity.patientId, "Activity", activity_code);
    }

}
