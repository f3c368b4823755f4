/*
 * Stores the state of one medical-history checkbox for the current patient under the code
 * "PMH_008".
 */
package app.boca;

import android.view.View;
import android.widget.CheckBox;

import nds.boca.util.PatientRecord;

class PmhCheckBox008Listener implements View.OnClickListener {
    final PatientDataActivity activity;

    PmhCheckBox008Listener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onClick(View v) {

        // The new checked state is passed on, so unchecking also updates the record.
        boolean checked = ((CheckBox) v).isChecked();

        PatientRecord.setMedicalHistoryRecord(activity.context, PatientDataActivity.patientId, "PMH_008", checked);

    }

}
