/*
 * Stores the state of one medical-history checkbox for the current patient under the code
 * "PMH_010".
 */
package app.boca;

import android.view.View;
import android.widget.CheckBox;

import nds.boca.util.PatientRecord;

class PmhCheckBox010Listener implements View.OnClickListener {
    final PatientDataActivity activity;

    PmhCheckBox010Listener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onClick(View v) {

        // Read after the click, so this is the new state.
        boolean checked = ((CheckBox) v).isChecked();

        PatientRecord.setMedicalHistoryRecord(activity.context, PatientDataActivity.patientId, "PMH_010", checked);

    }

}
