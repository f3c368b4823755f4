/*
 * Runs one patient search per start. It reads the card id and names from the activity's inputs and
 * builds an XML request with XmlRequestBuilder. The request is saved to req_patient_search.xml,
 * read back, and POSTed to search_patient2 on the configured server. The reply is parsed into
 * request, message and count parts and sent to a fresh SearchResultHandler on the main looper. A
 * null message instead selects a progress branch that sends percentages and then the full text.
 * Any failure sends STEP_SERVER_NO_REPONSE. The activity's running flag gates the loop and is
 * cleared in finally.
 */
package app.boca;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import nds.boca.util.BocaFileUtils;
import nds.boca.util.Logger;
import nds.boca.util.PatientSearchXmlParser;
import nds.boca.util.XmlRequestBuilder;

/**
 * Worker thread that posts the patient search to the web service and reports back through
 * SearchResultHandler on the main looper.
 */
class SearchRequestThread extends Thread {
    /**
     * Supplies the input fields, the running flag, the pendingTask handler slot and the resources.
     * Its views are read from this worker thread.
     */
    final PatientSearchActivity activity;

    SearchRequestThread(PatientSearchActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {

        // The server parts are read once, before the loop, and feed the URI built at [3].
        String urlType = PwtConfig.server().getScheme();
        String netLocation = PwtConfig.server().getHost();
        int port = PwtConfig.server().getPort();
        URI uri = null;
        String url;
        String xmlCreate;

        //builds request for webservice
        String cardId;
        String firstname;
        String lastname;

        // running is cleared in the finally block below, so the loop condition is false after one
        // pass.
        while (activity.running) {
            // run to update patient info
            Looper.prepare();

            // [2] builds request for webservice
            cardId = activity.cardIdInput.getText().toString();
            firstname = activity.firstNameInput.getText().toString();
            lastname = activity.lastNameInput.getText().toString();

            // The joined text goes to XmlRequestBuilder, not into the URL, and nothing here
            // encodes it. For example, card A1, Ann and Lee give
            // "card_id=A1&firstname=Ann&lastname=Lee".
            StringBuilder sb = new StringBuilder();
            if (cardId != "")
                sb.append("card_id=" + cardId);
            if (firstname != "")
                sb.append("&firstname=" + firstname);
            if (lastname != "")
                sb.append("&lastname=" + lastname);

            String param = sb.toString();
            xmlCreate = "";
            try {
                // If building fails, xmlCreate stays empty, and that empty text is still written
                // to the file and sent.
                xmlCreate = XmlRequestBuilder.buildPatientSearchXml(PatientSearchActivity.appContext, param);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.debug("PSA", "PSA<--xmlCreate=" + xmlCreate);
            // The request is written to a file and read back at [3-1]. The file name must match
            // the getFileStreamPath call below.
            BocaFileUtils.writeTextFile(PatientSearchActivity.appContext, xmlCreate, "req_patient_search.xml");

            // [3] prepare url to access patient webservice
            try {
                // The URI has no query, so all search data travels in the XML body.
                uri = new URI(
                        urlType, null, netLocation, port,
                        "/blueocean/Service_BOCA.svc/search_patient2",
                        null, null);
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
                uri = null;
            }
            url = uri.toASCIIString();
            Logger.debug("PSA", "PSA<--thread req url=" + url);

            HttpURLConnection urlConnection = null;
            StringBuilder result = new StringBuilder("");

            try {

                try {
                    URL urlObj = new URL(url);
                    urlConnection = (HttpURLConnection) urlObj.openConnection();

                    //url connection
                    urlConnection.setReadTimeout(10000 /*milliseconds*/);
                    // The connect wait is 15 seconds and the read wait 10 seconds. An expiry
                    // throws and is reported by the catch below as no response.
                    urlConnection.setConnectTimeout(15000 /*milliseconds*/);
                    urlConnection.setRequestMethod("POST");

                    // for Keep-alive
                    urlConnection.setRequestProperty("Connection", "Keep-Alive");

                    // for encoding issue, Web reply use UTF-8 to encode
                    urlConnection.setRequestProperty("accept-charset", "UTF-8");

                    urlConnection.setRequestProperty("Content-type", "text/xml");

                    urlConnection.setDoInput(true);
                    // setDoOutput(true) is needed before a request body can be written.
                    urlConnection.setDoOutput(true);

                    // do NOT use cached
                    urlConnection.setUseCaches(false);

                    // [3-1] send request xml to BOCA WEB
                    File requestFile = PatientSearchActivity.appContext.getFileStreamPath("req_patient_search.xml");
                    FileInputStream fis = new FileInputStream(requestFile);
                    // With no charset given, the reader uses the platform default, the same one
                    // getBytes uses below, so the saved text is sent back unchanged.
                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb2 = new StringBuilder();

                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines are rejoined with "\n", so the body keeps its line breaks and ends
                        // with a trailing newline.
                        sb2.append(line).append("\n");
                    }
                    br.close();

                    String postParameters = sb2.toString();
                    // getOutputStream opens the connection and sends the headers. That is why
                    // every request property and flag is set above this line.
                    OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
                    // getBytes() uses the platform default charset, which is UTF-8 on Android.
                    os.write(postParameters.getBytes());
                    os.flush();
                    // Closing the stream finishes the body. The getResponseCode call below then
                    // waits for the server's reply.
                    os.close();

                    Logger.error("PSA", "PSA<----thread getResponse(Code)[Msg] = ("
                            + urlConnection.getResponseCode() + ")["
                            + urlConnection.getResponseMessage() + "]");

                    // A non-200 code is only logged. For error codes getInputStream throws, which
                    // leads to the no-response path.
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Logger.error("PSA", "PSA<----thread Discard --> getResponse(Code)[Msg] = ("
                                + urlConnection.getResponseCode() + ")["
                                + urlConnection.getResponseMessage() + "]");
                    }

                    // [3-2] get XML reply result from BOCA WEB
                    InputStream in = urlConnection.getInputStream();
                    // The reply is decoded with the platform default charset, matching the UTF-8
                    // asked for in accept-charset.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line breaks, so the whole reply is joined into a single
                        // line.
                        result.append(line);
                    }

                    // [4-1] check how many patients from xml reply result
                    long len = result.length();
                    // An empty reply sends nothing to the UI thread.
                    if (len > 0) {
                        Logger.debug("PSA", "PSA<--instream reply len=" + len);
                        // The parser returns one string with "&" between parts, in the order
                        // request, message, patient count. A reply with fewer than three parts
                        // throws here and ends in the no-response path.
                        String reply = PatientSearchXmlParser.parseSearchReply(PatientSearchActivity.appContext, result);

                        // [4-2] ack result to UI thread
                        String[] replyParts = reply.split("&");
                        String request = replyParts[0];
                        String msg = replyParts[1];
                        String patientCountsStr = replyParts[2];
                        Logger.debug("PSA", "PSA<--patientUpdate msg=" + msg + ", request=" + request);

                        // [5-1] read the rest of the stream and report the download percentage
                        if (msg == null) {
                            // The character count of the text already read is the denominator for
                            // the percentage. With len 400 and reads of 128 bytes, the percentages
                            // run 32, 64, 96, then 128, and at 128 the collected bytes are sent as
                            // what 2.
                            int responseLen = (int) len;
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[128];
                            int length;
                            int readLength = 0;

                            // Read remaining response
                            while ((length = in.read(buffer)) != -1) {

                                outputStream.write(buffer, 0, length);
                                readLength += length;

                                if (responseLen > 0) {
                                    Message message = new Message();
                                    Looper mainLooper = Looper.getMainLooper();
                                    // pendingTask is replaced by a new main-looper handler for
                                    // every chunk, and the message goes to that newest handler.
                                    activity.pendingTask = new SearchResultHandler(activity, mainLooper);
                                    activity.pendingTask.removeMessages(1);

                                    // update UI progress status
                                    int percent = (int) ((float) readLength / (float) responseLen * 100);
                                    Logger.debug("PSA", "PSA<--downlaod percent=" + percent);
                                    if (percent < 100) {
                                        message.what = 1;
                                        message.obj = String.valueOf(percent);
                                    } else {
                                        // The collected bytes are decoded with the platform
                                        // default charset and sent as the final text.
                                        result = new StringBuilder(new String(outputStream.toByteArray()));
                                        Log.d("PSA", "PSA<--result=" + result);
                                        message.what = 2;
                                        message.obj = String.valueOf(result);
                                    }
                                    activity.pendingTask.sendMessage(message);
                                }

                                // Pauses 50 ms after each chunk. An interrupt during the sleep
                                // throws into the catch and reports no response.
                                Thread.sleep(50);
                            }
                        } else {
                            // Inform result counts after searching Patient List
                            Looper mainLooper = Looper.getMainLooper();
                            // Normal path: one STEP_RETURN_RESULT message carries the three parsed
                            // parts to the UI thread.
                            activity.pendingTask = new SearchResultHandler(activity, mainLooper);
                            activity.pendingTask.removeMessages(R.integer.STEP_RETURN_RESULT);
                            // The keys request, msg and counts match what SearchResultHandler
                            // reads.
                            Bundle bundle = new Bundle(4);
                            bundle.putString("request", request);
                            bundle.putString("msg", msg);
                            bundle.putString("counts", patientCountsStr);

                            Thread.sleep(50);
                            Message message = new Message();
                            message.what = R.integer.STEP_RETURN_RESULT;
                            message.setData(bundle);
                            activity.pendingTask.sendMessage(message);
                        }
                    }
                    in.close();

                } catch (Exception e1) {
                    // Any failure in sending or reading, including timeouts, is reported as no
                    // response with the timeout-and-broken text.
                    Looper mainLooper = Looper.getMainLooper();
                    activity.pendingTask = new SearchResultHandler(activity, mainLooper);
                    activity.pendingTask.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);
                    Bundle bundle = new Bundle(4);
                    // The key is the text of R.string.BOCA_WEB_REPLY_NORESPONSE, which
                    // SearchResultHandler reads back.
                    bundle.putString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE),
                            activity.getResources().getString(R.string.StatusMsg_Network_TimeoutAndBroken));

                    Message message = new Message();
                    message.what = R.integer.STEP_SERVER_NO_REPONSE;
                    message.setData(bundle);
                    activity.pendingTask.sendMessage(message);
                }

            } finally {
                // The connection is released even if the catch block itself throws.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                // Cleared on success and on failure, so the while loop ends after one pass and the
                // activity can tell that the search has finished.
                activity.running = false;
                Logger.info("PSA", "PSA<--release resource, Shutdown the http client connection");
            }
            // nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
            Looper.myLooper().quit();
            Looper.loop();
        }
    }
}
