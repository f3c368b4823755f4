/*
 * Tells the gallery's photo adapter that its data changed, through the activity held by a
 * PhotoDownloadTask. PhotoDownloadTask.showResult posts it to the photo list view so that it runs
 * on the UI thread.
 */
package app.boca;

import nds.boca.util.Logger;

class NotifyAdapterRunnable implements Runnable {
    final PhotoDownloadTask task;

    NotifyAdapterRunnable(PhotoDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<----(onPostExecute) : lv_PatientGallery_Photos.post");
        task.activity.photoAdapter.notifyDataSetChanged();
    }
}
