/*
 * Copies the wound-exposure spinner's chosen text to a label and stores that same text in the
 * "Expose" field.
 */
package app.boca;

import android.view.View;
import android.widget.AdapterView;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

class WoundExposeSelectionListener implements AdapterView.OnItemSelectedListener {

    final PatientDataActivity activity;

    WoundExposeSelectionListener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id) {

        //得到選擇項目的 String

        String sp_WoundExpose_Value = parent.getSelectedItem().toString();

        //show string

        Logger.info("PDA", "PDA<-- initViews sp_WoundExpose_Value 選擇: " + sp_WoundExpose_Value);

        activity.woundExposeText.setText(sp_WoundExpose_Value);

        // The displayed text is stored, not the position, so the stored value follows the
        // spinner's labels.
        PatientRecord.setPatientField(activity.context,PatientDataActivity.patientId,"Expose",sp_WoundExpose_Value);
    }

    /**
     * Clearing the selection changes neither the label nor the record.
     */
    @Override
    public void onNothingSelected(AdapterView parent) {

    }
}
