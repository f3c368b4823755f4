/*
 * Handles the choice made in the long-press photo dialog. Index 0 is the reserved entry and does
 * nothing. Any other index shows a toast with the card id of the current patient from
 * MainActivity.patientManager.
 */
package app.boca;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

class GalleryItemDialogListener implements DialogInterface.OnClickListener {

    GalleryItemDialogListener(GalleryItemLongClickListener owner, File file, Context context) {
        this.owner = owner;
        this.file = file;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the position in the menu array built by GalleryItemLongClickListener: 0 is the
        // reserved item and 1 is back to gallery.
        switch (which) {
        case 0:// 预留功能，不做处理
            break;
        default:// 返回图库
            Toast.makeText(context, "Back to Gallery of "+MainActivity.patientManager.getCardId(), Toast.LENGTH_SHORT).show();
        }

    }

    final GalleryItemLongClickListener owner;
    private final Context context;
    private final File file;
}
