/*
 * Downloads the current patient's portrait from the server on a background thread and reports to
 * the screen through a handler on the main looper. Each pass builds a query from the active
 * account, its password and the processing patient's id, then fetches the image with an HTTP GET.
 * It writes the bytes to a private app file and posts a STEP_RETURN_RESULT message tagged
 * "download image" to UpdateResultHandler, which then reloads the patient data. The activity's
 * portraitDownloadRunning flag, set true before start, gates the loop and is cleared once a
 * download completes.
 */
package app.boca;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;
import nds.boca.util.PractitionerRecords;

/**
 * A thread for patient portrait download and update.
 * 與server更新圖片資料的thread
 */
class PortraitDownloadThread extends Thread {

  final PatientDataActivity activity;

  PortraitDownloadThread(PatientDataActivity activity) {
    super();
    this.activity = activity;
  }

  public void run() {
    // The flag is read only at the top of each pass, so run returns at once without downloading
    // unless it was set true before start.
    while (activity.portraitDownloadRunning) {

      Looper.prepare(); // Prepare the looper so as not to give the
      // error: "Can't create
      // handler inside thread that has not called
      // Looper.prepare()"

      String str_active_acount = PractitionerRecords.loadActiveAccount(activity.context);

      String str_password = PractitionerRecords.getAccountValue(activity.context, str_active_acount, "password");
      String str_patient_id = PatientRecord.getProcessingColumn(activity.context, "Patient_id");

      // The account pair opens the query with no separator, so every later pair begins with &.
      StringBuilder sb_query = new StringBuilder();

      if (str_active_acount != "") {
        sb_query.append("account" + "=" + Uri.encode(str_active_acount));
      }

      if (str_password != "") {
        sb_query.append("&" + "pass" + "=" + Uri.encode(str_password));
      }

      sb_query.append("&" + "type=patient_portrait");

      if (str_patient_id != "") {
        // Unlike the account and password, the patient id is appended without URI encoding.
        sb_query.append("&" + "patient_id" + "=" + str_patient_id);
      }

      Logger.debug("PDA", "PDA<--- Patient_Portrait_Download_Thread " + "patient_id=" + str_patient_id);

      URI url_download_portrait = null;
      try {
        // With null query and fragment, toASCIIString yields only scheme, host, port and path; the
        // hand-built query string is joined to that with "?".
        url_download_portrait = new URI(PwtConfig.server().getScheme(), null, PwtConfig.server().getHost(), PwtConfig.server().getPort(), "/blueocean/Service_BOCA.svc/download_image",
            null, null);
      } catch (URISyntaxException e2) {
        e2.printStackTrace();
      }
      // the query values are already encoded
      String str_url_download_patient_portrait = url_download_portrait.toASCIIString() + "?" + sb_query;

      Logger.debug("PDA", "PDA<---str_url_download_patient_portrait " + "path=" + url_download_portrait.getPath());

      HttpEntity httpEntity;
      HttpClient httpClient;
      try {

        long startTime = System.currentTimeMillis();

        httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(str_url_download_patient_portrait);

        HttpResponse httpResponse = httpClient.execute(httpGet);
        // only a 200 reply holds the portrait; any other status takes the failure path below
        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
          throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode());

        httpEntity = httpResponse.getEntity();

        // The reported length can be -1 when the server sends none; it only feeds the progress
        // percentage further down.
        final long total_msg_len = httpEntity.getContentLength();

        String filename = "patient_portrait_download.png";

        InputStream inputStream = httpEntity.getContent();
        if (inputStream != null) {
          BufferedInputStream bis = new BufferedInputStream(inputStream);
          // The buffer starts at 50 bytes and grows with each appended byte, so the whole image
          // sits in memory before the file is written.
          ByteArrayBuffer baf = new ByteArrayBuffer(50);
          int current = 0;

          while ((current = bis.read()) != -1) {

            baf.append((byte) current);
          }

          // getFileStreamPath names a file in the app's private files directory, and
          // FileOutputStream overwrites any earlier download of the same name.
          final File file = activity.context.getFileStreamPath(filename);
          FileOutputStream fos = new FileOutputStream(file);
          fos.write(baf.toByteArray());
          fos.close();

          Logger.debug("PDA", "PDA<---Patient_Portrait_Download_Thread " + "costs " + (System.currentTimeMillis() - startTime) + " mSec");

          if (file != null) {
            // Tell the activity that the portrait has been saved.
            Looper mainLooper = Looper.getMainLooper();
            // A new handler bound to the main looper is stored on the activity each time, so its
            // handleMessage runs on the UI thread where views may be changed.
            activity.updateHandler = new UpdateResultHandler(activity, mainLooper);

            activity.updateHandler.removeMessages(R.integer.STEP_RETURN_RESULT);

            Bundle mBundle = new Bundle(4);
            mBundle.putString("request", "download image");

            Thread.sleep(50L);
            Message result_server_msg = new Message();
            result_server_msg.what = R.integer.STEP_RETURN_RESULT;
            result_server_msg.setData(mBundle);
            activity.updateHandler.sendMessage(result_server_msg);
          }

          else {
            // Read the rest of the reply and report the progress.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] data = new byte[128];
            int total = 0;
            int count;

            while ((count = inputStream.read(data)) != -1) {
              baos.write(data, 0, count);
              total += count;

              if (total_msg_len > 0L) {
                // Example: 640 of 1280 bytes gives 640 / 1280 * 100 = 50, sent as a progress
                // message; once total reaches the length the percent is 100, and the collected
                // bytes are sent as text in a result message instead.
                int percent = (int) ((float) total / total_msg_len * 100.0F);
                Logger.debug("PDA", "PDA<-----percent=" + percent);

                Looper mainLooper = Looper.getMainLooper();
                activity.updateHandler = new UpdateResultHandler(activity, mainLooper);

                activity.updateHandler.removeMessages(R.integer.STEP_UPDATE_PROGRESS);
                activity.updateHandler.removeMessages(R.integer.STEP_RETURN_RESULT);

                Message result_server_msg = new Message();
                if (percent < 100) {
                  result_server_msg.what = R.integer.STEP_UPDATE_PROGRESS;
                  result_server_msg.obj = String.valueOf(percent);
                } else {
                  String result = new String(baos.toByteArray());
                  Logger.debug("PDA", "PDA<--result=" + result);
                  result_server_msg.what = R.integer.STEP_RETURN_RESULT;
                  result_server_msg.obj = String.valueOf(result);
                }
                Logger.debug("PDA", "PDA<--PatientPortraitDownload result.what=" + result_server_msg.what);
                activity.updateHandler.sendMessage(result_server_msg);
              }

              Thread.sleep(50L);
            }
          }

        }

        // Must cancel the HTTP connection.
        inputStream.close();
        // Shutting down the connection manager releases the client's connections before the flag
        // is cleared to stop the outer loop.
        httpClient.getConnectionManager().shutdown();
        activity.portraitDownloadRunning = false;
        // after a download nothing is posted to this thread's looper: quit it so loop() returns
        // and the thread ends (a failure's toast below is shown through this looper, which stays)
        Looper.myLooper().quit();
      } catch (Exception e) {
        // Any failure, including the non-200 status thrown above, leaves portraitDownloadRunning
        // true and sends nothing to the handler, so the screen learns of it only through this
        // toast.
        e.printStackTrace();

        String str_temp = activity.getResources().getString(R.string.StatusMsg_Network_UnknownResponse);
        Toast.makeText(activity.context, str_temp, Toast.LENGTH_LONG).show();
      }

      Looper.loop();

    }
  }
}
