/*
 * Closes a dialog from one of its buttons by cancelling it, so any cancel listener set on that
 * dialog also runs.
 */
package app.boca;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {

    PatientCreateActivity activity;

    CancelDialogClickListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
