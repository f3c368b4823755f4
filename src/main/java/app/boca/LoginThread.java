/*
 * Sends the login request for the entered account and password on a background thread and reports
 * the result to LoginActivity. It reads the id and password fields, sends an HTTPS GET to the
 * login path of the configured server, joins the reply lines and passes them to
 * UserProfileParser.fetchUser to extract the reply message. Every outcome is posted as a Message
 * to a LoginHandler bound to the main looper, so handling runs on the UI thread. A found message
 * goes as STEP_RETURN_RESULT, and any exception goes as STEP_SERVER_NO_REPONSE. The finally block
 * disconnects and clears loginRunning, which ends the while loop after one pass.
 */
package app.boca;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import nds.boca.util.Logger;
import nds.boca.util.UserProfileParser;

class LoginThread extends Thread
{
	/**
	 * The activity supplies the input fields, the Context, the resources, the loginHandler slot
	 * and the loginRunning flag.
	 */
	final LoginActivity activity;
	
	//constructor of LoginThread
	LoginThread(LoginActivity activity) 
	{
		this.activity = activity;
	}

    @Override  
    public void run() 
    {
    	// con is declared outside the loop so that the finally block can disconnect it whether the
    	// request succeeded or threw.
    	HttpsURLConnection con = null;
        while (activity.loginRunning)
        {
        	Looper.prepare(); 
	    	URI uri = null;		
	    	String str_account=activity.idField.getText().toString();
	    	String str_pass=activity.pwdField.getText().toString();
	    	
	    	try 
	    	{
				uri = new URI(PwtConfig.server().getScheme(),
										null,
										PwtConfig.server().getHost(),
										PwtConfig.server().getPort(),
										"/blueocean/Service_BOCA.svc/login",
										null,
										null);
			}					
			catch (URISyntaxException e) 
			{
				e.printStackTrace();
			}

			// each value is encoded, so an '&' or '=' in it stays in that value
			String str_url_login = uri.toASCIIString() + "?account=" + Uri.encode(str_account) + "&pass=" + Uri.encode(str_pass);
	    	
	    	// the query holds the password, so only the part before it is logged
	    	Logger.info("LA", "LA<--thread start str_url_login=" + str_url_login.split("\\?")[0]);
	    	StringBuilder sb = new StringBuilder("");

	    	InputStream is = null;

	    	try
	    	{
	    		try
	    		{
		    		con = (HttpsURLConnection) new URL(str_url_login).openConnection();
		    		con.setRequestProperty("User-Agent", ""); 
		    		con.setRequestMethod("GET");
		    		con.setDoInput(true); 
		    		con.connect();
		    		is = con.getInputStream();
		    		
		    		String readLine;
		    		BufferedReader responseReader = new BufferedReader(new InputStreamReader(is));  
		    				    		 
	    			// readLine drops the line breaks, so a multi-line reply is joined into one
	    			// string before parsing.
	    			while ((readLine = responseReader.readLine()) != null)
	    			{
	    				sb = sb.append(readLine);
	    			}
	    			if(sb.length() > 0)
	    			{	
	    				// fetchUser receives the joined reply and the name of the reply node that
	    				// holds the message. A null result sends control to the else branch below.
	    				String str_login_msg = UserProfileParser.fetchUser(activity.context, sb, activity.getResources().getString(R.string.LOGIN_REPLY_NODE_MSG));
	    				Logger.debug("LA", "LA<--login_msg = " + str_login_msg);
		    			if(str_login_msg != null)
		    			{
			    				Looper looper = Looper.getMainLooper();
			    				// The handler is built on the main looper, so the message it sends
			    				// is handled on the UI thread rather than on this one.
			    				activity.loginHandler = new LoginHandler(activity,looper);
			    				activity.loginHandler.removeMessages(R.integer.STEP_RETURN_RESULT);
			    				//use Message to pass info to UI thread
			    				Message msg = new Message();
			    				msg.what = R.integer.STEP_RETURN_RESULT;
			    				// msg.obj carries the login message text for the handler.
			    				msg.obj = String.valueOf(str_login_msg);
			    				activity.loginHandler.sendMessage(msg);
		    			}
		    			else
		    			{
		    				// b is the length of the text already read and serves as the 100
		    				// percent mark for the byte count c.
		    				long b = sb.length();
		    				int c = 0;
		    				float fileDownloadPercentage_VISUAL = 0;
		    				int fileDownloadPercentage_MSG = 0;
		    				ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
		    		    	byte[] buf = new byte[128];
		    		    	//read again
		    		    	int len = 0;		    		    	
			    			while ((len = is.read(buf)) != -1)
			    			{
			    				bos.write(buf, 0, len);
			    				c += len;
			    				if(b > 0)
			    	    		{
			    	    			// Worked example: with b = 200, c = 50 gives 25.0, posted as
			    	    			// what = 1. c = 199 gives 99.5, which truncates to 99 and is
			    	    			// still posted as progress.
			    	    			fileDownloadPercentage_VISUAL = (c/(float)b*100);
			    	    			fileDownloadPercentage_MSG = (int)fileDownloadPercentage_VISUAL;
			    	    			Logger.debug("LA", "LA<--percent=" + fileDownloadPercentage_MSG);
			    	
			    	    			Looper looper = Looper.getMainLooper();
			    	    			activity.loginHandler = new LoginHandler(activity,looper);
			    					activity.loginHandler.removeMessages(1);
			    					Message msg = new Message();
			    					
			    					// Below 100 percent the progress number is sent as what = 1.
			    					// At 100 percent or more, the bytes collected so far are sent
			    					// as text with what = 2.
			    					if(fileDownloadPercentage_MSG < 100)
			    					{	
			    						msg.what=1;
			    						msg.obj = String.valueOf(fileDownloadPercentage_MSG);
			    					}
			    					else
			    					{
			    						String c1 = new String(bos.toByteArray());
			    						Logger.debug("LA", "LA<--result = " + c1);			    						
			    						msg.what=2;
				    					msg.obj = String.valueOf(c1);
			    					}	
			    					activity.loginHandler.sendMessage(msg);
			    	    			
			    	    			}		 
			    				// The 50 ms pause between chunks spaces out the progress messages.
			    				Thread.sleep(50);
			    				}	
		    			}//else
	    			}//sb.length() > 0
	    			is.close();

	    		}
	    		catch (Exception e)
	    		{
	    			Looper looper = Looper.getMainLooper();
					activity.loginHandler = new LoginHandler(activity,looper);
					activity.loginHandler.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);
					// The status text is stored under the key named by the
					// BOCA_WEB_REPLY_NORESPONSE string; the 4 is only the Bundle's initial
					// capacity.
					Bundle b = new Bundle(4);
			    	b.putString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE), activity.getResources().getString(R.string.StatusMsg_Network_TimeoutAndBroken));
					Message msg = new Message();
		    		msg.what = R.integer.STEP_SERVER_NO_REPONSE;
		    		msg.setData(b);
		    		activity.loginHandler.sendMessage(msg);//trigger handleMessage
	    		}//end of catch	    		
	    	}//end of try
	    	finally 
        	{        
	    		if(con != null)
	    		{
	    			con.disconnect(); 
	    		}
	    		// Clearing the flag makes the while condition false, so run() ends after this
	    		// pass.
	    		activity.loginRunning=false;
	    		Logger.info("LA", "LA<--release resource, Shutdown the http client connection");
        	}   		     	
        // nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
        Looper.myLooper().quit();
        Looper.loop();
        }//end of while
    }//end of run
}//end of LoginThread class
