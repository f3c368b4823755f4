/*
 * Handles taps on the search result list, and only in engineering mode. A tap moves the
 * IsProcessing mark from the patient returned by loadProcessingPatient to the tapped row's
 * patient. It then starts PatientDataActivity with an Intent that carries no extras, so the
 * selection is passed only through that stored mark.
 */
package app.boca;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

/**
 * Opens the data screen for a tapped row, but only in engineering mode. Outside it a tap does
 * nothing.
 */
class SearchResultClickListener implements AdapterView.OnItemClickListener {
    /**
     * Used as the Context for the Intent and to start the next screen.
     */
    final PatientSearchActivity activity;

    SearchResultClickListener(PatientSearchActivity activity) {
        this.activity = activity;
    }

    /**
     * Marks the selected patient as the one being processed and opens the patient data screen.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView av, View v, int position, long id) {
        // Each row is a map, and its "Patients" value is the patient id used as the record key.
        Map<String, String> item = (Map<String, String>) av.getItemAtPosition(position);
        // Null if the row's map has no "Patients" entry.
        String patientSelected = item.get("Patients");
        // The mode is checked on every tap, so a change takes effect on the next tap.
        if (PwtConfig.getEngineeringMode()) {
            Logger.debug("PSA", "PSA<-- Select Patient[" + position + "] --> go data page: " + patientSelected);

            // step1: reset the current processed patient status
            String patientReset = PatientRecord.loadProcessingPatient(PatientSearchActivity.appContext);
            // The old processing flag is cleared before the new one is set, so the previously
            // processing patient is no longer marked.
            PatientRecord
                    .upsertPatientField(PatientSearchActivity.appContext, patientReset, "IsProcessing", "false");

            // step2: set the new-coming patient to be current processing
            Logger.debug("PSA", "PSA<-- Pick and set processing Patient: " + patientSelected);
            PatientRecord.upsertPatientField(PatientSearchActivity.appContext, patientSelected, "IsProcessing", "true");

            // step3: go to patient data screen
            Intent intent = new Intent(activity, PatientDataActivity.class);
            // No patient id is put in the Intent; only the IsProcessing fields written above pass
            // it on.
            activity.startActivity(intent);
        }
    }
}
