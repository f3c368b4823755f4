/*
 * When a dialog is cancelled, dismisses the activity's progress dialog if one exists; the null
 * check covers the case where none was created.
 */
package app.boca;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    PatientCreateActivity activity;

    DialogCancelListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }
}
