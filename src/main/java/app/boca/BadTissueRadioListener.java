/*
 * Keeps the bad-tissue radio pair, its label and the stored field in step: a check change writes
 * "Yes" or "No" to Bad_tissue for the patient whose id is PatientCreateActivity.patientId.
 */
package app.boca;

import android.widget.RadioGroup;
import nds.boca.util.PatientRecord;

class BadTissueRadioListener implements RadioGroup.OnCheckedChangeListener {

    PatientCreateActivity activity;

    BadTissueRadioListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String title = "";
        // An id other than the two buttons, such as -1 when the group is cleared, stores nothing
        // and leaves title empty, so the label is blanked.
        switch (checkedId) {
            case R.id.rb_PatientCreate_BadTissue_Yes:
                title = activity.getResources().getString(R.string.Patient_BadTissue_Yes);
                PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Bad_tissue", "Yes");
                break;
            case R.id.rb_PatientCreate_BadTissue_No:
                title = activity.getResources().getString(R.string.Patient_BadTissue_No);
                PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Bad_tissue", "No");
                break;
        }

        activity.badTissueLabel.setText(title);
    }
}
