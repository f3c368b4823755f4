/*
 * Dismisses the activity's progress dialog, if one is set, when that dialog is cancelled, so
 * upload or download progress is no longer shown.
 */
package app.boca;

import android.content.DialogInterface;

/**
 * Progress dialog cancel listener.
 */
class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {

  final PatientDataActivity activity;

  ProgressDialogCancelListener(PatientDataActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (activity.progressDialog != null) {
      activity.progressDialog.dismiss();
    }
  }

}
