/*
 * Handles progress and result messages from the password-change request on the given looper.
 * Progress messages move the dialog; a result or no-response message closes it and shows the
 * outcome in the subject text.
 */
package app.boca;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import nds.boca.util.Logger;

/**
 * The case labels are integer resource ids used as message codes, so senders must put the same
 * values in Message.what.
 */
class ChangePwdHandler extends Handler {

    final ChangePwdActivity activity;

    public ChangePwdHandler(ChangePwdActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override

    public void handleMessage(Message msg) {

        super.handleMessage(msg);

        switch (msg.what) {

            // msg.obj must be a String holding a whole number, for example "40" sets the bar to
            // 40; any other text makes Integer.valueOf throw.
            case R.integer.STEP_UPDATE_PROGRESS:

                //更新進度條

                int progress = Integer.valueOf((String) msg.obj);

                activity.progressDialog.setProgress(progress);

                break;

            // The dialog is closed before the reply is read, so it goes away whatever the reply
            // says.
            case R.integer.STEP_RETURN_RESULT:
                //解析返回的訊息
                activity.progressDialog.dismiss();

                Bundle bundle = msg.getData();

                // The reply is looked up under a key that is itself a string resource; the sender
                // must use the same key, and it must be present, because the value is compared
                // without a null check.
                String reply_msg = bundle.getString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_MSG));

                Logger.debug("CPA", "CPA<--reply_msg = " + reply_msg);


                // Both checks ignore case, so a reply differing only in letter case still matches.
                if (reply_msg.equalsIgnoreCase(activity.getResources().getString(R.string.BOCA_WEB_REPLY_FAIL))) {

                    activity.subjectText.setText(R.string.ChangePwd_Msg_UserNotExist);

                    activity.pwdInput.requestFocus();

                    if (PwtConfig.getEngineeringMode()) {

                        activity.subjectText.setText("上次登入失敗, 工程模式, 預設 username 和 password");
                        activity.origPwdInput.setText("ACCOUNT_PLACEHOLDER");
                        activity.pwdInput.setText("PASSWORD_PLACEHOLDER");
                        activity.pwdConfirmInput.setText("PASSWORD_PLACEHOLDER");
                        activity.pwdConfirmInput.setSelection(activity.pwdConfirmInput.getText().length());
                    }

                    break;

                } else if (reply_msg.equalsIgnoreCase(activity.getResources().getString(R.string.BOCA_WEB_REPLY_SUCCEED))) {

                    activity.subjectText.setText(R.string.ChangePwd_Msg_SyncOKthenRetry);

                    // The new password is stored only after the server reports success.
                    MainActivity.appDataManager.setPassword(activity.pwdInput.getText().toString());

                    // The login screen opens two seconds later, so the message above is drawn
                    // first.
                    final Intent intent = new Intent(activity, LoginActivity.class);

                    // The Runnable is posted to this same handler, so it runs later on the same
                    // looper.
                    postDelayed(new Runnable() {
                        public void run() {
                            activity.startActivity(intent);
                        }
                    }, 2000);

                } else {

                    // Any other reply is shown as it came.
                    activity.subjectText.setText(reply_msg);


                }

                break;

            // The no-response message has its own bundle key, separate from the normal reply key.
            case R.integer.STEP_SERVER_NO_REPONSE:

                //關閉進度條

                activity.progressDialog.dismiss();

                Bundle bundle_no = msg.getData();

                String reply_noResponse = bundle_no.getString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE));

                Logger.debug("CPA", "CPA<--reply_noResponse=" + reply_noResponse);

                activity.subjectText.setText(reply_noResponse);

                break;

            // Unknown codes are only logged; the progress dialog stays as it was.
            default:

                Logger.error("CPA", "CPA<--UNKNOWN Message");

                break;

        }

    }

}
