/*
 * Applies a gender choice three ways: label text from the Patient_Gender array, one background
 * color on the content, address and portrait views, and an "M" or "F" code in the Gender field.
 */
package app.boca;

import android.widget.RadioGroup;
import nds.boca.util.PatientRecord;

class GenderRadioListener implements RadioGroup.OnCheckedChangeListener {

    PatientCreateActivity activity;

    GenderRadioListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Index 0 is read as the female text and index 1 as the male text, so the array must keep
        // that order.
        String Patient_Gender[] = activity.getResources().getStringArray(R.array.Patient_Gender);
        String sex_female = Patient_Gender[0];
        String sex_male = Patient_Gender[1];

        // Ids other than the two buttons, such as -1 on clear, change nothing: label, colors and
        // stored value keep their last state.
        switch (checkedId) {
            case R.id.rb_PatientCreate_Male:
                activity.genderLabel.setText(sex_male);
                activity.contentLayout.setBackgroundResource(R.color.ElectricBlue);
                activity.addressLayout.setBackgroundResource(R.color.ElectricBlue);
                activity.portraitView.setBackgroundResource(R.color.ElectricBlue);
                PatientRecord.upsertPatientField(activity.appContext, PatientCreateActivity.patientId, "Gender", "M");
                break;
            case R.id.rb_PatientCreate_Female:
                activity.genderLabel.setText(sex_female);
                activity.contentLayout.setBackgroundResource(R.color.PigPink);
                activity.addressLayout.setBackgroundResource(R.color.PigPink);
                activity.portraitView.setBackgroundResource(R.color.PigPink);
                PatientRecord.upsertPatientField(activity.appContext, PatientCreateActivity.patientId, "Gender", "F");
                break;
        }
    }
}
