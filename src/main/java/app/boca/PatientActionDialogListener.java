/*
 * Acts on the choice made in a patient's long-click menu. Index 0 makes the chosen patient the one
 * being processed and opens PatientDataActivity. Index 1 opens TakePictureActivity for that
 * patient, and index 2 does nothing. The processing state is kept in PatientRecord's IsProcessing
 * field and in MainActivity.patientManager's card id.
 */
package app.boca;

import android.content.DialogInterface;
import android.content.Intent;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

/**
 * Handles the long-click menu. The index it receives points into the items array built in
 * SearchResultLongClickListener.
 */
class PatientActionDialogListener implements DialogInterface.OnClickListener {
    final SearchResultLongClickListener parentListener;
    private final int position;
    private final String patientId;

    /**
     * position is used only in the log; patientId is the patient that every action applies to.
     */
    PatientActionDialogListener(SearchResultLongClickListener parentListener, int position, String patientId) {
        this.parentListener = parentListener;
        this.position = position;
        this.patientId = patientId;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (id) {
            // SELECT: View Patient Data
            case 0:
                Logger.debug("PSA", "PSA<-- Select List Patient[" + position + "]=" + patientId);

                // step1: reset the current processed patient status
                String patientReset = PatientRecord.loadProcessingPatient(PatientSearchActivity.appContext);
                // Clearing the old flag before setting the new one matters when the same patient
                // is picked again: false is written first and then true, so that patient still
                // ends up marked as processing.
                PatientRecord.upsertPatientField(
                        PatientSearchActivity.appContext,
                        patientReset,
                        "IsProcessing",
                        "false"
                );

                // step2: set the new-coming patient to be current processing
                Logger.debug("PSA", "PSA<-- Pick and set processing Patient: " + patientId);
                MainActivity.patientManager.setCardId(patientId);
                PatientRecord.upsertPatientField(PatientSearchActivity.appContext, patientId, "IsProcessing", "true");

                // step3: go to patient data screen
                Intent intent = new Intent(parentListener.activity, PatientDataActivity.class);
                parentListener.activity.startActivity(intent);
                break;

            // 為此病人拍照
            case 1:
                intent = new Intent(parentListener.activity, TakePictureActivity.class);
                // With CLEAR_TOP, if TakePictureActivity is already in the task, the activities
                // above it are closed instead of a new copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // This path passes the id as an extra and leaves the IsProcessing flags unchanged.
                intent.putExtra("PatientProcessingId", patientId);
                parentListener.activity.startActivity(intent);
                break;
            case 2:
                break;
        }
    }
}
