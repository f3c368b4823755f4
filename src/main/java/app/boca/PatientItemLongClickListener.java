/*
 * Handles a long press on a patient row by making that patient the processing patient at once. It
 * then shows a menu titled with the card id, and PatientMenuClickListener acts on the choice.
 */
package app.boca;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.Map;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

class PatientItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final PatientListActivity	activity;
    private final Context context;

    PatientItemLongClickListener(PatientListActivity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, final int position, long id)
    {
        Map m = (Map) parent.getItemAtPosition(position);
        final String go_cardId = (String) m.get("Patients");

        // The context given to the constructor is used for this toast and for the menu dialog.
        Toast.makeText(context, "LongClick to DEL/EDIT: "+go_cardId, Toast.LENGTH_SHORT).show();

        // The flag is moved before the menu appears, so even choosing back to list leaves the
        // pressed patient marked processing; a current id of "Z000000000" means no earlier patient
        // is cleared.
        String originalProcessingPatient = PatientRecord.getProcessingCardId(PatientListActivity.appContext);
        if (!originalProcessingPatient.equalsIgnoreCase("Z000000000")) {
            PatientRecord.setPatientField(PatientListActivity.appContext, originalProcessingPatient, "IsProcessing", "false");
        }

        PatientRecord.setPatientField(PatientListActivity.appContext,go_cardId,"IsProcessing","true");
        Logger.debug("PLA", "PLA<--onItemClick Retire Prior and Assign New processingPatient: " + originalProcessingPatient +" --> " +go_cardId);

        // The order of these items fixes the indexes PatientMenuClickListener switches on: 0 edit,
        // 1 take photo, 2 back to list.
        final CharSequence[] dropItems = {
                activity.getResources().getString(R.string.PatientList_Alert_Menu_Edit),
                activity.getResources().getString(R.string.PatientList_Alert_Menu_TakePhoto),
                activity.getResources().getString(R.string.PatientList_Alert_Menu_BackToList)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(activity.getResources().getString(R.string.PatientList_Alert_Menu_Title) + go_cardId);
        builder.setItems(dropItems, new PatientMenuClickListener(this, position, go_cardId));
        builder.create().show();

        // Returning true consumes the long press, so the list does not also deliver a normal item
        // click.
        return true;
    }
}
