/*
 * Opens a tapped gallery photo in whatever app handles ACTION_VIEW for its MIME type. It looks up
 * the item map in PatientGalleryActivity.photoList by position, joins its "Folder" and "FileName"
 * entries into a path, and shows a toast naming the file first.
 */
package app.boca;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import nds.boca.util.BocaFileUtils;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    GalleryItemClickListener(PatientGalleryActivity activity, Context context){
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes photoList directly, so the list order must match the order of the
        // gallery's adapter.
        HashMap<String, Object> item = (HashMap<String, Object>) PatientGalleryActivity.photoList.get(position);
        Toast.makeText(context, "Click to display: " + item.get("FileName").toString(), Toast.LENGTH_SHORT).show();
        
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        File file = new File(item.get("Folder") + File.separator + item.get("FileName").toString());
        // Get the File type of URI according to the suffix
        String type = BocaFileUtils.getMimeType(file.getName());
        intent.setDataAndType(Uri.fromFile(file), type);
        activity.startActivity(intent);
    }

    final PatientGalleryActivity activity;
    private final Context context;
}
