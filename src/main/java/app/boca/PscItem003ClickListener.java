/*
 * Stores the clicked checkbox's state as special care entry PSC_003 for
 * PatientCreateActivity.patientId.
 */
package app.boca;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import nds.boca.util.PatientRecord;

class PscItem003ClickListener implements OnClickListener {

    PatientCreateActivity activity;

    PscItem003ClickListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Reads the state after the click has toggled it; the cast needs a CheckBox.
        boolean isChecked = ((CheckBox) v).isChecked();
        PatientRecord.setSpecialCareRecord(activity.appContext, PatientCreateActivity.patientId, "PSC_003", isChecked);
    }
}
