/*
 * Copies the exudate spinner's chosen text to a label and stores that same text in the "Exudate"
 * field, so the stored value is the displayed, possibly localized, string.
 */
package app.boca;

import android.view.View;
import android.widget.AdapterView;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

class ExudateSelectionListener implements AdapterView.OnItemSelectedListener {

    final PatientDataActivity activity;

    ExudateSelectionListener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id) {

        //得到選擇項目的 String

        String sp_Exudate_Value = parent.getSelectedItem().toString();

        //show string

        Logger.info("PDA", "PDA<-- initViews sp_Exudate_Value 選擇: " + sp_Exudate_Value);

        activity.exudateText.setText(sp_Exudate_Value);

        // The selected item's text is stored as it is, not its position.
        PatientRecord.setPatientField(activity.context,PatientDataActivity.patientId,"Exudate",sp_Exudate_Value);
    }

    /**
     * Clearing the selection changes neither the label nor the record.
     */
    @Override
    public void onNothingSelected(AdapterView parent) {

    }
}
