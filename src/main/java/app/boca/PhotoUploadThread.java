/*
 * Uploads a stored JPEG for the patient record being processed to the server's upload_image
 * service. It reports the outcome to the photo-browse screen through a PhotoBrowseResultHandler
 * bound to the main looper. run() reads time, patient and event from PatientRecord, builds the
 * query and posts the file with a Basic Authorization header. It then splits the parsed XML reply
 * into request, msg and result. Any exception is turned into a STEP_SERVER_NO_REPONSE message
 * instead. The finally block clears activity.uploading, so the loop body runs once, and only if
 * uploading is already true when run() begins.
 */
package app.boca;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import nds.boca.util.Logger;
import nds.boca.util.XmlReplyParser;

class PhotoUploadThread extends Thread {

		private final PhotoBrowseActivity activity;

		PhotoUploadThread(final PhotoBrowseActivity activity) {
			this.activity = activity;			
		}

		public void run() {

			// One pass only, because the finally block below sets uploading to false.
			while (this.activity.uploading) {

				// Gives this thread its own looper; calling prepare a second time on the same
				// thread throws, so the pass must end before the loop could repeat.
				Looper.prepare();

				String capture_time = nds.boca.util.PatientRecord.getProcessingColumn(this.activity.appContext, "Time");
				String patient_id = nds.boca.util.PatientRecord.getProcessingColumn(this.activity.appContext, "Patient_id");
				String event_id = nds.boca.util.PatientRecord.getProcessingColumn(this.activity.appContext, "Event_id");

				// With patient 12 and event 3 the query begins
				// "type=patient_event_photos&patient_id=12&event_id=3", then capture_time; the URI
				// constructor below quotes illegal characters in it.
				StringBuilder sb_query = new StringBuilder();
				sb_query.append("type=patient_event_photos");

				if (patient_id != "") {
					sb_query.append("&patient_id=" + patient_id);
				}
				if (event_id != "") {
					sb_query.append("&event_id=" + event_id);
				}
				if (capture_time != "") {
					sb_query.append("&capture_time=" + capture_time);
				}

				URI uri_upload_image = null;
				// Scheme, host and port come from PwtConfig.server(); only the service path is
				// fixed here.
				try {
					uri_upload_image = new URI(PwtConfig.server().getScheme(),
								 null,
								 PwtConfig.server().getHost(),
								 PwtConfig.server().getPort(),
								 "/blueocean/Service_BOCA.svc/upload_image",
								 sb_query.toString(),
								 null);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				String str_url_upload_photo = uri_upload_image.toASCIIString();

				Logger.debug("PBA",
					"PBA<---"+"url_upload_photo ="+str_url_upload_photo);


				HttpClient httpClient = new DefaultHttpClient();

				HttpParams httpParameters = new BasicHttpParams(); 
				// Ten seconds to connect and ten seconds of socket silence before the request
				// fails into the catch block.
				int timeoutConnection = 10000; // millisecond 
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection); 
				int timeoutSocket = 10000; //millisecond 
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				try {

					HttpPost httpPost = new HttpPost(str_url_upload_photo);
					httpPost.setParams(httpParameters);
					
					// Builds a fixed "user:password" pair that becomes the Basic Authorization
					// value below.
					String str_token = String.format("%s:%s", 
														"user@mail.example",
														"PASSWORD_PLACEHOLDER");
					final String trim_str_token = str_token.trim();

					final byte[] arr_bytes_token = trim_str_token.getBytes("UTF-8");
					// NO_WRAP: the standard alphabet and no newline, as Basic auth needs.
					final String base64_token = Base64.encodeToString(arr_bytes_token, Base64.NO_WRAP);
					final String trim_base64_token = base64_token.trim();

					Logger.debug("PBA", "PBA<---token --> base64 prepared");

					File file = this.activity.appContext.getFileStreamPath("patient_photo_upload.jpg");
					
				    FileInputStream instreamToUpload = new FileInputStream(file);    
					
					// Passing the file length together with setChunked(false) sends the body with
					// a Content-Length equal to the file size instead of chunked encoding.
					InputStreamEntity reqEntity = new InputStreamEntity(instreamToUpload, file.length());
					Logger.debug("PBA","PBA<--- upload photo file len="+file.length());

					reqEntity.setContentType("binary/octet-stream");

					reqEntity.setChunked(false);

					httpPost.setHeader("User-Agent", "");
					httpPost.setHeader("Host", "api.service.example");
					httpPost.setHeader("Content-Type", "image/jpeg");
					httpPost.addHeader("Authorization", "Basic " + trim_base64_token);
					httpPost.setEntity(reqEntity);

					// Blocks this worker thread until a reply arrives or a timeout fires.
					HttpResponse response = httpClient.execute(httpPost);

					HttpEntity resEntity = response.getEntity();

					long entityLen = resEntity.getContentLength();

					InputStream instreamReplied = resEntity.getContent();

					Logger.debug("PBA","PBA<--- upload photo replied instream len="+entityLen);

					if (instreamReplied != null) {

						Logger.debug("PBA", "PBA<--- upload photo replied instream not null and len="+entityLen);
						
						final String rawReply = XmlReplyParser.parseBocaReply(this.activity.appContext, instreamReplied);
						// The parsed reply is expected as "request&msg&result"; fewer than three
						// parts throw an index exception, which the catch block reports as no
						// server response.
						final String[] arrRawReply = rawReply.split("&");
						final String request = arrRawReply[0];
						final String msg = arrRawReply[1];
						final String result = arrRawReply[2];

						Logger.debug("PBA", "PBA<---upload photo request="+request+", msg="+msg+", result"+result);

						if(msg != null) {

							// The handler is bound to the main looper so its handleMessage runs on
							// the UI thread; removeMessages drops a pending result of the same
							// kind before the new one is sent.
							Looper looper = Looper.getMainLooper();
							this.activity.photoCallback = new PhotoBrowseResultHandler(this.activity, looper);
							this.activity.photoCallback.removeMessages(R.integer.STEP_RETURN_RESULT);

							Bundle b = new Bundle(4);

							b.putString("request", request);
							b.putString("msg", msg);
							b.putString("result", result);

							Thread.sleep(50);

							Message m = new Message();
							m.what = R.integer.STEP_RETURN_RESULT;
							m.setData(b);
							this.activity.photoCallback.sendMessage(m);
						}
					}
					
					instreamReplied.close();

				} catch (Exception e) {

					e.printStackTrace();

					Logger.debug("PBA","PBA<----Thread_UploadPhoto() Server 或網路無法連線");

					// Any failure, from the URL, the file, the network or the reply format, ends
					// here with the network-broken status text.
					Looper looper = Looper.getMainLooper();
					this.activity.photoCallback = new PhotoBrowseResultHandler(this.activity, looper);
					this.activity.photoCallback.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);

					Bundle b = new Bundle(4);
					// The key is the same NORESPONSE resource string that SignUpHandler reads for
					// this step.
					b.putString(
							this.activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE),
							this.activity.getResources().getString(R.string.StatusMsg_Network_TimeoutAndBroken));
					Message m = new Message();
					m.what = R.integer.STEP_SERVER_NO_REPONSE;
					m.setData(b);
					this.activity.photoCallback.sendMessage(m);
				} finally {
					// Runs on success and failure alike: connections are released and clearing
					// uploading ends the while loop.
					httpClient.getConnectionManager().shutdown();
					this.activity.uploading = false;
					Logger.debug("PBA","PDA<---Shutdown the https client connection for portrait upload");
				}
				// nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
				Looper.myLooper().quit();
				Looper.loop();
			}
		}
	}
