/*
 * Carries search and sync results from a worker thread back to PatientSearchActivity on the
 * supplied looper. While the work runs, progress messages update the activity's progressDialog. A
 * result or no-response message dismisses that dialog and then sets the text and color of
 * subjectView: the welcome color on success and the error color otherwise. On a "Succeed" reply
 * the patient list is rebuilt through refreshSearchList before the success text is shown.
 */
package app.boca;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import nds.boca.util.Logger;

/**
 * <li>Return result from Worker Thread to UI Thread</li>
 *
 * @See android.os.Handler
 */
class SearchResultHandler extends Handler {
    final PatientSearchActivity activity;

    public SearchResultHandler(PatientSearchActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String result;
        String processMessage;
        int percent;
        Bundle bundle;
        String reply_msg;
        String reply_request;
        String noResponse;
        String reply_counts;

        super.handleMessage(msg);
        switch (msg.what) {

            // use STEP_UPDATE_PROGRESS to update progress bar
            case R.integer.STEP_UPDATE_PROGRESS:
                processMessage = (String) msg.obj;
                // The percentage arrives as a String in msg.obj, so "80" sets the bar to 80; text
                // that is not a number throws NumberFormatException.
                percent = Integer.valueOf(processMessage);
                activity.progressDialog.setProgress(percent);
                break;

            // use STEP_RETURN_RESULT to update your views
            case R.integer.STEP_RETURN_RESULT:
                // Close the progress bar dialog
                if (activity.progressDialog != null) activity.progressDialog.dismiss();

                // GET result msg
                bundle = msg.getData();
                reply_request = bundle.getString("request");
                reply_msg = bundle.getString("msg");
                // counts and request are only logged; only msg decides which branch runs.
                reply_counts = bundle.getString("counts");
                Logger.debug("PSA", "PSA<---reply_request=[" + reply_request + "], msg=[" + reply_msg + "], counts=[" + reply_counts + "]");

                // check BOCA WEB reply result
                if (reply_msg.equalsIgnoreCase("Fail")) {
                    // On failure the server's result entry goes only to the log, and the user sees
                    // the same unknown-response text that unrecognized replies get.
                    result = bundle.getString("result");
                    activity.subjectView.setText(R.string.StatusMsg_Network_UnknownResponse);
                    activity.subjectView.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
                    Logger.debug("PSA", "PSA<---result= " + result);
                } else if (reply_msg.equalsIgnoreCase("Succeed")) {
                    // refresh patient list
                    activity.refreshSearchList();
                    // The success text is set only after refreshSearchList returns, so the list is
                    // rebuilt before the status changes.
                    activity.subjectView.setText(R.string.StatusMsg_Network_SyncBocaOK);
                    activity.subjectView.setTextColor(activity.getResources().getColor(R.color.ANCS_Welcome_String));
                } else {
                    // A reply that is neither Fail nor Succeed, compared without case, is shown
                    // like a failure but logs no result.
                    activity.subjectView.setText(R.string.StatusMsg_Network_UnknownResponse);
                    //noinspection deprecation
                    activity.subjectView.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
                }
                break;

            /*
             *  SOME error are occurred while server has NO RESPOND,
             *  such as: server NO POWER or LINE BROKEN ...
             */
            case R.integer.STEP_SERVER_NO_REPONSE:
                // Close the progress bar dialog
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                bundle = msg.getData();
                // The bundle key comes from the BOCA_WEB_REPLY_NORESPONSE string resource, not
                // from a literal, so the worker must store its message under that resource's text.
                // If the key is missing, noResponse is null.
                noResponse = bundle.getString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE));
                Logger.debug("PSA", "PSA<--reply_noResponse=" + noResponse);
                activity.subjectView.setText(noResponse);
                //noinspection deprecation
                activity.subjectView.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
                break;

            default:
                // Any what code other than the three handled above ends here and gets the
                // unknown-response text in the error color.
                Logger.error("PSA", "PSA<---UNKNOWN Message");
                activity.subjectView.setText(R.string.StatusMsg_Network_UnknownResponse);
                //noinspection deprecation
                activity.subjectView.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
                break;
        }
    }
}
