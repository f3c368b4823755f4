/*
 * Records a nearby skin rash as Yes or No, showing a localized label and writing the answer to the
 * "Near_skin_Rash" field.
 */
package app.boca;

import android.widget.RadioGroup;

import nds.boca.util.PatientRecord;

class SkinRashListener implements RadioGroup.OnCheckedChangeListener {
    final PatientDataActivity activity;

    SkinRashListener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onCheckedChanged(RadioGroup group, int checkedId) {

        String skinRashMsg;

        switch (checkedId) {

            case R.id.rb_PatientData_SkinRash_Yes:

                skinRashMsg = activity.getResources().getString(R.string.Patient_SkinRash_Yes);

                PatientRecord.setPatientField(activity.context,PatientDataActivity.patientId,"Near_skin_Rash","Yes");

                break;

            // No and every other id, including -1 from a cleared group, write "No", so the field
            // is always set after a change.
            case R.id.rb_PatientData_SkinRash_No:
            default:

                skinRashMsg = activity.getResources().getString(R.string.Patient_SkinRash_No);

                PatientRecord.setPatientField(activity.context,PatientDataActivity.patientId,"Near_skin_Rash","No");

                break;

        }

        activity.skinRashText.setText(skinRashMsg);

    }

}
