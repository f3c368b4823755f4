/*
 * Uploads the photo staged in the app's private file patient_photo_upload.jpg to the BOCA
 * upload_image service and reports the parsed reply to the gallery. run() builds a query from the
 * processing patient id, the activity's event id and the current time, POSTs the file with Basic
 * auth, splits the parsed XML reply into request, msg and result, and posts STEP_RETURN_RESULT to
 * a handler on the main looper. An exception posts STEP_SERVER_NO_REPONSE instead. The finally
 * block clears pickedUploadActive, so each start makes one attempt.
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
import java.sql.Date;
import java.text.SimpleDateFormat;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;
import nds.boca.util.XmlReplyParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

class PickedPhotoUploadThread extends Thread
 {
	/**
	 * Source of the context, log tag, resources and upload flag; its refreshTask is replaced
	 * before each message.
	 */
	final PatientGalleryActivity gallery;
	
	PickedPhotoUploadThread(PatientGalleryActivity g){
		super();
		gallery = g;
	}
	
	public void run()
	{
		while(gallery.pickedUploadActive == true)
		{
			// Gives this thread the Looper the quit()/loop() pair at the end needs.
			Looper.prepare();
			String username 	= MainActivity.appDataManager.getAccount();
			String password 	= MainActivity.appDataManager.getPassword();
			// The patient id comes from the current processing record, the event id from the
			// activity's static field.
			String sTPatientId 	= PatientRecord.getProcessingColumn(gallery.context, "Patient_id");
			String sTEventId 	= PatientGalleryActivity.eventId;
			// |capture time is the upload time
			Date now = new Date(System.currentTimeMillis());
			// java.sql.Date extends java.util.Date, so the formatter prints the full time to the
			// second in the default time zone: always 14 digits.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");			//宣告Date格式
			String sTTimeStr = formatter.format(now);
			StringBuilder sb_query = new StringBuilder();
			
			sb_query.append("type=patient_event_photos");
			// Empty ids are left out of the query; the formatted time is never empty, so
			// capture_time is always sent.
			if(!"".equals(sTPatientId)) 
				sb_query.append("&patient_id="+sTPatientId);
			if(!"".equals(sTEventId))
				sb_query.append("&event_id="+ sTEventId);
			if(!"".equals(sTTimeStr))
				sb_query.append("&capture_time="+ sTTimeStr);
			Logger.debug(gallery.logTag,gallery.logTag+"<---Thread_UploadPickedPhoto    sb_query="+sb_query.toString());
			URI uri = null;
			try {
			    uri = new URI(PwtConfig.server().getScheme(), null, PwtConfig.server().getHost(), PwtConfig.server().getPort(),
				    "/blueocean/Service_BOCA.svc/upload_image",
				    sb_query.toString(), null);
			} catch (URISyntaxException e1) {
			    e1.printStackTrace();
			}

			String url_upload_photo = uri.toASCIIString();
			Logger.debug(gallery.logTag,gallery.logTag+"<---url_upload_photo ="+url_upload_photo);
			HttpClient httpclient = new DefaultHttpClient();
			final HttpParams httpParameters = new BasicHttpParams();
			// 10000 ms to connect and 10000 ms per socket wait; expiry throws into the catch.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
	
			try {
				HttpPost httppost = new HttpPost(url_upload_photo);
				httppost.setParams(httpParameters);
				String base64Login;
				
				String token = username + ":" + password;
				token = token.trim();
				// NO_WRAP keeps line breaks out of the header value; Basic auth takes the standard
				// alphabet ('+' and '/').
				base64Login = Base64.encodeToString(token.getBytes("UTF-8"),Base64.NO_WRAP);
				Logger.debug(gallery.logTag,gallery.logTag+"<---token --> base64 encoded");
			
				// getFileStreamPath resolves the name in the app's private files directory; the
				// file must already be written there or FileInputStream throws.
				File file= gallery.context.getFileStreamPath("patient_photo_upload.jpg");
				FileInputStream fiStream=new FileInputStream(file);
				// A known length with chunking turned off makes the request carry a Content-Length
				// of file.length() instead of chunked transfer.
				InputStreamEntity reqEntity = new InputStreamEntity(fiStream, file.length());
				Logger.debug(gallery.logTag,gallery.logTag+"<--- upload photo file len="+file.length());
				reqEntity.setContentType("binary/octet-stream");
				reqEntity.setChunked(false);
				httppost.setHeader(HTTP.USER_AGENT, "");
				httppost.setHeader("Host", "boca-server.example");
				httppost.setHeader("Content-Type", "image/jpeg");
				httppost.addHeader("Authorization", "Basic "+ base64Login);
				httppost.setEntity(reqEntity);
	
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				
				long reply_strlen = resEntity.getContentLength();
				InputStream reply_inputstream = resEntity.getContent();
				Logger.debug(gallery.logTag,gallery.logTag+"<--- upload photo replied instream len="+reply_strlen);
				if (reply_inputstream != null) {
					
					Logger.debug(gallery.logTag,gallery.logTag+"<--- upload photo replied instream not null and len="+reply_strlen);
					String reply = XmlReplyParser.parseBocaReply(gallery.context, reply_inputstream);
					// The parsed reply must hold request&msg&result; fewer than three parts throws
					// ArrayIndexOutOfBoundsException, which the catch reports as no response.
					String[] replyParts = reply.split("&");
					String request = replyParts[0];
					String replyMsg = replyParts[1];							
					String replyCode = replyParts[2];
					Logger.debug(gallery.logTag,gallery.logTag+"<---upload photo request="+request+", msg="+replyMsg+", result"+replyCode);
					if (replyMsg != null) {
						Looper looper = Looper.getMainLooper();
						// Bound to the main looper, so the result is handled on the UI thread.
						gallery.refreshTask = new GalleryMessageHandler(gallery, looper);
			    			gallery.refreshTask.removeMessages(R.integer.STEP_RETURN_RESULT);
					    	
						Bundle replyData = new Bundle(4);
						replyData.putString("request", request);
						replyData.putString("msg", replyMsg);
						replyData.putString("result", replyCode);
			    			Thread.sleep(50);
			    			
						Message msgBocaReply = new Message();
						msgBocaReply.what = R.integer.STEP_RETURN_RESULT;
						msgBocaReply.setData(replyData);
						gallery.refreshTask.sendMessage(msgBocaReply);
						
	
					}
				}
	
				reply_inputstream.close();
			} catch (Exception e) {
				// Reached for any failure in the try, such as a timeout, a missing upload file or
				// a reply with too few parts.
				e.printStackTrace();
				Logger.debug(gallery.logTag,gallery.logTag+"<----Thread_UploadPhoto() Server 或網路無法連線");
				Looper looper = Looper.getMainLooper();
			    gallery.refreshTask = new GalleryMessageHandler(gallery, looper);
			    gallery.refreshTask.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);
				Bundle replyData = new Bundle(4);
				// Both the bundle key and its value are string resources.
				replyData.putString(gallery.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE), gallery.getResources().getString(R.string.StatusMsg_Network_TimeoutAndBroken));
		    	
				
			    Message msgBocaReply = new Message();
			    msgBocaReply.what = R.integer.STEP_SERVER_NO_REPONSE;
			    msgBocaReply.setData(replyData);
			    gallery.refreshTask.sendMessage(msgBocaReply);
					    	
			} finally {
				// |When HttpClient instance is no longer needed,
				// |shut down the connection manager to ensure
				// |immediate deallocation of all system
				// |resources
				httpclient.getConnectionManager().shutdown();
				gallery.pickedUploadActive = false;
				Logger.debug(gallery.logTag,"PDA<---Shutdown the https client connection for portrait upload");
			}
			
			
			// nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

}
