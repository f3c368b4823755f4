/*
 * Stores the state of one special-care checkbox for the current patient under the code "PSC_007".
 */
package app.boca;

import android.view.View;
import android.widget.CheckBox;

import nds.boca.util.PatientRecord;

class PscCheckBox007Listener implements View.OnClickListener {
    final PatientDataActivity activity;

    PscCheckBox007Listener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onClick(View v) {

        // Read after the click, so this is the new state.
        boolean checked = ((CheckBox) v).isChecked();

        PatientRecord.setSpecialCareRecord(activity.context, PatientDataActivity.patientId, "PSC_007", checked);

    }

}
