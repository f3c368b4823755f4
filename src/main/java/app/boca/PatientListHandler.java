/*
 * Runs on the looper it is given and turns messages from the patient list sync into UI changes on
 * PatientListActivity: progress updates, the sync result, a no-response notice, or an
 * unknown-response notice for any other code. subjectText must exist for every message, and
 * progressDialog must exist for progress updates. The message codes are the R.integer resource ids
 * the sender puts in what.
 */
package app.boca;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import nds.boca.util.Logger;

class PatientListHandler extends Handler
{
    final PatientListActivity	activity;

    public PatientListHandler(PatientListActivity activity, Looper looper)
    {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        String result;
        switch (msg.what) {
            case R.integer.STEP_UPDATE_PROGRESS:
                // For progress, obj must be a numeric String such as "40", which becomes the
                // progress value.
                int percent = Integer.valueOf((String) msg.obj);
                activity.progressDialog.setProgress(percent);

                break;
            case R.integer.STEP_RETURN_RESULT:
                if (activity.progressDialog != null)
                    activity.progressDialog.dismiss();

                // The reply bundle carries the keys "request", "msg" and "counts" as written by
                // PatientListSyncThread.
                Bundle reply = msg.getData();

                // reply_request_code
                String reply_request_code = reply.getString("request");
                // reply_code
                String reply_code = reply.getString("msg");
                // reply_counts
                String reply_counts = reply.getString("counts");

                Logger.debug("PLA", "PLA<---reply_request=[" + reply_request_code + "], msg=[" + reply_code + "], counts=[" + reply_counts + "]");
                // "msg" is compared ignoring case. "Fail" shows the bundle's "result" string in
                // the error color, "Succeed" refreshes the list and shows the success text, and
                // anything else shows the unknown-response text.
                if (reply_code.equalsIgnoreCase("Fail")) {
                    result = reply.getString("result");
                    activity.subjectText.setText("請求失敗: " + result);
                    activity.subjectText.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
                    Logger.debug("PLA", "PLA<---result= " + result);
                } else if (reply_code.equalsIgnoreCase("Succeed")) {
                    activity.refreshOnResume();
                    activity.subjectText.setText(R.string.PatientList_StatusMsg_SyncListOK);
                    activity.subjectText.setTextColor(activity.getResources().getColor(R.color.ANCS_Welcome_String));
                } else {
                    activity.subjectText.setText(R.string.StatusMsg_Network_UnknownResponse);
                    activity.subjectText.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
                }

                break;
            case R.integer.STEP_SERVER_NO_REPONSE:
                if (activity.progressDialog != null)
                    activity.progressDialog.dismiss();
                Bundle noResponseBundle = msg.getData();
                // The bundle key is the text of the BOCA_WEB_REPLY_NORESPONSE string resource, the
                // same key the sync thread uses when sending, so both sides must read it from the
                // same resources.
                String noResponseString = noResponseBundle
                        .getString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE));
                Logger.debug("PLA", "PLA<--reply_noResponse=" + noResponseString);
                activity.subjectText.setText(noResponseString);
                activity.subjectText.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
                break;
            // Any other what value only logs and shows the unknown-response text; the progress
            // dialog is left as it is.
            default:
                Logger.error("PLA", "UNKNOWN Message");
                activity.subjectText.setText(R.string.StatusMsg_Network_UnknownResponse);
                activity.subjectText.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
        }
    }
}
