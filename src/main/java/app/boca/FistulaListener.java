/*
 * Records fistula as Yes or No, showing a localized label and writing the answer to the "Fistula"
 * field of the patient record.
 */
package app.boca;

import android.widget.RadioGroup;

import nds.boca.util.PatientRecord;

class FistulaListener implements RadioGroup.OnCheckedChangeListener {
    final PatientDataActivity activity;

    FistulaListener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onCheckedChanged(RadioGroup group, int checkedId) {

        String fistulaMsg;

        switch (checkedId) {

            case R.id.rb_PatientData_Fistula_Yes:

                fistulaMsg = activity.getResources().getString(R.string.Patient_Fistula_Yes);

                PatientRecord.setPatientField(activity.context,PatientDataActivity.patientId,"Fistula","Yes");
                break;

            // No and every other id, including -1 from a cleared group, write "No", so the field
            // is always set after a change.
            case R.id.rb_PatientData_Fistula_No:
            default:

                fistulaMsg = activity.getResources().getString(R.string.Patient_Fistula_No);

                PatientRecord.setPatientField(activity.context,PatientDataActivity.patientId,"Fistula","No");
                break;

        }

        activity.fistulaText.setText(fistulaMsg);

    }

}
