/*
 * Handles a tap on a patient row, but only in engineering mode: it moves the IsProcessing flag
 * from the current patient to the tapped one and opens PatientDataActivity. Outside engineering
 * mode the tap has no effect.
 */
package app.boca;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

class PatientItemClickListener implements AdapterView.OnItemClickListener
{
    final PatientListActivity	activity;

    PatientItemClickListener(PatientListActivity activity)
    {
        this.activity = activity;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Map m = (Map) parent.getItemAtPosition(position);
        // The row map keeps the card id under the "Patients" key.
        String go_cardId = (String) m.get("Patients");
        if (PwtConfig.getEngineeringMode()) {
            Logger.info("PLA", "PLA<-- Select Patients[" + position + "] --> go card_id: " + go_cardId);
            // If there is patient_card == true, set it ==false, then set go_cardId == true
            String originalProcessingPatient = PatientRecord.getProcessingCardId(PatientListActivity.appContext);
            // "Z000000000" is compared ignoring case; when the current processing id equals it, no
            // earlier patient is cleared.
            if (!originalProcessingPatient.equalsIgnoreCase("Z000000000")) {
                PatientRecord.setPatientField(PatientListActivity.appContext, originalProcessingPatient, "IsProcessing", "false");
            }

            // The tapped patient is set "true" after the old one is set "false", so if both ids
            // are the same the patient ends up marked true.
            PatientRecord.setPatientField(PatientListActivity.appContext,go_cardId,"IsProcessing","true");
            Logger.info("PLA", "PLA<--onItemClick Retire Prior and Assign New processingPatient: " + originalProcessingPatient +" --> " +go_cardId);

            // The intent carries only the actFROM extra and no card id.
            Intent intent = new Intent(activity, PatientDataActivity.class);
            Logger.debug("PLA", "PLA<---onStart actFROM=" + "PatientListActivity");
            intent.putExtra("actFROM", "PatientListActivity");
            activity.startActivity(intent);

        }
    }
}
