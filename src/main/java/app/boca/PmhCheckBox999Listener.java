/*
 * Stores the state of one medical-history checkbox for the current patient under the code
 * "PMH_999".
 */
package app.boca;

import android.view.View;
import android.widget.CheckBox;

import nds.boca.util.PatientRecord;

class PmhCheckBox999Listener implements View.OnClickListener {
    final PatientDataActivity activity;

    PmhCheckBox999Listener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onClick(View v) {

        // The view must be a CheckBox; the cast throws otherwise.
        boolean checked = ((CheckBox) v).isChecked();

        PatientRecord.setMedicalHistoryRecord(activity.context, PatientDataActivity.patientId, "PMH_999", checked);

    }

}
