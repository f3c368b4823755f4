/*
 * Reflects the cellulitis radio choice in its label and stores one of two fixed text values in the
 * Near_skin_Cellulitis field of the patient whose id is PatientCreateActivity.patientId.
 */
package app.boca;

import android.widget.RadioGroup;
import nds.boca.util.PatientRecord;

class SkinCellulitisRadioListener implements RadioGroup.OnCheckedChangeListener {

    PatientCreateActivity activity;

    SkinCellulitisRadioListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String title = "";
        switch (checkedId) {
            case R.id.rb_PatientCreate_SkinCellulitis_Yes:
                title = activity.getResources().getString(R.string.Patient_Fistula_Yes);
                PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Near_skin_Cellulitis", "有");
                break;
            // Every id other than the Yes button, including -1 when the group is cleared, shows
            // the No text and stores the second value.
            default:
                title = activity.getResources().getString(R.string.Patient_Fistula_No);
                PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Near_skin_Cellulitis", "無");
                break;
        }

        activity.cellulitisLabel.setText(title);
    }
}
