/*
 * Runs on the main looper and turns messages from the portrait upload and download threads into
 * changes on the patient screen. Progress messages move the progress dialog. Result messages
 * dismiss it and show success, failure or an unstable-connection notice, and no-response messages
 * show the timeout text. A successful upload or search reply starts a PortraitDownloadThread,
 * whose own result comes back here tagged "download image" and reloads the patient data.
 */
package app.boca;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

/**
 * Update event handler.
 * 處理從BOCA server更新資料後接收到的訊息
 */
class UpdateResultHandler extends Handler {

  final PatientDataActivity activity;

  public UpdateResultHandler(PatientDataActivity activity, Looper looper) {
    super(looper);
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);

    switch (msg.what) {
      case R.integer.STEP_UPDATE_PROGRESS:
        Logger.debug("PDA", "PDA<-handleMessage, what(1)=" + msg.what);
        String s1 = (String) msg.obj;
        // obj must hold the percent as a decimal string; for example "50" from the download thread
        // sets the bar to 50.
        int percent = Integer.valueOf(s1);
        activity.progressDialog.setProgress(percent);

        break;
      case R.integer.STEP_RETURN_RESULT:
        if (activity.progressDialog != null) {
          activity.progressDialog.dismiss();
        }

        Bundle mBundle = msg.getData();
        String request_type = mBundle.getString("request");
        String reply_msg = mBundle.getString("msg");

        Logger.debug("PDA", "PDA<----reply_msg=" + reply_msg + ", request=" + request_type);
        // msg is compared ignoring case, so "fail" and "FAIL" both take this branch; a missing
        // msg, as in the download thread's result, falls through to the final else.
        if ((reply_msg != null) && reply_msg.equalsIgnoreCase("Fail")) {
          // The failure detail is read under a key taken from a string resource and placed after
          // the localized failure prefix.
          String error_result = mBundle.getString(activity.getResources().getString(R.string.UPDATEACCOUNT_REPLY_NODE_RESULT));

          error_result = activity.getResources().getString(R.string.PatientData_Msg_Update_Fail) + error_result;

          activity.statusText.setText(error_result);
          activity.statusText.setTextColor(  activity.getResources().getColor(R.color.ANCS_Error_String));
          Toast.makeText(activity.context, error_result, Toast.LENGTH_LONG).show();

        } else if ((reply_msg != null) && reply_msg.equalsIgnoreCase("Succeed")) {

          String update_ok = activity.getResources().getString(R.string.PatientData_Msg_Update_OK);

          activity.statusText.setText(update_ok);
          activity.statusText.setTextColor(  activity.getResources().getColor(R.color.ANCS_ActionBar_Title));
          Toast.makeText(activity.context, update_ok, Toast.LENGTH_LONG).show();

          // The last-update label shows the Time column of the record being processed.
          activity.lastUpdateText.setText(PatientRecord.getProcessingColumn(activity.context, "Time"));
          activity.refreshPatientData();

          // Update patient portrait from server
          if ((request_type.equalsIgnoreCase("upload image for patient portrait")) || (request_type.equalsIgnoreCase("search patient"))) {
            activity.portraitDownloadThread = new PortraitDownloadThread(activity);
            activity.portraitDownloadRunning = true;
            activity.portraitDownloadThread.start();
          }

        } else {

          // Download results carry only a request entry, so they land here and reload the screen
          // with no status text or toast.
          if (request_type.equalsIgnoreCase("download image")) {
            // The portrait download has finished.
            activity.refreshPatientData();

          } else {

            String str_temp = activity.getResources().getString(R.string.PatientData_Msg_Update_ConnectionUnstable);
            activity.statusText.setText(str_temp);
            activity.statusText.setTextColor(  activity.getResources().getColor(R.color.ANCS_Error_String));
            Toast.makeText(activity.context, str_temp, Toast.LENGTH_LONG).show();

          }

        }

        break;
      case R.integer.STEP_SERVER_NO_REPONSE:
        if (activity.progressDialog != null) {
          activity.progressDialog.dismiss();
        }

        Bundle mBundle_no_reply = msg.getData();
        // Read by the fixed key "ServerNoResponse"; a bundle without that key gives null, which
        // then reaches the label and toast.
        String reply_noResponse = mBundle_no_reply.getString("ServerNoResponse");

        Logger.debug("PDA", "PDA<--reply_noResponse=" + reply_noResponse);
        activity.statusText.setText(reply_noResponse);
        activity.statusText.setTextColor(  activity.getResources().getColor(R.color.ANCS_Error_String));
        Toast.makeText(activity.context, reply_noResponse, Toast.LENGTH_LONG).show();

        break;
      default:
        // Any other what value, including messages from other senders using this handler, is
        // reported as an unknown response.
        String str_temp = activity.getResources().getString(R.string.PatientData_Msg_Update_ResponseUnknown);
        Logger.error("PDA", "PDA<--UNKNOWN Message");
        activity.statusText.setText(str_temp);
        activity.statusText.setTextColor(  activity.getResources().getColor(R.color.ANCS_Error_String));
        Toast.makeText(activity.context, str_temp, Toast.LENGTH_LONG).show();

        break;
    }
  }

}
