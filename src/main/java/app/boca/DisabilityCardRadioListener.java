/*
 * Maps the disability card radio group onto a label text and a one-letter code stored in the
 * Disability field of the current patient: Y, A or N.
 */
package app.boca;

import android.widget.RadioGroup;
import nds.boca.util.PatientRecord;

class DisabilityCardRadioListener implements RadioGroup.OnCheckedChangeListener {

    PatientCreateActivity activity;

    DisabilityCardRadioListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String label;
        String disability_No;
        String disability_Yes;
        String disability_Applying;

        // The string array must hold at least three entries in the order No, Yes, Applying, since
        // indexes 0 to 2 are read on every change.
        String[] disability_Array = activity.getResources().getStringArray(R.array.sa_Patient_DisabilityCard);
        disability_No = disability_Array[0];
        disability_Yes = disability_Array[1];
        disability_Applying = disability_Array[2];

        String valToDb = "";
        switch (checkedId) {
            case R.id.rb_PatientCreate_DisabilityCard_Yes:
                label = disability_Yes;
                valToDb = "Y";
                break;
            case R.id.rb_PatientCreate_DisabilityCard_Applying:
                label = disability_Applying;
                valToDb = "A";
                break;
            // Any other id, including -1 when the group is cleared, counts as No and stores "N".
            default:
                label = disability_No;
                valToDb = "N";
                break;
        }
        activity.disabilityLabel.setText(label);
        PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Disability", valToDb);
    }
}
