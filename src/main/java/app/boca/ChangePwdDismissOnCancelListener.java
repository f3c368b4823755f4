/*
 * Dismisses ChangePwdActivity's progress dialog when the dialog this listener is registered on is
 * cancelled.
 */
package app.boca;

import android.content.DialogInterface;

class ChangePwdDismissOnCancelListener implements DialogInterface.OnCancelListener {

    ChangePwdActivity activity;

    ChangePwdDismissOnCancelListener(ChangePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.progressDialog.dismiss();
    }
}
