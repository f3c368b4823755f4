/*
 * Negative button handler that calls cancel() instead of dismiss(), so an OnCancelListener set on
 * the dialog, such as PatientSearchCancelListener, runs too.
 */
package app.boca;

import android.content.DialogInterface;

class PatientSearchNegativeListener implements android.content.DialogInterface.OnClickListener
{
    final PatientSearchActivity activity;

    PatientSearchNegativeListener(PatientSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }

}
