/*
 * Shows the chosen wound type's text in its label and stores a parallel code, taken from
 * PwtConfig.pwtValues at the same position, in the Wound_type field.
 */
package app.boca;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

class WoundTypeSelectedListener implements OnItemSelectedListener {

    PatientCreateActivity activity;

    WoundTypeSelectedListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        String str = parent.getSelectedItem().toString();
        Logger.info("PCA", "PCA<--initViews sp_WoundType_Value = [" + position + "]" + str);
        activity.woundTypeLabel.setText(str);
        // PwtConfig.pwtValues needs an entry for each spinner position in the same order; e.g.
        // position 2 stores pwtValues[2], whatever the item text is.
        PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Wound_type", PwtConfig.pwtValues[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //nothing
    }
}
