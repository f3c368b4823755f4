/*
 * Cancel button handler for the add-patient dialog that does nothing itself; the AlertDialog
 * closes after any of its buttons is clicked, so no patient is added.
 */
package app.boca;

import android.content.DialogInterface;

class AddPatientNegativeListener implements android.content.DialogInterface.OnClickListener
{
    final AddPatientClickListener	owner;

    AddPatientNegativeListener(AddPatientClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
