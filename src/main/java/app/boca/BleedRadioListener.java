/*
 * Mirrors the bleed radio choice into the bleed label and the Bleed field of the patient record
 * keyed by the static PatientCreateActivity.patientId.
 */
package app.boca;

import android.widget.RadioGroup;
import nds.boca.util.PatientRecord;

class BleedRadioListener implements RadioGroup.OnCheckedChangeListener {

    PatientCreateActivity activity;

    BleedRadioListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        String title = "";
        switch (checkedId) {
            case R.id.rb_PatientCreate_Bleed_Yes:
                title = activity.getResources().getString(R.string.Patient_Bleeding_Yes);
                PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Bleed", "Yes");
                break;
            // Every id except the Yes button lands here, so clearing the group (id -1) also shows
            // and records "No".
            default:
                title = activity.getResources().getString(R.string.Patient_Bleeding_No);
                PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Bleed", "No");
                break;
        }

        activity.bleedLabel.setText(title);
    }
}
