/*
 * Downloads a set of patient photos one by one into the Patients/<patientId> folder under the app
 * path, using basic-auth GET requests on an AsyncTask. The background pass writes each file and
 * publishes percent progress. On the UI thread, each progress update shows the bar and status text
 * and decodes whatever part of the current file exists so far. When all photos have been tried,
 * the result restores the paging buttons, shows the page label, and queues a layout refresh and an
 * adapter notify. The mutable fields fileName, statusText and imageReady carry state from the
 * background pass to the UI callbacks.
 */
package app.boca;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nds.boca.util.Logger;

class PhotoDownloadTask extends AsyncTask {

    final PatientGalleryActivity activity;
    /**
     * This is set by both the worker and the UI callbacks and is not synchronized.
     */
    boolean imageReady = false;
    String userEmail = "user@server.example";
    String password = "PASSWORD_PLACEHOLDER";
    /**
     * This is the name of the photo currently being written. showProgress reads it to find the
     * file to decode.
     */
    String fileName;
    String photoDir;
    String statusText = "";
    String[] photoIds;

    /**
     * The account and password are read from MainActivity.appDataManager when the task is created,
     * so a later change of account does not affect a running task.
     */
    public PhotoDownloadTask(PatientGalleryActivity activity, String[] photoIds) {
        super();
        this.activity = activity;
        this.photoIds = photoIds;
        userEmail = MainActivity.appDataManager.getAccount();
        password = MainActivity.appDataManager.getPassword();
        photoDir = MainActivity.appPath + File.separator + "Patients" + File.separator + PatientGalleryActivity.patientId;
        // Create Patients Folder, if not exists.
        File file = new File(photoDir);
        // The folder is created before any download so that FileOutputStream can open files in it.
        // The result of mkdirs is not checked.
        if (!file.exists()) {
            file.mkdirs();
            Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<--AsyncDownloadFile mkdir:[" + file.getPath() + "]");
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        // Arguments given to execute arrive as one String array, which becomes the loop bound in
        // downloadPhotos.
        return downloadPhotos((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        showProgress((Integer[]) values);
    }

    /**
     * The loop runs params.length times but reads ids from the photoIds field, so photoIds must
     * hold at least as many entries as params. Any exception for a photo skips it, and the method
     * always returns "All_Photos_Ready", even when every download failed.
     */
    protected String downloadPhotos(String... params) {
        int photo_total_nr = params.length;

        // a failed photo is skipped
        int i = 0;
        while (i < photo_total_nr) {

            try {
                String webUrl = PwtConfig.server() + "/blueocean/Service_BOCA.svc/download_image?type=patient_event_photos&id=" + photoIds[i];
                Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<---Current:  " + (i + 1) + " / " + photo_total_nr + ",\t url=" + webUrl);

                File targetFile = new File(photoDir, photoIds[i] + ".jpg");
                // This canonical-path check keeps each target inside photoDir. For example, with
                // photoDir /d/Patients/7 and id ../x, the target resolves to /d/Patients/x.jpg,
                // which does not start with /d/Patients/7/, so the photo is skipped.
                if (!isInsideDir(new File(photoDir), targetFile)) {
                    Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<---Skip photo with invalid id: " + photoIds[i]);
                    i++;
                    continue;
                }
                // fileName and statusText are set before the transfer starts, so the progress
                // callbacks that follow refer to this photo.
                fileName = photoIds[i] + ".jpg";
                statusText = "\u4e0b\u8f09\u5716\u7247 (" + (i + 1) + " / " + photo_total_nr + ")\n[" + photoIds[i] + "]";
                URL url = new URL(webUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                String up = this.userEmail + ":" + this.password;
                // The credentials go into a basic auth header. They are trimmed and Base64-encoded
                // without line breaks so the header value stays on one line.
                String userAuth = "Basic " + Base64.encodeToString(up.trim().getBytes("UTF-8"), Base64.NO_WRAP);
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:24.0) Gecko/20100101 Firefox/24.0");
                urlConnection.setRequestProperty("Authorization", userAuth);
                urlConnection.setRequestProperty("Host", "server.example");

                urlConnection.connect();
                // These two calls make the request run and wait for the response line. Their
                // values are not checked, so an error status still goes on to read the stream.
                urlConnection.getResponseCode();
                urlConnection.getResponseMessage();
                int imageLen = urlConnection.getContentLength();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream(), 512);
                OutputStream outputStream = new FileOutputStream(targetFile);
                byte data[] = new byte[512];
                long total = 0;
                int count;
                do {
                    count = inputStream.read(data);
                    if (count == -1) {
                        break;
                    }
                    total += count;
                    // Percent is the share of the Content-Length received so far. For example,
                    // 1024 of 2048 bytes gives 1024 * 100 / 2048 = 50. The long total keeps the
                    // multiplication from overflowing int.
                    int percentDone = (int) (total * 100 / imageLen);
                    publishProgress(new Integer[]{percentDone});
                    outputStream.write(data, 0, count);
                } while (true);

                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // A final 100 is published once the file is closed, so the last progress update
                // decodes the complete image.
                publishProgress(new Integer[]{100});
                imageReady = true;
                i++;
            } catch (Exception e) {
                i++;
            }
        }
        return "All_Photos_Ready";
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // A separator is appended to the base before the prefix test. This keeps a sibling such as
        // /d/Patients/70 from matching /d/Patients/7.
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }


    /**
     * showResult runs on the UI thread after downloadPhotos returns. It swaps the progress views
     * back to the paging buttons and shows the page as pageIndex + 1 over pageCount, for example
     * "Page 2/3" for index 1 of 3. It then queues the refresh and the adapter notify before the
     * toast.
     */
    protected void showResult(String result) {
        super.onPostExecute(result);
        activity.nextPageButton.setVisibility(View.VISIBLE);
        activity.prevPageButton.setVisibility(View.VISIBLE);
        activity.downloadProgress.setVisibility(View.INVISIBLE);
        activity.photoView.setVisibility(View.INVISIBLE);
        activity.subjectView.setText("Page " + (PatientGalleryActivity.pageIndex + 1) + "/" + PatientGalleryActivity.pageCount);
        activity.runOnUiThread(new RefreshLayoutRunnable(this));
        activity.photoListView.post(new NotifyAdapterRunnable(this));
        Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<----(onPostExecute) refreshGalleryLayout(): " + result);
        Toast.makeText(activity.context, activity.getResources().getString(R.string.PatientGallery_SwipeScreenForPhotosShowUp_String), Toast.LENGTH_LONG).show();
    }


    protected void showProgress(Integer... values) {
        activity.nextPageButton.setVisibility(View.INVISIBLE);
        activity.prevPageButton.setVisibility(View.INVISIBLE);
        activity.photoView.setVisibility(View.VISIBLE);
        activity.downloadProgress.setProgress(values[0]);
        activity.downloadProgress.setVisibility(View.VISIBLE);
        String txt = statusText + "\n" + values[0] + "%";
        activity.subjectView.setText(txt);
        // imageReady is forced to true, so every progress update decodes the file on disk as
        // written so far. decodeFile may return null for a file that is still too short to decode.
        imageReady = true;
        if (imageReady) {
            File fileImg = new File(photoDir+File.separator + fileName);
            Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<---- onProgressUpdate show img:[" + fileImg.getAbsolutePath() + "]");
            Bitmap bmImg = BitmapFactory.decodeFile(fileImg.getAbsolutePath());
            activity.photoView.setImageBitmap(bmImg);
            imageReady = false;
        }
    }

} // PhotoDownloadTask
