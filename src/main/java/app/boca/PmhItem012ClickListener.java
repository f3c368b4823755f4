/*
 * Stores the clicked checkbox's state as medical history entry PMH_012 for
 * PatientCreateActivity.patientId.
 */
package app.boca;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import nds.boca.util.PatientRecord;

class PmhItem012ClickListener implements OnClickListener {

    PatientCreateActivity activity;

    PmhItem012ClickListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Reads the state after the click has toggled it; the cast needs a CheckBox.
        boolean isChecked = ((CheckBox) v).isChecked();
        PatientRecord.setMedicalHistoryRecord(activity.appContext, PatientCreateActivity.patientId, "PMH_012", isChecked);
    }
}
