/*
 * Fetches one fixed photo from the download_image service for PhotoBrowseActivity. The loop runs
 * while the activity's downloading flag is true. Each pass builds the query and sends a GET with a
 * Basic Authorization header, reads the whole 200 reply into memory and writes it to
 * patient_photo_download.jpg. It then posts STEP_RETURN_RESULT to a new PhotoBrowseResultHandler
 * on the main looper. Any exception posts STEP_SERVER_NO_REPONSE with a network message instead.
 * Both paths clear downloading, so one attempt is made per start.
 */
package app.boca;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

import nds.boca.util.Logger;

/**
 * Background thread that downloads one patient photo over HTTPS, saves it to the app's private
 * files and reports the outcome to the activity's handler on the main looper.
 */
class PhotoBrowseDownloadThread extends Thread {

		/**
		 * The activity supplies appContext, resources and the downloading flag, and its
		 * photoCallback field receives each new result handler.
		 */
		private final PhotoBrowseActivity activity;

		PhotoBrowseDownloadThread(final PhotoBrowseActivity activity) {
			this.activity = activity;			
		}

		public void run() {

			// The loop condition is read again only after Looper.loop() below returns, because
			// that call blocks this thread until its looper quits.
			while (this.activity.downloading) {

				// Android allows a thread to prepare a Looper only once; this call has to come
				// before the Looper.loop() at the end of the loop body.
				Looper.prepare();
				
				StringBuilder sb_query = new StringBuilder();
				sb_query.append("type=patient_event_photos");				
				// The id is a constant, so every run asks for the same photo.
				sb_query.append("&id=33_201_20141215034436_1");

				Logger.debug("PBA", "PBA<---sb_query="+sb_query.toString());

				URI uri_download_image = null;
				try {
					// The multi-argument URI constructor quotes characters that are not allowed in
					// a query, so the query text needs no encoding beforehand.
					uri_download_image = new URI(PwtConfig.server().getScheme(),
								 null,
								 PwtConfig.server().getHost(),
								 PwtConfig.server().getPort(),
								 "/blueocean/Service_BOCA.svc/download_image",
								 sb_query.toString(),
								 null);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				String str_url_download_image = uri_download_image.toASCIIString();

				Logger.debug("PBA",
					"PRA<---"+"str_url_upload_practitioner_portrait ="+str_url_download_image);

				try {

					// Start time for the duration logged once the file is written.
					long startTime = System.currentTimeMillis();				

					HttpClient httpclient = new DefaultHttpClient();

			        HttpParams httpParameters = new BasicHttpParams();

			        // Exceeding the 10000 ms connect limit or the equal read limit set below
			        // throws into the catch.
			        int timeoutConnection = 10000; // millisecond
			        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

			        int timeoutSocket = 10000; //millisecond
			        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

					// Basic authentication sends the string "user:password" as UTF-8 bytes encoded
					// in Base64.
					String str_token = String.format("%s:%s", 
										"user@mail.example",
										"PASSWORD_PLACEHOLDER");
					
					final String trim_str_token = str_token.trim();
					
					final byte[] arr_bytes_token = trim_str_token.getBytes("UTF-8");
					final String base64_token = Base64.encodeToString(arr_bytes_token, Base64.DEFAULT);
					// Base64.DEFAULT ends its output with a newline; trim() removes it so the
					// Authorization header stays on one line.
					final String trim_base64_token = base64_token.trim();

					Logger.debug("PBA", "PBA<---token --> base64 prepared");
					
					HttpGet httpget = new HttpGet(str_url_download_image);
					httpget.setParams(httpParameters);

					// This value has to match the host in the URI built above.
					httpget.setHeader("Host", "api.service.example");
					
					httpget.setHeader("Authorization", "Basic " + trim_base64_token);					 

					// execute blocks until the status line and headers arrive; the body is read
					// further down.
					HttpResponse response = httpclient.execute(httpget);
					// Only a 200 reply carries the photo; any other status takes the no-response path below.
					if (response.getStatusLine().getStatusCode() != 200) {
						throw new IOException("download_image status " + response.getStatusLine().getStatusCode());
					}
					HttpEntity resEntity = response.getEntity();

					// getContentLength() returns -1 when the server sends no length, so this value
					// is only logged here.
					long contentLen = resEntity.getContentLength();
					InputStream content = resEntity.getContent();

					if (content != null) {
						Logger.debug("PBA", "PBA<----- "+"Thread_DownloadPhoto reply instream len="+contentLen);

						// For Bitmap
						BufferedInputStream bis = new BufferedInputStream(content);
						// ByteArrayBuffer grows as needed, so 50 is only the starting capacity,
						// not a size limit.
						ByteArrayBuffer baf = new ByteArrayBuffer(50);
						int currentByte;

						// Each read() returns one byte, and BufferedInputStream turns these into
						// block reads from the connection.
						while ((currentByte = bis.read()) != -1) {
							baf.append((byte)currentByte);
						}

						/* Write to file */
						File filePlaceTo = null;

						// Every download overwrites the same file in the app's private files
						// directory.
						filePlaceTo = this.activity.appContext.getFileStreamPath("patient_photo_download.jpg");
						// FileOutputStream truncates the existing file, so a shorter photo leaves
						// no tail from the previous download.
						FileOutputStream fosFile = new FileOutputStream(filePlaceTo);
						fosFile.write(baf.toByteArray());
						fosFile.close();

						Logger.debug("PBA", "PBA<---"+"Thread_DownloadPhoto fetch-photo costs "+(System.currentTimeMillis() - startTime)+" mSec");
						
						if (filePlaceTo != null) {

							Looper looper = Looper.getMainLooper();
							// The handler is bound to the main looper, so its handleMessage runs
							// on the UI thread. A new instance replaces activity.photoCallback on
							// each report.
							this.activity.photoCallback = new PhotoBrowseResultHandler(this.activity, looper);
							this.activity.photoCallback.removeMessages(R.integer.STEP_RETURN_RESULT);

							// The result message carries only the "request" key.
							Bundle b = new Bundle(4);

							String request = "download image";

							b.putString("request", request);

							// If the thread is interrupted during this sleep, the
							// InterruptedException is handled by the catch below and reported as a
							// server no-response.
							Thread.sleep(50);

							Message m = new Message();
							m.what = R.integer.STEP_RETURN_RESULT;
							m.setData(b);
							this.activity.photoCallback.sendMessage(m);
							

						} else {
							
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							byte[] buffer = new byte[128];
							int numread = 0;
							int totalread = 0;

							while ( (numread=content.read(buffer)) != -1) {
								os.write(buffer, 0, numread);
								totalread += numread;

								if (contentLen > 0) {
									int percent = (int) ((float)totalread/contentLen*100);
									Logger.debug("PBA", "PBA<-----"+"percent="+percent);

									Looper looper = Looper.getMainLooper();
									this.activity.photoCallback = new PhotoBrowseResultHandler(this.activity, looper);
									this.activity.photoCallback.removeMessages(1);

									Message m = new Message();
									if (percent < 100) {
										m.what = R.integer.STEP_UPDATE_PROGRESS;
										m.obj = String.valueOf(percent);
									} else {
										String result = new String(os.toByteArray());
										Logger.debug("PBA", "PBA<-----"+"result="+result);
										m.what = 2;
										m.obj = String.valueOf(result);
									}
									this.activity.photoCallback.sendMessage(m);
								}
								Thread.sleep(50);
							}
						}
					}
					// These lines run only when no exception was thrown; shutting down the
					// connection manager releases the client's connections.
					content.close();
					httpclient.getConnectionManager().shutdown();
					// Clearing the flag ends the outer loop; the catch below clears it too.
					this.activity.downloading = false;
					Logger.debug("PBA", "PBA<-----"+"Shutdown https client connection");
				} catch (Exception e) {

					// Every exception in the try block, including URI, I/O, timeout and
					// interruption errors, is reported as STEP_SERVER_NO_REPONSE, and the single
					// attempt ends.
					Looper looper = Looper.getMainLooper();
					this.activity.photoCallback = new PhotoBrowseResultHandler(this.activity, looper);
					this.activity.photoCallback.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);

					Bundle b = new Bundle(4);
					// The bundle key is the BOCA_WEB_REPLY_NORESPONSE string resource; the
					// receiving handler has to read the message with that same key.
					b.putString(
							this.activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE),
							this.activity.getResources().getString(R.string.StatusMsg_Network_TimeoutAndBroken));
					Message m = new Message();
					m.what = R.integer.STEP_SERVER_NO_REPONSE;
					m.setData(b);
					this.activity.photoCallback.sendMessage(m);
					this.activity.downloading = false;
				}
				// nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
				Looper.myLooper().quit();
				Looper.loop();
			}
		}
	}
