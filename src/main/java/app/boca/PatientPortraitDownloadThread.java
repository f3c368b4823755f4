/*
 * Downloads the portrait of the patient being processed on a worker thread. It builds a
 * download_image query from the active account's credentials and fetches it with GET, treating any
 * status but 200 as a failure. It saves the body as patient_portrait_download.png in the app's
 * private files and posts a STEP_RETURN_RESULT message with request "download image" to a
 * PatientCreateHandler on the main looper. No constructor assigns activity, so the caller must set
 * it before start(). Only a completed download clears downloadRunning; a failure shows a toast
 * through this thread's own looper, which is why Looper.prepare runs first.
 */
package app.boca;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import nds.boca.util.PractitionerRecords;
import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

class PatientPortraitDownloadThread extends Thread {
    PatientCreateActivity activity;

    @Override
    public void run() {
        String account = null;
        String pass = null;
        URI uri;

        while(activity.downloadRunning) {
            Looper.prepare();

            account = PractitionerRecords.loadActiveAccount(activity.context);
            pass = PractitionerRecords.getAccountValue(activity.context, account, "password");
            String schema = PwtConfig.server().getScheme();
            String host_name = PwtConfig.server().getHost();
            int port_num = PwtConfig.server().getPort();
            String path = "/blueocean/Service_BOCA.svc/download_image";
            String fragment = null;
            String pat_id = PatientRecord.getProcessingColumn(activity.context,"Patient_id");

            StringBuilder sb_query = new StringBuilder();
            if(account != ""){
                // With account "a b", password "p" and id 7 the query becomes
                // "account=a%20b&pass=p&type=patient_portrait&patient_id=7"; the account and
                // password are encoded, the patient id is appended as it stands.
                sb_query.append("account=" + Uri.encode(account));
            }
            if(pass != ""){
                sb_query.append("&pass=" + Uri.encode(pass));
            }
            sb_query.append("&type=patient_portrait");
            if(pat_id != ""){
                sb_query.append("&patient_id=" + pat_id);
            }
            // The encoded password is replaced with stars before logging.
            Logger.debug("PCA", "PCA<--- Patient_Portrait_Download_Thread sb_query=" + sb_query.toString().replace("&pass=" + Uri.encode(pass), "&pass=***"));
            uri = null;
            try {
                uri = new URI(schema, null, host_name, port_num, path, null, fragment);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            String str_url_download_patient_portrait = uri.toASCIIString() + "?" + sb_query; // the query values are already encoded
            // the query carries the password, so only the part before it is logged
            Logger.debug("PCA", "PDA<---str_url_download_patient_portrait =" + str_url_download_patient_portrait.split("\\?")[0]);

            HttpClient httpclient ;
            HttpGet httpget;
            try
            {
                // The start time measures how long the download and the file write take.
                long startTime = System.currentTimeMillis();
                // The client uses default parameters; unlike the upload and create threads, no
                // connect or read timeouts are set here.
                httpclient = new DefaultHttpClient();
                httpget = new HttpGet(str_url_download_patient_portrait);
                HttpResponse response = httpclient.execute(httpget);
                // an error status carries no portrait: the failure path below reports it
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) throw new IOException("download_image answered " + response.getStatusLine());
                HttpEntity entity = response.getEntity();

                long len = entity.getContentLength();
                InputStream instream = entity.getContent();
                if (instream != null)
                {
                    BufferedInputStream bis = new BufferedInputStream(instream);
                    ByteArrayBuffer baf = new ByteArrayBuffer(50);

                    int bytesRead = 0;

                    // Reads the body one byte at a time through the buffered stream into a buffer
                    // that starts at 50 bytes and grows as needed.
                    while ((bytesRead = bis.read()) != -1)
                    {
                        baf.append((byte) bytesRead);
                    }

                    // Each download replaces the previous file of the same name.
                    File f2 = activity.context.getFileStreamPath("patient_portrait_download"+".png");
                    FileOutputStream fos = new FileOutputStream(f2);
                    fos.write(baf.toByteArray());
                    fos.close();
                    long endTime = System.currentTimeMillis();
                    Logger.debug("PCA", "PCA<---Patient_Portrait_Download_Thread costs " + (endTime - startTime) + " mSec");

                    if(f2 != null){
                        Looper looper = Looper.getMainLooper();
                        activity.handler = new PatientCreateHandler(activity, looper);
                        activity.handler.removeMessages(R.integer.STEP_RETURN_RESULT);
                        // The bundle carries only "request"; no "msg" or "result" entry is set.
                        Bundle pack = new Bundle(4);
                        pack.putString("request", "download image");
                        // A 50 ms pause comes before the result is posted.
                        Thread.sleep(50);

                        Message msgResult = new Message();
                        msgResult.what = R.integer.STEP_RETURN_RESULT;
                        msgResult.setData(pack);
                        activity.handler.sendMessage(msgResult);
                    }
                    else {
                        int num_bytes;
                        byte[] tmp_buf = new byte[128];
                        int percent_downloaded;
                        int downloaded = 0;
                        ByteArrayOutputStream result_strstream = new ByteArrayOutputStream();

                        while ((num_bytes = instream.read(tmp_buf)) != -1) {
                            result_strstream.write(tmp_buf, 0, num_bytes);

                            downloaded += num_bytes;
                            if (len > 0) // known length
                            {
                                percent_downloaded = (int) (((float) downloaded / len) * 100);
                                Logger.debug("PCA", "PCA<-----percent=" + percent_downloaded);

                                Looper looper = Looper.getMainLooper();
                                activity.handler = new PatientCreateHandler(activity, looper);
                                activity.handler.removeMessages(R.integer.STEP_UPDATE_PROGRESS);
                                activity.handler.removeMessages(R.integer.STEP_RETURN_RESULT);

                                Message msg = new Message();

                                if (percent_downloaded < 100) {
                                    msg.what = R.integer.STEP_UPDATE_PROGRESS;
                                    msg.obj = String.valueOf(percent_downloaded);
                                } else {
                                    String result = new String(result_strstream.toByteArray());
                                    Logger.debug("PCA", "PCA<--result=" + result);
                                    msg.what = R.integer.STEP_RETURN_RESULT;
                                    msg.obj = String.valueOf(result);
                                }
                                Logger.debug("PCA", "PCA<--PatientPortraitDownload result.what=" + msg.what);
                                activity.handler.sendMessage(msg);
                            }
                            Thread.sleep(50);
                        }
                    }
                }
                // The stream is closed, the connection manager shut and the flag cleared, so the
                // while loop ends once loop() returns.
                instream.close();
                httpclient.getConnectionManager().shutdown();
                activity.downloadRunning = false;
                // after a download nothing is posted to this thread's looper: quit it so loop() returns
                // and the thread ends (a failure's toast below is shown through this looper, which stays)
                Looper.myLooper().quit();
            }
            catch(Exception e){
                // On failure downloadRunning stays set and the looper is not quit, so loop() below
                // keeps this thread alive to show the toast.
                e.printStackTrace();
                String no_reply_str = activity.getResources().getString(R.string.StatusMsg_Network_UnknownResponse);
                Toast.makeText(activity.context, no_reply_str, Toast.LENGTH_LONG).show();
            }
            Looper.loop();
        }
    }
}
