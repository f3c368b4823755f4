/*
 * Dismisses the owning activity's progress dialog when a dialog is cancelled, and does nothing if
 * the activity has no progress dialog.
 */
package app.boca;

import android.content.DialogInterface;

class PhotoBrowseCancelListener implements DialogInterface.OnCancelListener {
    final PhotoBrowseActivity activity;

    PhotoBrowseCancelListener(PhotoBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismiss UI Progress bar message
        if (activity.progressDialog != null) activity.progressDialog.dismiss();
    }
}
