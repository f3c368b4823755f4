/*
 * Copies the wound expose spinner's chosen item into its label and stores that display text in the
 * Expose field of the current patient.
 */
package app.boca;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

class WoundExposeSelectedListener implements OnItemSelectedListener {

    PatientCreateActivity activity;

    WoundExposeSelectedListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        //當您選擇一個項目時候

        String str = parent.getSelectedItem().toString();
        Logger.info("PCA", "PCA<-- initViews sp_WoundExpose_Value 選擇: " + str);
        activity.woundExposeLabel.setText(str);
        // Unlike the wettability spinner, the stored value is the item text itself, so it follows
        // whatever text the spinner's entries hold.
        PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Expose", str);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //未選擇時候的處理
    }
}
