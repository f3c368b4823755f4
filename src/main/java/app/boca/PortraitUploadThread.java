/*
 * Uploads the saved patient portrait file to the server on a background thread and passes the
 * server's parsed reply to the screen. Each pass builds the same account, password, type and
 * patient id query as the download. It posts the file with 10-second connect and read timeouts,
 * splits the XML reply into request, msg and result parts, and sends them as STEP_RETURN_RESULT to
 * an UpdateResultHandler on the main looper. Any exception sends STEP_SERVER_NO_REPONSE with a
 * network timeout text instead. When the handler sees a successful reply for the portrait upload,
 * it starts a PortraitDownloadThread to fetch the stored image back.
 */
package app.boca;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;
import nds.boca.util.PractitionerRecords;
import nds.boca.util.XmlReplyParser;

/**
 * A Thread to upload the patient portrait information.
 * 更新病患照片的thread
 */
class PortraitUploadThread extends Thread {

  final PatientDataActivity activity;

  PortraitUploadThread(PatientDataActivity activity) {
    super();
    this.activity = activity;
  }

  public void run() {
    // portraitUploadRunning must be true before start; otherwise run returns immediately without
    // uploading.
    while (activity.portraitUploadRunning) {

      Looper.prepare(); // Prepare the looper so as not to give the
      // error: "Can't create
      // handler inside thread that has not called
      // Looper.prepare()"

      String str_active_acount = PractitionerRecords.loadActiveAccount(activity.context);

      String str_password = PractitionerRecords.getAccountValue(activity.context, str_active_acount, "password");
      String str_patient_id = PatientRecord.getProcessingColumn(activity.context, "Patient_id");

      StringBuilder sb_query = new StringBuilder();

      // The account pair opens the query, so later pairs begin with &; the patient id further down
      // is appended without encoding.
      if (str_active_acount != "") {
        sb_query.append("account" + "=" + Uri.encode(str_active_acount));
      }

      if (str_password != "") {
        sb_query.append("&" + "pass" + "=" + Uri.encode(str_password));
      }

      sb_query.append("&" + "type=patient_portrait");

      if (str_patient_id != "") {
        sb_query.append("&" + "patient_id" + "=" + str_patient_id);
      }

      Logger.debug("PDA", "PDA<--- Patient_Portrait_Upload_Thread " + "patient_id=" + str_patient_id);

      URI url_upload_portrait = null;
      try {
        url_upload_portrait = new URI(PwtConfig.server().getScheme(), null, PwtConfig.server().getHost(), PwtConfig.server().getPort(), "/blueocean/Service_BOCA.svc/upload_image", null,
            null);
      } catch (URISyntaxException e2) {
        e2.printStackTrace();
      }
      // the query values are already encoded
      String str_url_upload_patient_portrait = url_upload_portrait.toASCIIString() + "?" + sb_query;

      Logger.debug("PDA", "PDA<---str_url_upload_patient_portrait " + "path=" + url_upload_portrait.getPath());

      try {

        DefaultHttpClient httpClient = new DefaultHttpClient();

        HttpParams httpParameters = httpClient.getParams();
        // Both timeouts are in milliseconds: 10000 allows ten seconds to connect and ten seconds
        // of silence while reading before an exception sends the no-response message.
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 10000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        HttpPost httpPost = new HttpPost(str_url_upload_patient_portrait);
        String filename = "patient_portrait_upload.jpeg";

        // The body comes from a fixed file in the app's private files directory that must already
        // exist; a missing file throws FileNotFoundException and takes the no-response path.
        File save_file = activity.context.getFileStreamPath(filename);

        FileInputStream fis = new FileInputStream(save_file);
        long file_len = save_file.length();
        // Giving the file length as the entity length sends a Content-Length header for the whole
        // file rather than an open-ended body.
        InputStreamEntity reqEntity = new InputStreamEntity(fis, file_len);

        reqEntity.setContentType("binary/octet-stream");

        httpPost.setEntity(reqEntity);

        HttpResponse httpResponse = httpClient.execute(httpPost);
        HttpEntity httpEntity = httpResponse.getEntity();

        long total_msg_len = httpEntity.getContentLength();

        InputStream inputStream = httpEntity.getContent();
        if (inputStream != null) {

          Logger.debug("PDA", "PDA<--- upload portrait instream len=" + total_msg_len);

          String[] ajax_msg_array;

          // parseBocaReply reduces the XML reply to one string whose parts are joined by &, e.g.
          // "a&Succeed&b" gives request a, msg Succeed and result b; fewer than three parts make
          // the indexing below throw, which the catch reports as no response.
          String reply_msg_from_server = XmlReplyParser.parseBocaReply(activity.context, inputStream);

          // The reply is "request&msg&result".
          ajax_msg_array = reply_msg_from_server.split("&");

          String ajax_request_type = ajax_msg_array[0];
          String ajax_message_type = ajax_msg_array[1];
          String ajax_response_type = ajax_msg_array[2];

          Logger.debug("PDA", "PDA<---upload portrait request=" + ajax_request_type + ", msg=" + ajax_message_type + ", result" + ajax_response_type);

          if (ajax_message_type != null) {
            Looper mainLooper = Looper.getMainLooper();
            activity.updateHandler = new UpdateResultHandler(activity, mainLooper);

            activity.updateHandler.removeMessages(R.integer.STEP_RETURN_RESULT);

            Bundle mBundle = new Bundle(4);
            // The detail goes under the key "result", while the handler reads the failure detail
            // under a key taken from a string resource, so that resource must hold the same text
            // for the detail to show.
            mBundle.putString("request", ajax_request_type);
            mBundle.putString("msg", ajax_message_type);
            mBundle.putString("result", ajax_response_type);

            Thread.sleep(50L);
            Message result_server_msg = new Message();
            result_server_msg.what = R.integer.STEP_RETURN_RESULT;
            result_server_msg.setData(mBundle);
            activity.updateHandler.sendMessage(result_server_msg);
          }

        }

        // Must cancel the HTTP connection.
        inputStream.close();
        httpClient.getConnectionManager().shutdown();
        activity.portraitUploadRunning = false;
        Logger.debug("PDA", "PDA<---Shutdown the http client connection for portrait upload");

      } catch (Exception e) {
        Looper mainLooper = Looper.getMainLooper();
        activity.updateHandler = new UpdateResultHandler(activity, mainLooper);

        activity.updateHandler.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);

        Bundle mBundle = new Bundle(4);
        // The key is taken from a string resource, while the handler reads the fixed key
        // "ServerNoResponse", so the two must match for the timeout text to reach the screen.
        mBundle.putString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE), activity.getResources().getString(R.string.StatusMsg_Network_TimeoutAndBroken));

        Message result_server_msg = new Message();
        result_server_msg.what = R.integer.STEP_SERVER_NO_REPONSE;
        result_server_msg.setData(mBundle);
        activity.updateHandler.sendMessage(result_server_msg);

      }

      Looper.loop();

    }

  }
}
