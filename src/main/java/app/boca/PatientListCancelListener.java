/*
 * When its dialog is cancelled, dismisses the patient list activity's progress dialog, skipping
 * the call when that field is null.
 */
package app.boca;

import android.content.DialogInterface;

class PatientListCancelListener implements android.content.DialogInterface.OnCancelListener
{
    final PatientListActivity	activity;

    PatientListCancelListener(PatientListActivity activity)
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
