/*
 * Sends the password-reset request off the UI thread and reports back through a ForgetPwdHandler
 * bound to the main looper. It builds a GET URL from PwtConfig.server() with the typed account as
 * the query, executes it, and reads the reply's message node with XmlReplyParser. If a message is
 * found, it is posted at once as the result. Otherwise the raw body is read in chunks, posting
 * progress and then the whole body. Any exception posts a no-response message, and threadRunning
 * is cleared, so the loop body runs once.
 */
package app.boca;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import nds.boca.util.XmlReplyParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

	class ForgetPwdThread extends Thread{
		private final ForgetPwdActivity activity;
			
		ForgetPwdThread(ForgetPwdActivity activity){
			this.activity = activity;
		}
		
		
		@Override
		public void run(){
			// Flag to control the thread
			while(activity.threadRunning){
				Looper.prepare();
				String str_account_email = activity.idInput.getText().toString();
				URI uri = null;
				try {
					uri = new URI(PwtConfig.server().getScheme(), null, PwtConfig.server().getHost(), PwtConfig.server().getPort(),
							"/blueocean/Service_BOCA.svc/reset_password", "account="+str_account_email, null);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				String str_url_forgetPwd = uri.toASCIIString();
				Log.d("FPA", "FPA<----thread starts! str_url_forgetPwd=" + str_url_forgetPwd);
				
				// Establish the HttpClient object and connect to the sever
		        try{
					HttpClient  httpClient = new DefaultHttpClient ();
					HttpGet    httpRequest = new HttpGet (str_url_forgetPwd);
					// A new client is created for each request, and its connection manager is shut
					// down once the reply has been handled.
					HttpResponse httpResponse = httpClient.execute (httpRequest);
				
					// Start dealing with the http server response and parse the returned data
					HttpEntity httpEntity = httpResponse.getEntity();
					long len = httpEntity.getContentLength();
					InputStream  in = httpEntity.getContent();
					if (in != null) {
						Log.d("FPA", "FPA<-----len="+ len);
						// The node name is taken from the LOGIN_REPLY_NODE_MSG resource.
						String forgetPwd_msg = XmlReplyParser.readReplyField(activity.context, in, activity.getResources().getString(R.string.LOGIN_REPLY_NODE_MSG));
						Log.d("FPA", "FPA<-----forgetPwd_msg="+ forgetPwd_msg);
						if (forgetPwd_msg == null) {
							ByteArrayOutputStream content = new ByteArrayOutputStream();						
						    byte[] sBuffer = new byte[128];
						    int iLen,percent=0,loadedLen=0;
						    while((iLen = in.read(sBuffer)) != -1){
						    	content.write(sBuffer,0,iLen);
						        loadedLen+=iLen;
						        // Progress is computed only when the server reports a positive
						        // length. With len 1000, after two 128-byte chunks loadedLen is
						        // 256, and (256/1000)*100 truncates to 25.
						        if (len>0){
						        	/*
						        	Use a Handler to manage the Thread messages and try to update the UI
						        	Tips: as the Handler is running in UI thread , we can update the UI directly in the Handler class
						        	Note: can not use Toast in the thread directly !!!!
						        	*/
						        	percent = (int)(((float)loadedLen/len)*100);
						        	Log.d("FPA", "LA<-----percent="+ percent);
						        	Looper looper = Looper.getMainLooper();
					        		activity.handler = new ForgetPwdHandler(activity,looper);
					        		activity.handler.removeMessages(R.integer.STEP_UPDATE_PROGRESS);
					        		Message msg = new Message();
						        	// Below 100 percent a progress update is sent. The chunk that
						        	// completes the body instead sends the whole body as the
						        	// result, decoded with the platform default charset.
						        	if (percent<100) {
						        		msg.what = R.integer.STEP_UPDATE_PROGRESS;
						        		msg.obj = String.valueOf(percent);
						        		activity.handler.sendMessage(msg);
						        	} else {
						        		String result=new String(content.toByteArray());
						    			Log.d("FPA", "LA<-----result="+ result);
						    			msg.what = R.integer.STEP_RETURN_RESULT;
						        		msg.obj = String.valueOf(result);
						        		activity.handler.sendMessage(msg);
						        	}	
						        }	
						        // Pauses 50 ms after every chunk, so a 1000-byte body read in
						        // eight chunks takes at least 400 ms.
						        Thread.sleep(50);
						    }	
						}
						else
						{
							Looper looper = Looper.getMainLooper();
			        		activity.handler = new ForgetPwdHandler(activity,looper);
			        		activity.handler.removeMessages(R.integer.STEP_UPDATE_PROGRESS);
			        		Message msg = new Message();
			        		Thread.sleep(50);
			        		Log.d("FPA", "FPA<forgetPwd_msg="+ forgetPwd_msg);
							msg.what = R.integer.STEP_RETURN_RESULT;
			        		msg.obj = String.valueOf(forgetPwd_msg);
			        		activity.handler.sendMessage(msg);
						}
					}
					httpClient.getConnectionManager().shutdown();
					Log.d("FPA", "FPA<Shutdown the http client connection");				
				}catch (Exception e) {
					Looper looper = Looper.getMainLooper();
	        		activity.handler = new ForgetPwdHandler(activity,looper);
	        		activity.handler.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);
	        		Bundle msgBundle = new Bundle(4);
	        		msgBundle.putString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE), activity.getResources().getString(R.string.StatusMsg_Network_TimeoutAndBroken));
	        		Message msg = new Message();
					msg.what = R.integer.STEP_SERVER_NO_REPONSE;
					msg.setData(msgBundle);
	        		activity.handler.sendMessage(msg);
				}				
				// Clearing the flag ends the while loop after this single pass, whatever the
				// outcome.
				activity.threadRunning = false;
				// nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
				Looper.myLooper().quit();
				Looper.loop();
			}
			
		}
	}
