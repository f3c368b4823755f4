/*
 * Stores the state of one special-care checkbox for the current patient under the code "PSC_006".
 */
package app.boca;

import android.view.View;
import android.widget.CheckBox;

import nds.boca.util.PatientRecord;

class PscCheckBox006Listener implements View.OnClickListener {
    final PatientDataActivity activity;

    PscCheckBox006Listener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onClick(View v) {

        // The view must be a CheckBox; the cast throws otherwise.
        boolean checked = ((CheckBox) v).isChecked();

        PatientRecord.setSpecialCareRecord(activity.context, PatientDataActivity.patientId, "PSC_006", checked);

    }

}
