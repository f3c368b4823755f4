/*
 * Records bleeding as Yes or No, showing a localized label and writing the answer to the "Bleed"
 * field of the patient record.
 */
package app.boca;

import android.widget.RadioGroup;

import nds.boca.util.PatientRecord;

class BleedListener implements RadioGroup.OnCheckedChangeListener {
    final PatientDataActivity activity;

    BleedListener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onCheckedChanged(RadioGroup group, int checkedId) {

        String bleedMsg;

        switch (checkedId) {

            case R.id.rb_PatientData_Bleed_Yes:

                bleedMsg = activity.getResources().getString(R.string.Patient_Bleeding_Yes);

                PatientRecord.setPatientField(activity.context,PatientDataActivity.patientId,"Bleed","Yes");
                break;

            // No and every other id, including -1 from a cleared group, write "No", so the field
            // is always set after a change.
            case R.id.rb_PatientData_Bleed_No:
            default:

                bleedMsg = activity.getResources().getString(R.string.Patient_Bleeding_No);

                PatientRecord.setPatientField(activity.context,PatientDataActivity.patientId,"Bleed","No");
                break;

        }

        activity.bleedText.setText(bleedMsg);

    }

}
