/*
 * Reflects the skin rash radio choice in its label and writes "Yes" or "No" to the Near_skin_Rash
 * field of the patient whose id is PatientCreateActivity.patientId.
 */
package app.boca;

import android.widget.RadioGroup;
import nds.boca.util.PatientRecord;

class SkinRashRadioListener implements RadioGroup.OnCheckedChangeListener {

    PatientCreateActivity activity;

    SkinRashRadioListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String title = "";
        switch (checkedId) {
            case R.id.rb_PatientCreate_SkinRash_Yes:
                title = activity.getResources().getString(R.string.Patient_SkinRash_Yes);
                PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Near_skin_Rash", "Yes");
                break;
            // Every id other than the Yes button, including -1 when the group is cleared, is shown
            // and stored as No.
            default:
                title = activity.getResources().getString(R.string.Patient_SkinRash_No);
                PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Near_skin_Rash", "No");
                break;
        }

        activity.skinRashLabel.setText(title);

    }
}
