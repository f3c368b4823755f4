/*
 * Shows the chosen skin-moisture text and maps it to one of three fixed codes stored in
 * "Near_skin_Wettability". The label on screen may be localized; the stored code is not.
 */
package app.boca;

import android.view.View;
import android.widget.AdapterView;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

class SkinWettabilitySelectionListener implements AdapterView.OnItemSelectedListener {

    final PatientDataActivity activity;

    SkinWettabilitySelectionListener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id) {

        //得到選擇項目的 String

        String sp_SkinWettability_Value = parent.getSelectedItem().toString();

        //show string

        Logger.info("PDA", "PDA<--initViews sp_SkinWettability_Value 選擇: " + sp_SkinWettability_Value);

        // The label shows the spinner text exactly, while the record gets the mapped code.
        activity.skinWettabilityText.setText(sp_SkinWettability_Value);

        String skinWet;

        String String_Patient_SkinMoisture_Maceration = activity.getResources().getString(R.string.Patient_SkinMoisture_Maceration);

        String String_Patient_SkinMoisture_Dry = activity.getResources().getString(R.string.Patient_SkinMoisture_Dry);


        // Compared with the current localized strings, ignoring case. For example, a label equal
        // to the Dry resource stores "Dry".
        if (sp_SkinWettability_Value.equalsIgnoreCase(String_Patient_SkinMoisture_Maceration)) {

            skinWet = "Maceration";//浸濕 ， 磨白 ， 磨爛 ， 攖淫

        } else if (sp_SkinWettability_Value.equalsIgnoreCase(String_Patient_SkinMoisture_Dry)) {

            skinWet = "Dry"; //乾燥

        } else {

            // Any text that matches neither resource, including the normal entry, is stored as
            // "Normal".
            skinWet = "Normal"; //正常

        }

        //Upsert DB 報告選項 (Normal, Dry, Maceration)

        PatientRecord.setPatientField(activity.context, PatientDataActivity.patientId, "Near_skin_Wettability", skinWet);
    }

    /**
     * Clearing the selection changes neither the label nor the record.
     */
    @Override
    public void onNothingSelected(AdapterView parent) {

    }
}
