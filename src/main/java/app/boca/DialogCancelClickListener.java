/*
 * Cancels the dialog whose button was pressed, which also runs any cancel listener set on that
 * dialog.
 */
package app.boca;

import android.content.DialogInterface;

/**
 * Dialog cancel button listener.
 */
class DialogCancelClickListener implements DialogInterface.OnClickListener {

  final PatientDataActivity activity;

  DialogCancelClickListener(PatientDataActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }

}
