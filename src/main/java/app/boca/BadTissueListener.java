/*
 * Records whether the patient has bad tissue from a Yes/No radio group, showing a localized label
 * and writing "Yes" or "No" to the "Bad_tissue" field.
 */
package app.boca;

import android.widget.RadioGroup;

import nds.boca.util.PatientRecord;

class BadTissueListener implements RadioGroup.OnCheckedChangeListener {
    final PatientDataActivity activity;

    BadTissueListener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Starts empty so the default branch can clear the label.
        String badMsg = "";

        switch (checkedId) {

            case R.id.rb_PatientData_BadTissue_Yes:

                badMsg = activity.getResources().getString(R.string.Patient_BadTissue_Yes);

                PatientRecord.setPatientField(activity.context,PatientDataActivity.patientId,"Bad_tissue","Yes");
                break;

            case R.id.rb_PatientData_BadTissue_No:

                badMsg = activity.getResources().getString(R.string.Patient_BadTissue_No);

                PatientRecord.setPatientField(activity.context,PatientDataActivity.patientId,"Bad_tissue","No");

                break;

            // For any other id, such as -1 after the group is cleared, nothing is written to the
            // record and the label becomes empty.
            default:

                break;

        }

        activity.badTissueText.setText(badMsg);

    }

}
