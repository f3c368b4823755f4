/*
 * Receives worker messages on the given looper and shows them in PhotoBrowseActivity. Progress
 * messages move the progress bar. Result and no-response messages close the progress dialog and
 * write a status into the action bar subtitle. A successful image download also calls showPhoto,
 * and a message with any other what code shows an unknown-reply subtitle.
 */
package app.boca;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import nds.boca.util.Logger;

class PhotoBrowseResultHandler extends Handler {
    final PhotoBrowseActivity activity;

    public PhotoBrowseResultHandler(PhotoBrowseActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle;
        String reply_msg;
        String reply_noResponse;
        String reply_request;
        String updateProgressMsg;
        int percent;

        super.handleMessage(msg);
        switch (msg.what) {

            // use STEP_UPDATE_PROGRESS to update progress bar
            case R.integer.STEP_UPDATE_PROGRESS:
                Logger.debug("PBA", "PBA<-handleMessage, what(1)=2131361797");
                updateProgressMsg = (String) msg.obj;
                // msg.obj must be a String that holds a decimal integer, so "45" sets the bar to
                // 45, and any other text makes Integer.valueOf throw NumberFormatException.
                percent = Integer.valueOf(updateProgressMsg);
                activity.progressDialog.setProgress(percent);
                break;
            // use STEP_RETURN_RESULT to update your views
            case R.integer.STEP_RETURN_RESULT:
                // Close the progress bar dialog
                if (activity.progressDialog != null) activity.progressDialog.dismiss();

                // GET result msg
                bundle = msg.getData();
                reply_msg = bundle.getString("msg");
                reply_request = bundle.getString("request");
                Logger.debug("PBA", "PBA<----reply_msg=" + reply_msg + ", reply_request=" + reply_request);

                // Success is decided only by the request name "download image", compared without
                // case; reply_msg is only logged. A null request, or any other request, gets the
                // unstable-connection subtitle.
                if (reply_request != null && reply_request.equalsIgnoreCase("download image")) {
                    activity.actionBar.setSubtitle("抓圖成功 ");
                    activity.showPhoto();
                } else {
                    activity.actionBar.setSubtitle("伺服器連線不穩定, 請稍候再試");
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

                // The subtitle is the text the worker stored under "ServerNoResponse"; if that key
                // is missing, getString returns null.
                reply_noResponse = bundle.getString("ServerNoResponse");
                Logger.debug("PBA", "PBA<--reply_noResponse=" + reply_noResponse);
                activity.actionBar.setSubtitle(reply_noResponse);
                break;

            default:
                Logger.error("PBA", "UNKNOWN Message");
                activity.actionBar.setSubtitle("伺服器不明回覆, 請稍候再試");
                break;
        }
    }
}
