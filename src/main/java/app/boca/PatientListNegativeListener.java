/*
 * Negative button handler that cancels rather than dismisses its dialog, so any OnCancelListener
 * set on that dialog, such as PatientListCancelListener, also runs.
 */
package app.boca;

import android.content.DialogInterface;

class PatientListNegativeListener implements android.content.DialogInterface.OnClickListener
{
    final PatientListActivity activity;

    PatientListNegativeListener(PatientListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }

}
