/*
 * Shows the chosen wound-type label and stores a code looked up by the spinner position, so the
 * displayed label and the stored value come from different sources.
 */
package app.boca;

import android.view.View;
import android.widget.AdapterView;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

class WoundTypeSelectionListener implements AdapterView.OnItemSelectedListener {
    final PatientDataActivity activity;

    WoundTypeSelectionListener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        //得到選擇項目的 String

        String sp_WoundType_Value = parent.getSelectedItem().toString();

        //show string

        Logger.info("PDA", "PDA<--initViews sp_WoundType_Value = [" + position + "]" + sp_WoundType_Value);

        // The label is display only; the record gets the code picked by position.
        activity.woundTypeText.setText(sp_WoundType_Value);

        //Upsert DB pwtCode

        PatientRecord.setPatientField(activity.context,PatientDataActivity.patientId,"Wound_type",PwtConfig.pwtValues[position]);
    }

    /**
     * Clearing the selection changes neither the label nor the record.
     */
    @Override
    public void onNothingSelected(AdapterView parent) {

    }
}
