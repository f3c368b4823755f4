/*
 * Sends one update of the patient being processed to the server off the UI thread and reports the
 * outcome to PatientDataActivity. The constructor takes a snapshot of the active account, its
 * password, the card id and the patient's names. run() builds the XML with PatientSaveXml for
 * request type BOCA_REQ_TYPE_PATIENT_UPDATE, stores it through setRequestXml, and POSTs
 * add_new_patient.xml to the update_patient path with 10-second timeouts.
 * XmlReplyParser.parsePatientCreateUpdate turns the reply into "&"-separated request and message
 * parts, sent to a main-looper handler as STEP_RETURN_RESULT. Exceptions become
 * STEP_SERVER_NO_REPONSE, and updateRunning is cleared after the single pass.
 */
package app.boca;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;
import nds.boca.util.PatientSaveXml;
import nds.boca.util.PractitionerRecords;
import nds.boca.util.XmlReplyParser;

class PatientUpdateThread extends Thread {
    PatientUpdateThread(PatientDataActivity activity) {
        super();
        this.activity = activity;
        
        // Read once at construction. Later edits to the record are not reflected in these fields,
        // though the XML built in run() is generated when run() executes.
        account = PractitionerRecords.loadActiveAccount(activity.context);
        password = PractitionerRecords.getAccountValue(activity.context, account, "password");
        cardId = PatientRecord.getProcessingColumn(activity.context, "Card_id");
        firstName = PatientRecord.getProcessingColumn(activity.context, "Firstname");
        lastName = PatientRecord.getProcessingColumn(activity.context, "Lastname");
    }
    
