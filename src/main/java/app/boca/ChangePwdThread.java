/*
 * Runs one password change against the server off the UI thread and reports the outcome to
 * ChangePwdActivity through a handler on the main looper. It reads the account, the old password
 * and the new password from the activity's text fields and builds a GET URL to the update_account
 * path with an encoded query. It passes the reply stream to XmlReplyParser.parseBocaReply and
 * splits the result on "&" into request, message and info parts. A fail message also rewrites
 * subjectText through post. Any exception becomes a STEP_SERVER_NO_REPONSE message. The body runs
 * once, because it clears activity.threadRunning before the loop condition is checked again.
 */
package app.boca;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import nds.boca.util.Logger;
import nds.boca.util.XmlReplyParser;

/**
 * Worker thread bound to one ChangePwdActivity. run() does nothing unless activity.threadRunning
 * is already true when the thread starts.
 */
class ChangePwdThread extends Thread {
    ChangePwdThread(ChangePwdActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only one pass can be allowed. Looper.prepare() may be called just once per thread and
        // throws on a second call, and the body always clears threadRunning at its end.
        while (activity.threadRunning) {
            // prepare a thread to be a looper, and associate with the thread.
            // Must call loop()
            Looper.prepare();
            
            // build the query fields of the password change
            String account = activity.idText.getText().toString();
            // The fields are read from this worker thread, so they hold whatever the user typed
            // when the thread started.
            String password = activity.origPwdInput.getText().toString();
            String new_password = activity.pwdInput.getText().toString();
            StringBuilder sb = new StringBuilder();
            // Each value goes through Uri.encode, so a password containing "&" or "=" cannot split
            // the query. For example "a&b" is sent as "a%26b".
            if (account != "")
                sb.append("account=" + Uri.encode(account));
            if (password != "")
                sb.append("&pass=" + Uri.encode(password));
            if (new_password != "")
                sb.append("&new_pass=" + Uri.encode(new_password));
            // the query carries passwords, so only the account is logged
            Logger.debug("CPA", "CPA<--sb_query account=" + account);

            // make the Uri for the update_account node
            URI uri = null;
            try {
                // The multi-argument URI constructor quotes every "%" it is given. The pre-encoded
                // query is therefore kept out of it, otherwise "%26" would turn into "%2526".
                uri = new URI(
                        PwtConfig.server().getScheme(),
                        // user_info
                        null,
                        // host
                        PwtConfig.server().getHost(),
                        // port
                        PwtConfig.server().getPort(),
                        // path
                        "/blueocean/Service_BOCA.svc/update_account",
                        // query: appended below, its values already encoded
                        null,
                        // fragment
                        null);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            String str_url_change_pwd = uri.toASCIIString() + "?" + sb;
            Logger.debug("CPA", "CPA<--thread starts! str_url_change_pwd="
                    + uri.getHost() + uri.getPath());

            try {
                // A fresh client is made on every run, and its connection manager is shut down
                // once the reply has been handled.
                HttpClient httpclient = new DefaultHttpClient();

                // create HTTP connection
                HttpGet httpget = new HttpGet(str_url_change_pwd);

                HttpResponse response = httpclient.execute(httpget);

                // Retrieve the response entity
                HttpEntity entity = response.getEntity();
                // getContentLength() returns -1 when the server sends no length. The value is only
                // logged here.
                long totalLen = entity.getContentLength();
                InputStream instream = entity.getContent();
                if (instream != null) {
                    Logger.debug("CPA", "CPA<--HttpEntity len=" + totalLen);
                    
                    // the service common tool and return the reply xml string
                    String reply = XmlReplyParser.parseBocaReply(activity.context, instream);
                    Logger.debug("CPA", "CPA<--reply = " + reply);
                    // The reply needs at least three "&"-separated parts. With fewer, the index
                    // into replyContent throws, and the catch below reports that as no response.
                    String[] replyContent = reply.split("&");
                    String request = replyContent[0];
                    String reply_msg = replyContent[1];
                    String reply_desc = "";
                    String reply_info = replyContent[2];
                    // The message is compared case-insensitively with string resources. On success
                    // reply_desc copies it for the log only. In both cases reply_msg itself is
                    // what goes to the handler.
                    if (reply_msg.equalsIgnoreCase(activity.getResources().getString(
                            R.string.BOCA_WEB_REPLY_SUCCEED))) {
                        reply_desc = reply_msg;
                    } else if (reply_msg.equalsIgnoreCase(activity.getResources().getString(
                            R.string.BOCA_WEB_REPLY_FAIL))) {
                        // views may only be changed on the UI thread
                        activity.subjectText.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.subjectText.setText(R.string.ChangePwd_Msg_SyncFailandRetry);
                            }
                        });
                    }
                    Logger.debug("CPA", "CPA<--reply_msg=" + reply_msg + ", reply_desc="
                            + reply_desc);
                    
                    if (reply != null) {
                            // A new ChangePwdHandler on the main looper replaces activity.handler,
                            // so the result is handled on the UI thread and not on this worker.
                            Looper looper = Looper.getMainLooper();

                            // set the handler associated with MainLooper of UI thread!
                            activity.handler = new ChangePwdHandler(activity, looper);

                            activity.handler.removeMessages(R.integer.STEP_RETURN_RESULT);

                            Bundle b = new Bundle(4);
                            // The bundle key is the text of the BOCA_WEB_REPLY_NODE_MSG resource,
                            // so the handler must read the message under that same text.
                            b.putString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_MSG), reply_msg);
                            // send the result to the main activity
                            Thread.sleep(50);
                            Message m = new Message();
                            // what holds the resource id R.integer.STEP_RETURN_RESULT, not the
                            // integer value stored in it, so the handler has to compare against
                            // the id.
                            m.what = R.integer.STEP_RETURN_RESULT;
                            m.setData(b);
                            // sendMessage only queues the message on the main looper.
                            // handleMessage runs later on the UI thread, after this thread has
                            // moved on.
                            activity.handler.sendMessage(m);
                        }
                }

                // Shutdown keep-alive and pending connections
                httpclient.getConnectionManager().shutdown();
                Logger.debug("CPA", "CPA<--Shutdown the http client connection");

            } catch (Exception e) {
                // Network errors, an unreadable reply and a short reply split all land here. The
                // handler gets the timeout/broken status text under the key named by the
                // BOCA_WEB_REPLY_NORESPONSE resource.
                Looper looper = Looper.getMainLooper();
                // set the handler associated with MainLooper of UI thread!
                activity.handler= new ChangePwdHandler(activity, looper);
                activity.handler.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);
                Bundle b = new Bundle();
                b.putString(
                        activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE),
                        activity.getResources().getString(
                                R.string.StatusMsg_Network_TimeoutAndBroken));
                Message m = new Message();
                m.what = R.integer.STEP_SERVER_NO_REPONSE;
                m.setData(b);
                activity.handler.sendMessage(m);
            }
            // Clearing the flag stops the outer while loop after this single pass.
            activity.threadRunning = false;
            // nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
            Looper.myLooper().quit();
            Looper.loop();
        }
    }
    
    /**
     * The activity whose fields this thread reads and writes from off the UI thread: the text
     * views, threadRunning and handler.
     */
    final ChangePwdActivity activity;
}
