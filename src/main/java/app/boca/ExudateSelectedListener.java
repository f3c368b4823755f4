/*
 * Copies the exudate spinner's chosen item into its label and stores that same display text,
 * unconverted, in the Exudate field of the current patient.
 */
package app.boca;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

class ExudateSelectedListener implements OnItemSelectedListener {

    PatientCreateActivity activity;

    ExudateSelectedListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        //當您選擇一個項目時候

        String str = parent.getSelectedItem().toString();
        // Logs the selection under tag PCA before label and record change; onNothingSelected
        // leaves both untouched.
        Logger.info("PCA", "PCA<-- initViews sp_Exudate_Value 選擇: " + str);
        activity.exudateLabel.setText(str);
        PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Exudate", str);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //未選擇時候的處理
    }
}