    @Override
    public void run() {
        // Runs at most once. Both exit paths clear updateRunning, and Looper.prepare() would throw
        // if called again on this thread.
        while (activity.updateRunning) {
            // prepare a thread to be a looper, and associate with the thread.
            // Must call loop()
            Looper.prepare();

            Logger.debug("PDA", "PDA<--Thread_PatientUpdate_Request name=[" + lastName + " "
                    + firstName + "]");

            // rebuild xml content
            String xmlCreate = "";
            try {
                // refresh the xml file content according to the latest one
                xmlCreate = PatientSaveXml.buildPatientSaveXml(activity.context, R.integer.BOCA_REQ_TYPE_PATIENT_UPDATE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Logger.debug("PDA", "PDA<--xmlCreate = " + xmlCreate);
            
            // reset the request_xml memento
            activity.setRequestXml(xmlCreate);

            // make the Uri for update_patient node
            URI uriUpdatePatient = null;
            try {
                uriUpdatePatient = new URI(
                        PwtConfig.server().getScheme(),
                        // user_info
                        null,
                        // host
                        PwtConfig.server().getHost(),
                        // port
                        PwtConfig.server().getPort(),
                        // path
                        "/blueocean/Service_BOCA.svc/update_patient",
                        // query
                        null,
                        // fragment
                        null);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // No query string is added. The patient data go in the POST body.
            String str_url_update_patient = uriUpdatePatient.toASCIIString();
            Logger.debug("PDA", "PDA<--PatientUpdate_ReceiveMessageThread req url="
                    + str_url_update_patient);

            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();

                // set up connection and socket timeouts
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Connect and read timeouts of 10000 ms each. Going over either one throws into
                // the catch.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                HttpConnectionParams.setSoTimeout(httpParameters, 10000);

                // setup the streaming REST post request and send the xml in the REST entity
                HttpPost httppost = new HttpPost(str_url_update_patient);
                httppost.setParams(httpParameters);

                // This is the same file name PatientSearchThread posts, so each thread sends
                // whatever the file holds when it opens it.
                File xmlFile = activity.context.getFileStreamPath("add_new_patient.xml");
                FileInputStream fin = new FileInputStream(xmlFile);
                // The entity length is the file size, so the body is sent with a fixed length.
                InputStreamEntity reqEntity = new InputStreamEntity(fin, xmlFile.length());
                httppost.setEntity(reqEntity);
                reqEntity.setContentType("binary/octet-stream");

                // post the request and receive the response
                HttpResponse response = httpClient.execute(httppost);

                // Retrieve the response entity
                HttpEntity entity = response.getEntity();
                long totalLen = entity.getContentLength();
                // Get the result stream
                InputStream instream = entity.getContent();
                if (instream != null) {
                    Logger.debug("PDA",
                            "PDA<----- PatientUpdate_ReceiveMessageThread instream reply len=" + totalLen);
                    
                    // The parser consumes the response stream and returns the "&"-joined reply.
                    String reply = XmlReplyParser.parsePatientCreateUpdate(activity.context, instream);
                    Logger.debug("PDA", "PDA<---- PatientUpdate_ReceiveMessageThread reply=["+reply+"]");
                    // At least two parts are required. A reply "a&b" gives request "a" and msg
                    // "b".
                    String[] replyContent = reply.split("&");
                    String request = replyContent[0];
                    String msg = replyContent[1];
                    Logger.debug("PDA", "PDA<---- PatientUpdate_ReceiveMessageThread msg=" + msg
                            + ", request=" + request);
                    
                    if (msg == null) {
                        // read all bytes into BAOS
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[128];
                        int len;
                        int cnt = 0;
                        // Reads the remaining body in 128-byte chunks, keeping a byte count for
                        // the progress figure.
                        while ((len = instream.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                            cnt += len;
                            if (totalLen > 0) {
                                // Truncated percentage of bytes read. 640 of 1000 gives 64, and
                                // 1000 of 1000 gives 100 and switches to the result message.
                                int per = (int) (((float) cnt / totalLen) * 100);
                                Logger.debug("PDA", "PDA<-----percent=" + per);
                                Looper looper = Looper.getMainLooper();
                                // set the handler associated with MainLooper of UI thread!
                                activity.handler = new UpdateResultHandler(activity, looper);
                                // This path uses the plain what codes 1 (progress) and 2 (result)
                                // instead of the R.integer ids used by the other messages in this
                                // thread.
                                activity.handler.removeMessages(1);

                                // send the message to the main activity to change the progress text
                                Message resultMsg = new Message();
                                if (per < 100) {
                                    resultMsg.what = 1;
                                    resultMsg.obj = String.valueOf(per);
                                } else {
                                    // get the content from baos
                                    final String result = new String(baos.toByteArray());
                                    Logger.debug("PDA", "PDA<-----result=" + result);
                                    resultMsg.what = 2;
                                    resultMsg.obj = String.valueOf(result);
                                }
                                activity.handler.sendMessage(resultMsg);
                            }
                            Thread.sleep(50);
                        }
                    }
                    else {
                        // Every parsed reply goes to a fresh main-looper handler as
                        // STEP_RETURN_RESULT, with the literal bundle keys "request" and "msg".
                        Looper looper = Looper.getMainLooper();
                        // set the handler associated with MainLooper of UI thread!
                        activity.handler = new UpdateResultHandler(activity, looper);
                        activity.handler.removeMessages(R.integer.STEP_RETURN_RESULT);
                        Bundle b = new Bundle(4);
                        b.putString("request", request);
                        b.putString("msg", msg);
                        // send the result to the main activity
                        Thread.sleep(50);
                        Message m = new Message();
                        m.what = R.integer.STEP_RETURN_RESULT;
                        m.setData(b);
                        activity.handler.sendMessage(m);
                    }
                }
                // Closed after either branch. The connection manager is shut down next, before the
                // flag is cleared.
                instream.close();

                // Shutdown keep-alive and pending connections
                httpClient.getConnectionManager().shutdown();
                activity.updateRunning = false;
                Logger.debug("PDA",
                        "PDA<--PatientUpdate_RxMsg, Shutdown https client connection");
            } catch (Exception e) {
                // Network, file and reply-format failures all end here. The bundle carries the
                // timeout/broken status text under the key named by the BOCA_WEB_REPLY_NORESPONSE
                // resource.
                Looper looper = Looper.getMainLooper();
                // set the handler associated with MainLooper of UI thread!
                activity.handler = new UpdateResultHandler(activity, looper);
                activity.handler.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);
                Bundle b = new Bundle(4);
                b.putString(
                        activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE),
                        activity.getResources().getString(
                                R.string.StatusMsg_Network_TimeoutAndBroken));
                Message m = new Message();
                m.what = R.integer.STEP_SERVER_NO_REPONSE;
                m.setData(b);
                activity.handler.sendMessage(m);
                // Clearing the flag on failure as well guarantees the while loop ends after this
                // pass.
                activity.updateRunning = false;
            }

            // run the message loop of this thread
            // nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
            Looper.myLooper().quit();
            Looper.loop();
        } 

    }
    
    /**
     * The activity whose handler, updateRunning flag and request XML this thread changes from off
     * the UI thread.
     */
    final PatientDataActivity activity;
    String account;
    String password;
    String cardId;
    /**
     * Only the names appear in run(), in the request log line.
     */
    String firstName;
    String lastName;
}
