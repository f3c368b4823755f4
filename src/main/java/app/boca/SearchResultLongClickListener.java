/*
 * Handles a long press on a search result row. It shows a toast with the patient id and moves the
 * IsProcessing mark to that row's patient. It then opens a three-item AlertDialog whose choices
 * are handled by PatientActionDialogListener, which receives this listener, the row position and
 * the patient id. The mark is set before the dialog appears, so it stays whichever choice is made
 * or if the dialog is dismissed.
 */
package app.boca;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.Locale;
import java.util.Map;

import nds.boca.util.PatientRecord;

/**
 * Long-click handler that marks the row's patient as processing and offers edit, photo or
 * back-to-list actions.
 */
class SearchResultLongClickListener implements AdapterView.OnItemLongClickListener {
    final PatientSearchActivity activity;
    /**
     * Used for the toast and the dialog builder, so it must be a context that can show a dialog.
     */
    private final Context context;

    SearchResultLongClickListener(PatientSearchActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Marks the long-clicked patient as processing and shows the patient action dialog.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean onItemLongClick(AdapterView av, View v, int position, long id) {
        Map<String, String> item = (Map<String, String>) av.getItemAtPosition(position);
        // This id is used in the toast, in both IsProcessing writes and in the dialog title.
        String patientSelected = item.get("Patients");

        Toast.makeText(context, "LongClick to DEL/EDIT: " + patientSelected, Toast.LENGTH_SHORT).show();

        // step1: retire the prior processing patient (as the list does), then mark the selected one
        String originalProcessingPatient = PatientRecord.getProcessingCardId(PatientSearchActivity.appContext);
        // The earlier patient's flag is cleared only when its stored id is not Z000000000,
        // compared ignoring case; otherwise nothing is written for it.
        if (!originalProcessingPatient.equalsIgnoreCase("Z000000000")) {
            PatientRecord.setPatientField(PatientSearchActivity.appContext, originalProcessingPatient, "IsProcessing", "false");
        }
        // Runs after the clear, so a repeat press on the patient already marked writes false and
        // then true, and ends marked.
        PatientRecord
                .setPatientField(PatientSearchActivity.appContext, patientSelected, "IsProcessing", "true");

        // step2: create a list dialog
        CharSequence[] items = {
                activity.getResources().getString(R.string.PatientSearch_Alert_Menu_Edit),
                activity.getResources().getString(R.string.PatientSearch_Alert_Menu_TakePhoto),
                activity.getResources().getString(R.string.PatientSearch_Alert_Menu_BackToList)
        };

        // The builder takes the separate context field, not the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The title format string takes the patient id as its only argument.
        builder.setTitle(String.format(Locale.getDefault(), activity.getResources().getString(R.string.PatientSearch_Alert_Title), patientSelected));
        // Menu indices 0, 1 and 2 follow the order of the items array above. The listener gets the
        // row position and patient id.
        builder.setItems(items, new PatientActionDialogListener(this, position, patientSelected));
        AlertDialog alertDialog = builder.create();
        alertDialog.show(); // dialog listener works here.
        // Returning true consumes the long click, so the regular item click does not also fire.
        return true;
    }
}
