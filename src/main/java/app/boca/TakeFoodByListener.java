/*
 * Records how the patient takes food from a radio group and shows the stored code itself as the
 * label.
 */
package app.boca;

import android.widget.RadioGroup;

import nds.boca.util.PatientRecord;

class TakeFoodByListener implements RadioGroup.OnCheckedChangeListener {
    final PatientDataActivity activity;

    TakeFoodByListener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onCheckedChanged(RadioGroup group, int checkedId) {

        String take_food_by;

        switch (checkedId) {

            case R.id.rb_PatientData_TakeFoodBy_TubeFeeding:

                take_food_by = "TubeFeeding";

                break;

            case R.id.rb_PatientData_TakeFoodBy_Others:

                take_food_by = "Others";

                break;

            // The mouth button and every unlisted id, including -1 from a cleared group, give
            // "Mouth".
            default:

                take_food_by = "Mouth";

                break;

        }

        // The English code is shown as it is, with no localized label.
        activity.takeFoodByText.setText(take_food_by);

        PatientRecord.setPatientField(activity.context, PatientDataActivity.patientId, "Take_food_by", take_food_by);

    }

}
