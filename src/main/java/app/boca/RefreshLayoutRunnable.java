/*
 * Rebuilds the gallery layout through the activity held by a PhotoDownloadTask.
 * PhotoDownloadTask.showResult passes it to runOnUiThread so that the rebuild runs on the UI
 * thread.
 */
package app.boca;

import nds.boca.util.Logger;

class RefreshLayoutRunnable implements Runnable {
    final PhotoDownloadTask task;

    RefreshLayoutRunnable(PhotoDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<----(onPostExecute) : runOnUiThread");
        task.activity.refreshGalleryLayout();
    }
}
