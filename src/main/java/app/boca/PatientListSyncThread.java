/*
 * Syncs the patient list with the server in the background. It builds the request XML, saves it,
 * POSTs the saved file to the get_patient_list service and hands the parsed reply to the UI thread
 * through a PatientListHandler on the main looper. It shares the activity's running flag, which it
 * clears after one attempt, and pendingTask, which it replaces with a fresh handler before each
 * message. Any exception in the network part is reported as a no-response message instead of a
 * result.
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

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import nds.boca.util.PatientListXmlParser;
import nds.boca.util.Logger;
import nds.boca.util.PatientListXml;

class PatientListSyncThread extends Thread
{
    /**
     * The activity is shared with the UI thread: this thread reads and clears running, replaces
     * pendingTask, and reads appContext and the activity's resources.
     */
    final PatientListActivity	activity;

    PatientListSyncThread(PatientListActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // The request path and the catch below both clear running, so the loop makes one pass.
        while (activity.running) {
            // Looper.prepare gives this thread its own looper; it may be called only once per
            // thread, which the single pass allows, and the looper is quit at the end.
            Looper.prepare();
            // If building the XML throws, the empty string is still logged and saved.
            String patientXml = "";
            // ask for all patients from network.
            try {
                // create xml for patient list
                patientXml = PatientListXml.buildPatientListXml(PatientListActivity.appContext, R.integer.BOCA_REQ_TYPE_PATIENT_LIST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.debug("PLA", "PLA<--xmlCreate=" + patientXml);
            // save xml file
            activity.saveAddNewPatient(patientXml);

            URI url = null;
            try {
                // Scheme, host and port come from the server setting.
                url = new URI(PwtConfig.server().getScheme(), null, PwtConfig.server().getHost(), PwtConfig.server().getPort(), "/service/Service_BOCA.svc/get_patient_list", null, null);
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }

            String urlString = url.toASCIIString();
            Logger.debug("PLA","PLA<----thread starts url=" + urlString);

            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                // The default value is zero, that means the timeout is not used.
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                // apply the timeouts to the client
                httpClient.setParams(httpParameters);

                // execute request
                HttpPost request = new HttpPost(urlString);
                File xmlFile = PatientListActivity.appContext.getFileStreamPath("add_new_patient.xml");
                FileInputStream fis2Xml = new FileInputStream(xmlFile);
                // The file length is sent as the content length, so the file must not change
                // during the upload.
                InputStreamEntity reqEntity = new InputStreamEntity(fis2Xml, xmlFile.length());
                request.setEntity(reqEntity);
                // set XML header
                reqEntity.setContentType("binary/octet-stream");

                // A timeout or I/O error thrown here goes to the catch below and is reported as no
                // response.
                HttpEntity response_entity = httpClient.execute(request).getEntity();
                long responseLength = response_entity.getContentLength();
                InputStream in = response_entity.getContent();
                String result;

                if (in != null) {
                    Logger.debug("PLA","PLA<--instream reply len=" + responseLength);
                    // The parser returns the request code, message and count joined with '&', e.g.
                    // "12&Succeed&5" splits into "12", "Succeed" and "5". Fewer than three parts
                    // throws, and the catch handles that as no response.
                    String reply = PatientListXmlParser.parseReplyStream(PatientListActivity.appContext, in);
                    String[] strings = reply.split("&");
                    String reply_request_code = strings[0];
                    String response = strings[1];
                    String reply_counts = strings[2];

                    Logger.debug("PLA","PLA<--patientUpdate msg=" + response + ", request=" + reply_request_code);

                    if (response == null) {
                        // This branch reads the raw body in 128-byte chunks. When the length is
                        // known, it posts a progress message for each chunk, or the whole text
                        // once everything is read.
                        ByteArrayOutputStream content = new ByteArrayOutputStream();

                        // Read response into a buffered stream
                        int readBytes = 0;
                        // Downloaded size
                        int loaded = 0;
                        byte[] sBuffer = new byte[128];
                        while ((readBytes = in.read(sBuffer)) != -1) {
                            content.write(sBuffer, 0, readBytes);
                            loaded += readBytes;
                            if (responseLength > 0) {// len is known
                                // E.g. 64 of 256 bytes gives 25; the float division keeps the
                                // fraction until the cast truncates it, and reaching 100 switches
                                // to the result message.
                                int i_percent = (int) ((float) loaded / responseLength * 100.0F);
                                Logger.debug("PLA", "PLA<--- downlaod percent=" + i_percent);
                                Looper mainLoop = Looper.getMainLooper();
                                activity.pendingTask = new PatientListHandler(activity, mainLoop);
                                activity.pendingTask.removeMessages(1);
                                Message msg = new Message();
                                if (i_percent < 100) {
                                    msg.what = 1;
                                    msg.obj = String.valueOf(i_percent);
                                } else {
                                    result = new String(content.toByteArray());
                                    Log.d("PLA", "PLA<-----result=" + result);
                                    msg.what = 2;
                                    msg.obj = String.valueOf(result);
                                }
                                activity.pendingTask.sendMessage(msg);
                            }
                            // Each chunk waits 50 ms, which slows the read and spaces out the
                            // posted messages.
                            Thread.sleep(50);
                        }

                    } else {

                        Looper mainLoop = Looper.getMainLooper();// get mainLooper
                        // The parsed reply goes to the main looper as one STEP_RETURN_RESULT
                        // message with the three parts under "request", "msg" and "counts", the
                        // keys PatientListHandler reads.
                        activity.pendingTask = new PatientListHandler(activity, mainLoop);
                        activity.pendingTask.removeMessages(R.integer.STEP_RETURN_RESULT);
                        Bundle bundle = new Bundle(4);
                        bundle.putString("request", reply_request_code);
                        bundle.putString("msg", response);
                        bundle.putString("counts", reply_counts);

                        Thread.sleep(50);

                        Message msg = new Message();
                        msg.what = R.integer.STEP_RETURN_RESULT;
                        msg.setData(bundle);
                        activity.pendingTask.sendMessage(msg);
                    }
                }
                in.close();

                // Shutting down the connection manager releases the client's connections; each
                // pass builds a new client.
                httpClient.getConnectionManager().shutdown();
                // stop the sync loop
                activity.running = false;
                Logger.debug("PLA", "PLA<-----Shutdown https client connection");

            } catch (Exception e) {
                // Any exception from the request, the parse or the reply handling ends up here. It
                // is shown on the main thread as the timeout-or-broken-connection text, stored
                // under the key PatientListHandler looks up.
                Looper mainLoop = Looper.getMainLooper();
                // get mainLooper
                activity.pendingTask = new PatientListHandler(activity, mainLoop);
                activity.pendingTask.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);
                Bundle bundle = new Bundle(4);
                bundle.putString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE),
                        activity.getResources().getString(
                                R.string.StatusMsg_Network_TimeoutAndBroken));
                Message msg = new Message();
                msg.what = R.integer.STEP_SERVER_NO_REPONSE;
                msg.setData(bundle);
                activity.pendingTask.sendMessage(msg);
                activity.running = false;
            }

            // nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
            Looper.myLooper().quit();
            Looper.loop();
        }
    }
}
