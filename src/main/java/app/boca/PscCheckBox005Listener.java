/*
 * Stores the state of one special-care checkbox for the current patient under the code "PSC_005".
 */
package app.boca;

import android.view.View;
import android.widget.CheckBox;

import nds.boca.util.PatientRecord;

class PscCheckBox005Listener implements View.OnClickListener {
    final PatientDataActivity activity;

    PscCheckBox005Listener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onClick(View v) {

        // The new state is passed on, so unchecking also updates the special-care record.
        boolean checked = ((CheckBox) v).isChecked();

        PatientRecord.setSpecialCareRecord(activity.context, PatientDataActivity.patientId, "PSC_005", checked);

    }

}
