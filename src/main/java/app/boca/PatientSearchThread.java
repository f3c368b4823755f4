/*
 * Sends one patient search to the server off the UI thread and delivers the result to
 * PatientDataActivity through a handler on the main looper. The constructor takes a snapshot of
 * the active account, its stored password and the card id being processed. run() builds the
 * request XML with PatientSearchXml, stores it through setRequestXml, and POSTs the contents of
 * add_new_patient.xml to the search_patient2 path. PatientDataXmlParser turns the reply into
 * "&"-separated request and message parts, sent as STEP_RETURN_RESULT. Any exception is sent as
 * STEP_SERVER_NO_REPONSE, and clearing searchRunning ends the loop after one pass.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;
import nds.boca.util.PatientSearchXml;
import nds.boca.util.PractitionerRecords;
import nds.boca.util.PatientDataXmlParser;

class PatientSearchThread extends Thread {
    PatientSearchThread(PatientDataActivity activity) {
        super();
        this.activity = activity;
        
        // These values are read once, when the thread is built. A change to the active account or
        // the processing record after that is not seen by run().
        account = PractitionerRecords.loadActiveAccount(activity.context);
        password = PractitionerRecords.getAccountValue(activity.context, account, "password");
        cardId = PatientRecord.getProcessingColumn(activity.context, "Card_id");
    }

    @Override
    public void run() {
        // At most one pass is allowed. Both the success path and the catch clear searchRunning,
        // and a second Looper.prepare() on this thread would throw.
        while (activity.searchRunning) {
            // Looper.prepare(): prepare a thread to be a looper, and associate with the
            // thread. Must call loop()
            Looper.prepare();

            // initialize the required fields to search for patient 
            StringBuilder sb = new StringBuilder();
            if (account != "") sb.append("account="+account); 
            if (password != "") sb.append("&pass=" +password);
            if (cardId != "") sb.append("&card_id="+cardId);
                    
            // make the Uri for search_patient node
            URI uriSearchPatient = null;
            try {
                uriSearchPatient = new URI(
                        PwtConfig.server().getScheme(),
                        // user_info
                        null,
                        // host
                        PwtConfig.server().getHost(),
                        // port
                        PwtConfig.server().getPort(),
                        // path
                        "/blueocean/Service_BOCA.svc/search_patient2",
                        // query
                        null,
                        // fragment
                        null);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // The URL carries no query. All search data travel in the POST body.
            String str_url_search_patient = uriSearchPatient.toASCIIString();
            Logger.info("PDA", "PDA<----PatientSearch thread url= " + str_url_search_patient);

            try {
                // default http client
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response;
                
                // request method: 1 is GET, any other value is POST
                switch (2) {
                  case 1: {
                    // create HTTP connection
                    HttpGet httpget = new HttpGet(str_url_search_patient);
                    response = httpclient.execute(httpget);
                    break;
                  }
                  default: {
                    // set up connection and socket timeouts
                    BasicHttpParams httpParameters = new BasicHttpParams();
                    // 10000 ms to connect and 10000 ms of silence while reading. Going over either
                    // limit throws and ends in the no-response message.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 10000);

                    // setup the streaming REST post request and send the xml in the
                    // REST entity
                    HttpPost httppost = new HttpPost(str_url_search_patient);
                    httppost.setParams(httpParameters);
                    
                    // rebuild xml content
                    String xmlCreate = "";
                    // If building the XML fails, the error is only printed. An empty string is
                    // then stored as the request XML, and the POST still sends whatever
                    // add_new_patient.xml currently holds.
                    try {
                        xmlCreate = PatientSearchXml.buildPatientSearchXml(activity.context);
                    }catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    Logger.debug("PDA","PDA<--PatientSearch xmlCreate="+xmlCreate);
                    
                    // save the request_xml memento
                    activity.setRequestXml(xmlCreate);
                    
                    // getFileStreamPath resolves the name inside the app's private files
                    // directory. If the file is missing, FileInputStream throws and the catch
                    // reports no response.
                    File xmlFile = activity.context.getFileStreamPath("add_new_patient.xml");
                    FileInputStream fin = new FileInputStream(xmlFile);
                    // attach the body: ContentLength == < 0 means the content is chunked, > 0 means the content
                    // is finite and the number is the length.
                    InputStreamEntity reqEntity = new InputStreamEntity(fin, xmlFile.length());
                    // The body is streamed from the open file with the file's size as its length.
                    httppost.setEntity(reqEntity);
                    reqEntity.setContentType("binary/octet-stream");
                    
                    // post the request and receive the response
                    response = httpclient.execute(httppost);
                    break;
                  }
                }

                // Retrieve the response entity
                HttpEntity entity = response.getEntity();
                // get the stream and loop read the bytes
                long totalLen = entity.getContentLength();
                InputStream instream = entity.getContent();
                if (instream != null) {
                    // the service common tool and return the reply xml string
                    String reply = PatientDataXmlParser.parseReplyXml(activity.context, instream);
                    Logger.debug("PDA", "PDA<--PatientSearch reply len=" +totalLen+", stream = "+reply);
                    // At least two parts are needed. A reply "a&b" gives request "a" and msg "b",
                    // and fewer parts throw into the catch below.
                    String[] replyContent = reply.split("&");
                    String request = replyContent[0];
                    String msg = replyContent[1];
                    Logger.debug("PDA", "PDA<--PatientSearch msg="+msg + ", request="+request);
                    if (msg == null) {
                        // read all bytes into BAOS
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[128];
                        int len;
                        int cnt = 0;
                        // Reads the rest of the body in 128-byte chunks and keeps a running byte
                        // count in cnt.
                        while ((len = instream.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                            cnt += len;
                            if(totalLen > 0){
                                // per is cnt/totalLen as a truncated percentage. After 256 of 1000
                                // bytes it is 25, and "25" goes out as STEP_UPDATE_PROGRESS. When
                                // cnt reaches totalLen, per is 100 and the whole buffered text
                                // goes out as STEP_RETURN_RESULT.
                                int per = (int) (((float) cnt / totalLen) * 100);
                                Logger.debug("PDA", "PDA<-----percent=" + per);
                                Looper looper = Looper.getMainLooper();
                                // set the handler associated with MainLooper of UI thread!
                                activity.handler = new UpdateResultHandler(activity, looper);
                                activity.handler.removeMessages(R.integer.STEP_UPDATE_PROGRESS);
                                activity.handler.removeMessages(R.integer.STEP_RETURN_RESULT);

                                // send the message to the main activity to change the progress text
                                Message resultMsg = new Message();
                                if (per < 100) {
                                    resultMsg.what = R.integer.STEP_UPDATE_PROGRESS;
                                    resultMsg.obj = String.valueOf(per);
                                } else {
                                    // get the content from baos
                                    final String result = new String(baos.toByteArray());
                                    Logger.debug("PDA", "PDA<-----result=" + result);
                                    resultMsg.what = R.integer.STEP_RETURN_RESULT;
                                    resultMsg.obj = String.valueOf(result);
                                }
                                Logger.debug("PDA", "PDA<--PatientSearch result.what="+resultMsg.what);
                                activity.handler.sendMessage(resultMsg);
                            }
                            // A 50 ms pause after each chunk spaces out the progress messages.
                            Thread.sleep(50);
                        }
                    }
                    else {
                        // Every parsed reply is posted as STEP_RETURN_RESULT. The handler must
                        // read it from the bundle under the literal keys "request" and "msg".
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
                // The reply stream is closed and the client's connections are released before the
                // run flag is cleared.
                instream.close();

                httpclient.getConnectionManager().shutdown();
                activity.searchRunning = false;
                Logger.debug("PDA", "PDA<---Shutdown the http client connection");
            }
            catch (Exception e) {
                // Reached on network, file or reply-format failures. The handler gets the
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
                // The flag is cleared on the failure path as well, so the while loop always ends
                // after one pass.
                activity.searchRunning = false;
            }
            // run the message loop of this thread
            // nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
            Looper.myLooper().quit();
            Looper.loop();
        } 
    }
    
    /**
     * The activity whose handler, searchRunning flag and request XML this thread changes from off
     * the UI thread.
     */
    final PatientDataActivity activity;
    /**
     * Credential and card id snapshots taken in the constructor.
     */
    String account;
    String password;
    String cardId;
}
