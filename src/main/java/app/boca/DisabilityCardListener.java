/*
 * Records disability-card status as Yes, Applying or No, showing a label from a string array and
 * storing a one-letter code in the "Disability" field.
 */
package app.boca;

import android.widget.RadioGroup;

import nds.boca.util.PatientRecord;

class DisabilityCardListener implements RadioGroup.OnCheckedChangeListener {
    final PatientDataActivity activity;

    DisabilityCardListener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onCheckedChanged(RadioGroup group, int checkedId) {

        String sDisability_No;
        String sDisability_Yes;
        String sDisability_Apply;
        {
            // The array must have at least three entries in the order No, Yes, Applying; a shorter
            // array throws when indexed.
            String[] sa_Patient_DisabilityCard = activity.getResources().getStringArray(R.array.sa_Patient_DisabilityCard);
            sDisability_No = sa_Patient_DisabilityCard[0];
            sDisability_Yes = sa_Patient_DisabilityCard[1];
            sDisability_Apply = sa_Patient_DisabilityCard[2];
        }
        String score;

        // The codes stored are Y, A or N. For example, choosing Applying shows the label at index
        // 2 and stores "A".
        switch (checkedId) {

            case R.id.rb_PatientData_DisabilityCard_Yes:

                activity.disabilityText.setText(sDisability_Yes);

                score = "Y";

                break;

            case R.id.rb_PatientData_DisabilityCard_Applying:

                activity.disabilityText.setText(sDisability_Apply);

                score = "A";

                break;

            // Any other id, including -1 from a cleared group, is treated as No.
            case R.id.rb_PatientData_DisabilityCard_No:
            default:

                activity.disabilityText.setText(sDisability_No);

                score = "N";

                break;

        }

        // Written after the switch, so every branch stores exactly one code.
        PatientRecord.setPatientField(activity.context,PatientDataActivity.patientId,"Disability",score);
    }

}
