/*
 * Reflects the fistula radio choice in the fistula label and writes "Yes" or "No" to the Fistula
 * field of the patient named by PatientCreateActivity.patientId.
 */
package app.boca;

import android.widget.RadioGroup;
import nds.boca.util.PatientRecord;

class FistulaRadioListener implements RadioGroup.OnCheckedChangeListener {

    PatientCreateActivity activity;

    FistulaRadioListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String title = "";
        switch (checkedId) {
            case R.id.rb_PatientCreate_Fistula_Yes:
                title = activity.getResources().getString(R.string.Patient_Fistula_Yes);
                PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Fistula", "Yes");
                break;
            // Any id but the Yes button, including -1 from a cleared group, is shown and stored as
            // No.
            default:
                title = activity.getResources().getString(R.string.Patient_Fistula_No);
                PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Fistula", "No");
                break;
        }

        activity.fistulaLabel.setText(title);

    }
}
