/*
 * Fetches one patient photo from the BOCA download_image service on a worker thread and saves it
 * as a JPEG under the app's Patients folder. run() sends an authenticated GET, buffers the whole
 * reply in memory, writes it to a file, then posts STEP_RETURN_RESULT to a GalleryMessageHandler
 * on the main looper so the gallery handles it on the UI thread. Any exception in the request or
 * save, including a non-200 status or a timeout, posts STEP_SERVER_NO_REPONSE instead. run() reads
 * patientId and gallery without checks, so both must be set before start().
 */
package app.boca;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import nds.boca.util.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

class PhotoDownloadThread extends Thread
{


	/**
	 * Sent as the id query parameter; only the query uses it, while the save folder below takes
	 * PatientGalleryActivity.patientId.
	 */
	String	patientId;
	/**
	 * Activity whose flag, log tag, resources and refreshTask this thread reads and writes;
	 * refreshTask is replaced with a new handler before each message.
	 */
	PatientGalleryActivity gallery;

	public void run()
	{
		
		// The flag is cleared after the one fetch, whether it succeeds or fails. Looper.loop() at
		// the bottom blocks until this thread's looper quits, so the condition is checked again
		// only after that.
		while(gallery.photoDownloadActive == true)
		{
			// Gives this thread the Looper that the quit()/loop() pair at the end needs; Android
			// allows one prepare per thread.
			Looper.prepare();
			final StringBuilder sb_query = new StringBuilder();
			
			sb_query.append("type=patient_event_photos");
			sb_query.append("&id="+patientId);
			Logger.debug(gallery.logTag,gallery.logTag+"<---Thread_DownloadPhoto sb_query="+sb_query.toString());

			URI uri = null;
			try 
			{
				
				// Scheme, host and port come from PwtConfig.server(); this URI constructor quotes
				// illegal characters in the query, and toASCIIString below escapes any non-ASCII
				// ones.
				uri = new URI(PwtConfig.server().getScheme(), null, PwtConfig.server().getHost(), PwtConfig.server().getPort(), 
		    			"/blueocean/Service_BOCA.svc/download_image", 
		    			sb_query.toString(), null);
		    } 
			catch (URISyntaxException e1) 
			{
		    			e1.printStackTrace();
		    } 
		    	
					
			String str_url_download_photo = uri.toASCIIString();
			Logger.debug(gallery.logTag,gallery.logTag+"<---str_url_download_photo ="+str_url_download_photo);
		     try 
		     {

		    		HttpEntity entity = null;
		    		InputStream reply_instream = null;
		    		long reply_len = -1;
		    		long time_start = System.currentTimeMillis();
		    		// |start download
		    		DefaultHttpClient httpclient = new DefaultHttpClient();
		    		final HttpParams httpParameters = new BasicHttpParams();
	    			// Both limits are 10000 ms, one for opening the connection and one for each
	    			// wait on socket data; either expiring throws into the catch below.
	    			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    			HttpConnectionParams.setSoTimeout(httpParameters, 10000);		    			
	    				    			
		    		String 	user = MainActivity.appDataManager.getAccount();
					String  password = MainActivity.appDataManager.getPassword();
					String username=user+":"+password;
					// trim only touches the ends of the joined string: leading spaces of the
					// account and trailing spaces of the password.
					username = username.trim();
					
					// Basic auth credentials are the UTF-8 bytes of account:password in Base64,
					// with NO_WRAP keeping the header value on one line.
					String base64Login = Base64.encodeToString(username.getBytes("UTF-8"), Base64.NO_WRAP);
					Logger.debug(gallery.logTag,gallery.logTag+"<---token --> base64 encoded");
					
		    		HttpGet getMethod = new HttpGet(str_url_download_photo);
		    		getMethod.setParams(httpParameters);
		    		getMethod.setHeader("Host", "boca-server.example");
		    		getMethod.setHeader("Authorization", "Basic " + base64Login);
		    		HttpResponse response = httpclient.execute(getMethod); //let's send the request
		    		// Only a 200 reply carries the photo; any other status takes the no-response path below.
		    		if (response.getStatusLine().getStatusCode() != 200)
		    		{
		    			throw new IOException("download_image status " + response.getStatusLine().getStatusCode());
		    		}
		    		entity = response.getEntity();
		    		
		    		// getContentLength gives -1 when the server sends no length; on this path it
		    		// is only logged.
		    		reply_len = entity.getContentLength();
		    		reply_instream = entity.getContent();
		    		
		    		
		    		
		    		if (reply_instream != null) 
		    		{
		    			// |binary input stream for the photo
		    			Logger.debug(gallery.logTag,gallery.logTag+"<----- Thread_DownloadPhoto reply instream len="+reply_len);
		    			
		    					
		    			BufferedInputStream bis = new BufferedInputStream(reply_instream);
					
		    			ByteArrayBuffer baf = new ByteArrayBuffer(50);
		    			int current = 0;
		    			// Reads one byte at a time through the buffer; ByteArrayBuffer starts at
		    			// 50 bytes and grows, so the whole photo is in memory before any file is
		    			// opened, and a failed read writes no file.
		    			while ((current = bis.read()) != -1)
		    			{ 
		    				baf.append((byte)current);
		    			}
		    			
		    			// |Save image
		    			File blueocean_photo_dir = new File(MainActivity.appPath+File.separator+"Patients"+File.separator+PatientGalleryActivity.patientId);
		    			// mkdirs creates Patients/<id> under MainActivity.appPath on first use,
		    			// including missing parent folders.
		    			if (blueocean_photo_dir.exists())
		    			{
		    				Logger.debug(gallery.logTag, gallery.logTag+"<--exist dir=["+blueocean_photo_dir.getPath()+"]");
		    			}
		    			else
		    			{
		    				blueocean_photo_dir.mkdirs();
		    				Logger.debug(gallery.logTag, gallery.logTag+"<--mkdir:["+blueocean_photo_dir.getPath()+"]");
		    			}
		    			// 寫入圖檔
		    			File download_image = new File(blueocean_photo_dir, PatientGalleryActivity.statusText+".jpg");
		    			// The name is PatientGalleryActivity.statusText plus .jpg;
		    			// FileOutputStream truncates an existing file of that name, so a repeat
		    			// download overwrites it.
		    			FileOutputStream fos = new FileOutputStream(download_image);
		    			fos.write(baf.toByteArray());   //收集完android bytearraybuffer後再寫入
		    			fos.close();
		    			Logger.debug(gallery.logTag, gallery.logTag+"<---Thread_DownloadPhoto fetch-photo costs "+(System.currentTimeMillis()-time_start)+" mSec");
		    				
		    			
		    			if (download_image != null )
		    			{
		    				// A handler bound to the main looper runs handleMessage on the UI
		    				// thread, not on this worker.
		    				Looper looper = Looper.getMainLooper();
		    				// |Send_Message_Download_Done
		    				gallery.refreshTask = new GalleryMessageHandler(gallery, looper);
		    				gallery.refreshTask.removeMessages(R.integer.STEP_RETURN_RESULT);

		    				// The bundle carries only request = download image, with no msg or
		    				// result keys.
		    				Bundle replyData = new Bundle(4);
		    				replyData.putString("request", "download image");
		    				Thread.sleep(50);
		    				
		    				Message msgBocaReply = new Message();
		    				msgBocaReply.what = R.integer.STEP_RETURN_RESULT;
		    				msgBocaReply.setData(replyData);
		    				gallery.refreshTask.sendMessage(msgBocaReply);
		    			} 
		    			else 
		    			{
		    				
		    				// |file not found
		    				java.io.ByteArrayOutputStream rawbaos = new java.io.ByteArrayOutputStream();
	    					byte[] tmp = new byte[128];
	    					int n = 0;
	    					int percent = 0;
	    					int read_sum = 0;
	    					while ((n = reply_instream.read(tmp)) != -1) 
	    					{
	    						rawbaos.write(tmp, 0, n);
	    						// |track the download progress
	    						read_sum+=n;
	    						if (reply_len> 0)
	    						{
	    							percent = (int) (((float) read_sum/(float)reply_len)*100);
	    							Logger.debug(gallery.logTag,gallery.logTag+"<-----percent="+percent);
	    							Looper looper = Looper.getMainLooper();
	    							gallery.refreshTask = new GalleryMessageHandler(gallery, looper);
	    							gallery.refreshTask.removeMessages(1);
	    							Message msgBocaReply = new Message();
	    							if (percent < 100) 
	    							{
	    								msgBocaReply.what = R.integer.STEP_UPDATE_PROGRESS;
	    								msgBocaReply.obj = String.valueOf(percent);									
	    							} 
	    							else 
	    							{									
	    								// |full download
	    								String newcode = new String(rawbaos.toByteArray());
	    								Logger.debug(gallery.logTag,gallery.logTag+"<--result="+newcode);
	    								msgBocaReply.what = 2;
	    								msgBocaReply.obj = String.valueOf(newcode);
	    							}
	    							gallery.refreshTask.sendMessage(msgBocaReply);
	    						}
	    						Thread.sleep(50);
	    					}
		    			}
		    		}
		    		reply_instream.close();
		    		// |When HttpClient instance is no longer needed,  
		    		httpclient.getConnectionManager().shutdown();
		    		// The catch below clears the flag too, so each start makes one attempt.
		    		gallery.photoDownloadActive = false;
		    		Logger.debug(gallery.logTag, gallery.logTag+"<--Shutdown https client connection");
		    		
			}
		     catch(Exception e)
		     { 
		    			// |Server not response
		    			Looper looper = Looper.getMainLooper();
		    			gallery.refreshTask = new GalleryMessageHandler(gallery, looper);
		    			gallery.refreshTask.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);
						
		    			Bundle replyData = new Bundle(4);
		    			// Both the bundle key and its value are string resources, so the receiver
		    			// must read the key through the same resource.
		    			replyData.putString(gallery.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE), gallery.getResources().getString(R.string.StatusMsg_Network_TimeoutAndBroken));
		    			
		    			Message msgBocaReply = new Message();
		    			msgBocaReply.what = R.integer.STEP_SERVER_NO_REPONSE;
		    			msgBocaReply.setData(replyData);
		    			gallery.refreshTask.sendMessage(msgBocaReply);
		    			gallery.photoDownloadActive = false;
		    }
		    
		     // nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
		     Looper.myLooper().quit();
		     Looper.loop();
		}    

	}
   
}
