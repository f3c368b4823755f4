/*
 * Handles the add-patient confirm button by joining the upper-cased letter and the digits into a
 * card id. Only when that id has ten characters does it store the id, create the patient's folder,
 * refresh the list and open PatientCreateActivity for the new id.
 */
package app.boca;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

class AddPatientPositiveListener implements android.content.DialogInterface.OnClickListener
{
    private final EditText idText;
    private final EditText customText;
    final AddPatientClickListener	owner;

    AddPatientPositiveListener(AddPatientClickListener owner, final EditText idText, final EditText customText)
    {
        this.owner = owner;
        this.idText = idText;
        this.customText = customText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // E.g. "a" and "123456789" give "A123456789"; an empty letter field gives nine characters
        // and fails the check below.
        String cardId = idText.getText().toString().toUpperCase() + customText.getText().toString();
        // On a wrong length, focus only moves to the digit field and nothing is saved; the dialog
        // still closes after this button, so the user has to open it again.
        if (cardId.length() != 10) {
            customText.requestFocus();
        } else {
            // add patient_card_id to database
            PatientRecord.addPatient(PatientListActivity.appContext, cardId);

            // add patient directory on local path
            String patientPath = MainActivity.appPath + "Patients" + File.separator + cardId;
            File folder = new File(patientPath);
            if (folder.exists())
                Logger.debug("PLA", "PLA<---- exist dir="
                        + "[" + folder.getPath() + "]");
            else {
                // mkdirs also creates the Patients parent folder when it does not exist yet.
                folder.mkdirs();
                Logger.debug("PLA", "PLA<---- mkdir:" + "[" + folder.getPath()
                        + "]");
            }

            // repopulate PATIENTS
            PatientListActivity.reloadPatients();
            // The list is reloaded and the activity's list listeners are set again before leaving,
            // so the returning screen shows the new patient.
            owner.activity.setListItemListeners(PatientListActivity.appContext);

            // finish Add new Patient, then go to complete patientCreateActivity.
            Logger.debug("PLA", "PLA<---Alert Add new Patient [" + cardId + "], go patientCreateActivity.");

            Intent intent = new Intent(owner.activity.getApplicationContext(), PatientCreateActivity.class);
            // CLEAR_TOP brings an existing PatientCreateActivity in the task to the top by closing
            // the activities above it, instead of stacking another one; the new id goes under
            // PatientProcessingId.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PatientProcessingId", cardId);
            owner.activity.startActivity(intent);
        }
    }
}
