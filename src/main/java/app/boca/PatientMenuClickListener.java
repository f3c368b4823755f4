/*
 * Acts on the long-press menu for one patient: index 0 opens PatientDataActivity and index 1 opens
 * TakePictureActivity for the card id. Any other index, including back to list, does nothing
 * beyond the dialog closing.
 */
package app.boca;

import android.content.DialogInterface;
import android.content.Intent;

import nds.boca.util.Logger;

class PatientMenuClickListener implements android.content.DialogInterface.OnClickListener
{
    final PatientItemLongClickListener owner;
    /**
     * position is used only in the log line.
     */
    private final int position;
    private final String go_cardId;

    PatientMenuClickListener(PatientItemLongClickListener owner, final int position, String go_cardId)
    {
        this.owner = owner;
        this.position = position;
        this.go_cardId = go_cardId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent;
        switch (which) {
            case 0:

                    Logger.debug("PLA", "PLA<-- Select List Patient[" + position + "]=" + go_cardId);
                    // As with a tap on a row, the intent carries only actFROM and no card id.
                    intent = new Intent(owner.activity.getApplicationContext(), PatientDataActivity.class);
                    Logger.debug("PLA", "PLA<---onStart actFROM=" + "PatientListActivity");
                    intent.putExtra("actFROM", "PatientListActivity");
                    owner.activity.startActivity(intent);

                break;
            case 1:
                intent = new Intent(owner.activity, TakePictureActivity.class);
                // CLEAR_TOP reuses an existing TakePictureActivity in the task by closing the
                // activities above it; the card id goes under PatientProcessingId.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("PatientProcessingId", go_cardId);	// cardId
                owner.activity.startActivity(intent);

                break;
            default:
                break;
        }
    }

}
