/*
 * Sets the patient's gender from a radio group: it shows the label, colours three bars and upserts
 * "F" or "M" to the "Gender" field.
 */
package app.boca;

import android.widget.RadioGroup;

import nds.boca.util.PatientRecord;

class GenderListener implements RadioGroup.OnCheckedChangeListener {
    final PatientDataActivity activity;

    GenderListener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String sGender_Female;
        String sGender_Male;
        {

            // The array must list the female label first and the male label second.
            String[] saGenderStr = activity.getResources().getStringArray(R.array.Patient_Gender);
            sGender_Female = saGenderStr[0];
            sGender_Male = saGenderStr[1];
        }
        switch (checkedId) {

            // Female paints the three bars pink and stores "F"; male paints them blue and stores
            // "M". Label, colours and code are changed together.
            case R.id.rb_PatientData_Female: {
                activity.genderLabel.setText(sGender_Female);
                activity.genderBarTop.setBackgroundResource(R.color.PigPink);
                activity.genderBarMid.setBackgroundResource(R.color.PigPink);
                activity.genderBarBottom.setBackgroundResource(R.color.PigPink);
                // Unlike the other radio listeners, gender goes through upsertPatientField.
                PatientRecord.upsertPatientField(activity.context, PatientDataActivity.patientId, "Gender", "F");
                break;
            }
            case R.id.rb_PatientData_Male:
                activity.genderLabel.setText(sGender_Male);
                activity.genderBarTop.setBackgroundResource(R.color.ElectricBlue);
                activity.genderBarMid.setBackgroundResource(R.color.ElectricBlue);
                activity.genderBarBottom.setBackgroundResource(R.color.ElectricBlue);
                PatientRecord.upsertPatientField(activity.context, PatientDataActivity.patientId, "Gender", "M");
                break;
            // Any other id, such as -1 after the group is cleared, leaves the label, colours and
            // stored gender unchanged.
            default:
                break;
        }
    }
}
