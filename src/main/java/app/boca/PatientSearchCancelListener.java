/*
 * When its dialog is cancelled, dismisses the patient search activity's progress dialog if that
 * field is not null; nothing else is stopped here.
 */
package app.boca;

import android.content.DialogInterface;

class PatientSearchCancelListener implements android.content.DialogInterface.OnCancelListener
{
    final PatientSearchActivity activity;

    PatientSearchCancelListener(PatientSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (activity.progressDialog != null)
            activity.progressDialog.dismiss();
    }

}
