/*
 * Fetches the patient photo list from the server on a background thread and reports the outcome to
 * the gallery through GalleryMessageHandler on the main looper. The thread builds a request XML,
 * passes it to writeAddPatientXml, and POSTs the file add_new_patient.xml to the photo-list
 * endpoint. It then parses the reply into '&'-separated fields and stores the photo ids in the
 * static PatientGalleryActivity.photoIdString. Any exception is reported as a network timeout.
 * Both outcomes clear activity.listFetchActive, which ends the loop after one pass.
 */
package app.boca;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import nds.boca.util.Logger;
import nds.boca.util.PhotoListXml;
import nds.boca.util.PhotoListXmlParser;
import nds.boca.util.PractitionerRecords;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class PhotoListThread extends Thread {
    String userName;
    String password;
    final PatientGalleryActivity activity;

    /**
     * The user name and password are read from PractitionerRecords once, in the constructor. The
     * run loop uses neither of them.
     */
    PhotoListThread(PatientGalleryActivity activity) {
        super();
        this.activity = activity;
        this.userName = PractitionerRecords.loadActiveAccount(activity.context);
        this.password = PractitionerRecords.getAccountValue(activity.context, userName, "password");
    }

    @Override
    public void run() {
        // The loop condition is the activity's flag. Every path through the body sets it to false,
        // so the body normally runs once, and the activity can clear the flag to stop a new pass.
        while (activity.listFetchActive) {
            // This gives the thread a Looper, which the quit and loop calls at the end of the pass
            // then end.
            Looper.prepare();
            String xmlCreate = "";
            try {
                // The call passes an empty string and zero times. If it throws, the empty
                // xmlCreate is still written and sent.
                xmlCreate = PhotoListXml.buildPhotoListXml(activity.context, "", 0L, 0L); // the gallery lists every event's photos
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<---xmlCreate=" + xmlCreate);
            activity.writeAddPatientXml(xmlCreate);

            URI uri = null;
            try {
                uri = new URI(
                        PwtConfig.server().getScheme(), // use http protocol or "https"
                        null, // no userinfo
                        PwtConfig.server().getHost(), // host
                        PwtConfig.server().getPort(), // port
                        "/blueocean/Service_BOCA.svc/get_patient_photo_list", // path
                        null, // no query
                        null);   // no fragment
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // If the URI could not be built, uri is null here. This line is outside the try
            // blocks, so the NullPointerException ends the thread without a message to the UI.
            String url = uri.toASCIIString();
            Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<----thread starts url=" + url);
            try {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                BasicHttpParams connectionParams = new BasicHttpParams();
                int timeoutConnection = 10 * 1000;
                // The connect timeout and the read timeout are each 10 seconds, so a stalled
                // server lands in the catch block, which reports a timeout.
                HttpConnectionParams.setConnectionTimeout(connectionParams, timeoutConnection);  //Set the timeout in milliseconds until a connection is established. The default value is zero, that means the timeout is not used.
                int timeoutSocket = 10 * 1000;
                HttpConnectionParams.setSoTimeout(connectionParams, timeoutSocket);   //Sets the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data. A timeout value of zero is interpreted as an infinite timeout.
                HttpPost httppost = new HttpPost(url);
                httppost.setParams(connectionParams);
                // The request body is the app-private file add_new_patient.xml, sent as a stream
                // whose length is the file size.
                File addPatientFile = activity.context.getFileStreamPath("add_new_patient.xml");
                FileInputStream uploadStream = new FileInputStream(addPatientFile);
                InputStreamEntity reqEntity = new InputStreamEntity(uploadStream, addPatientFile.length());
                httppost.setEntity(reqEntity);
                reqEntity.setContentType("binary/octet-stream");
                HttpResponse httpresponse = httpclient.execute(httppost);
                HttpEntity httpentity = httpresponse.getEntity();
                long len = httpentity.getContentLength();
                InputStream instream = httpentity.getContent();
                String reply = "";
                int percent = 0;
                if (instream != null) {
                    Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<--instream reply len=" + len);
                    reply = PhotoListXmlParser.parsePhotoList(activity.context, instream);
                    Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<--Thread_DownloadList reply=" + reply);
                    // The reply has the form request&msg&counts[&ids]. A reply with fewer than
                    // three fields throws ArrayIndexOutOfBoundsException, which the catch block
                    // reports as no response.
                    String[] parts = reply.split("&");
                    String reply_request = parts[0]; // request
                    String reply_msg = parts[1]; // msg
                    String reply_counts = parts[2]; // photos nr.
                    // A count of exactly "0" stores the marker "NoPhoto". GalleryMessageHandler
                    // checks for it to skip updateViews. For any other count, a fourth field must
                    // exist.
                    if (reply_counts.equalsIgnoreCase("0")) {
                        PatientGalleryActivity.photoIdString = "NoPhoto";
                    } else {
                        PatientGalleryActivity.photoIdString = parts[3]; // photoIds
                    }
                    Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<--Thread_DownloadList" + " msg=" + reply_msg + ", request=" + reply_request + ", photoIds=" + PatientGalleryActivity.photoIdString);
                    // When msg is null, the rest of the body is read in 128-byte chunks, with a 50
                    // ms pause after each chunk.
                    if (reply_msg == null) {
                        // go on reading chunk data
                        ByteArrayOutputStream logstream = new ByteArrayOutputStream();
                        byte[] data = new byte[128];
                        int processCount = 0;
                        while (true) {
                            int count = instream.read(data);
                            if (count == -1) {
                                break;
                            }
                            logstream.write(data, 0, count);
                            processCount += count;
                            if (len > 0) {
                                // For example, 640 of 1280 bytes gives 640 / 1280f * 100 = 50. No
                                // progress is sent when the server gave no length, because len is
                                // then not positive.
                                percent = (int) (processCount / (float) len * 100);
                                Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<--- downlaod percent=" + percent);
                                // SEND message to main thread
                                Looper mainLooper = Looper.getMainLooper();
                                // A new handler on the main looper is built for each message, so
                                // handleMessage and its view updates run on the UI thread.
                                // removeMessages only clears messages queued for this new handler.
                                activity.refreshTask = new GalleryMessageHandler(activity, mainLooper);
                                activity.refreshTask.removeMessages(1);
                                Message message = new Message();
                                // Below 100 percent the message carries the percent as a string.
                                // At 100 it carries the whole buffered body.
                                if (percent < 100) {
                                    message.what = 1;
                                    message.obj = String.valueOf(percent);
                                } else {
                                    // 100%
                                    String result = new String(logstream.toByteArray());
                                    Log.d(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<-----result=" + result);
                                    message.what = 2;
                                    message.obj = String.valueOf(result);
                                }

                                activity.refreshTask.sendMessage(message);
                            }
                            Thread.sleep(50);
                        } // end of while
                    } else {
                        // **** try to send message to main thread
                        Looper mainLooper = Looper.getMainLooper();
                        activity.refreshTask = new GalleryMessageHandler(activity, mainLooper);
                        // The normal path sends one STEP_RETURN_RESULT with the three reply fields
                        // in a Bundle, which GalleryMessageHandler reads under the same keys.
                        activity.refreshTask.removeMessages(R.integer.STEP_RETURN_RESULT);
                        Bundle dataBundle = new Bundle(4);
                        dataBundle.putString("request", reply_request);
                        dataBundle.putString("msg", reply_msg);
                        dataBundle.putString("counts", reply_counts);
                        Thread.sleep(50);
                        Message message = new Message();
                        message.what = R.integer.STEP_RETURN_RESULT;
                        message.setData(dataBundle);
                        activity.refreshTask.sendMessage(message);
                    }
                }
                instream.close();
                httpclient.getConnectionManager().shutdown();
                // The flag is cleared only after the stream and client are shut down, so the outer
                // loop ends after this pass.
                activity.listFetchActive = false;
                Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<-----Shutdown https client connection");
            } catch (Exception e) {
                // SEND message to main thread
                Looper mainLooper = Looper.getMainLooper();
                activity.refreshTask = new GalleryMessageHandler(activity, mainLooper);
                activity.refreshTask.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);
                Bundle dataBundle = new Bundle(4);
                // The key is read from a string resource, and the value is the timeout message.
                // GalleryMessageHandler reads the text under the literal key ServerNoResponse.
                dataBundle.putString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE), activity.getResources().getString(R.string.StatusMsg_Network_TimeoutAndBroken));
                Message message = new Message();
                message.what = R.integer.STEP_SERVER_NO_REPONSE;
                message.setData(dataBundle);
                activity.refreshTask.sendMessage(message);
                // The flag is also cleared on failure, so a failed pass is not retried by the
                // loop.
                activity.listFetchActive = false;
            }
            // nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
            Looper.myLooper().quit();
            Looper.loop();
        } // while
    } // run()
} // list thread
