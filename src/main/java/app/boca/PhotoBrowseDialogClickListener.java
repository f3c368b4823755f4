/*
 * Cancels the dialog when any of its buttons is clicked, which also runs that dialog's cancel
 * listener if one is set.
 */
package app.boca;

import android.content.DialogInterface;

class PhotoBrowseDialogClickListener implements DialogInterface.OnClickListener {
    final PhotoBrowseActivity activity;

    PhotoBrowseDialogClickListener(PhotoBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
