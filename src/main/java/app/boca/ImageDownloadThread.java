/*
 * Downloads the active account's profile portrait on a background thread and saves it in
 * app-private storage as download_image.jpeg. Each pass of run() reads the stored account name and
 * password, builds the query, sends a GET to the download_image path on the configured server,
 * buffers the whole reply in memory and writes it to the file. The pass is driven by
 * LoginActivity's imageDownloadRunning flag. A successful download clears that flag and quits this
 * thread's looper. A failure leaves the flag set and shows a toast through the looper.
 */
package app.boca;

import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedInputStream;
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
import org.apache.http.util.ByteArrayBuffer;

import nds.boca.util.Logger;
import nds.boca.util.PractitionerRecords;

public class ImageDownloadThread extends Thread 
{
	/**
	 * The activity supplies the Context, the resources and the imageDownloadRunning flag that this
	 * thread reads and clears.
	 */
	final LoginActivity activity;	
	
	public ImageDownloadThread(LoginActivity activity)
	{
		super();
		this.activity = activity;
	}	

	public void run() 
	{
		while (activity.imageDownloadRunning)
		{
			// A looper on this thread is needed so that Toast.makeText can be called from here in
			// the failure path.
			Looper.prepare(); 
			String str_account, str_pass;
	
			str_account = PractitionerRecords.loadActiveAccount(activity.context);
			str_pass = PractitionerRecords.getAccountValue(activity.context, str_account, "password");
			
			StringBuilder sb_query = new StringBuilder();
			if(str_account != "")
			{
				sb_query.append("account=" + Uri.encode(str_account));		

			}	
			if(str_pass != "")
			{	
				sb_query.append("&pass=" + Uri.encode(str_pass));
			}
			
			// For example, account "ab" and password "x y" give the query
			// "account=ab&pass=x%20y&type=account_profile".
			sb_query.append("&type=account_profile");

			// the password is masked in the log
			Logger.debug("LA", "LAGPPT<---sb_query=" + sb_query.toString().replace("&pass=" + Uri.encode(str_pass), "&pass=***"));
			
			URI uri = null;
			try 
			{
				// Scheme, host and port come from the configured server and the path is fixed. The
				// query is left out of the URI and appended afterwards as text.
				uri = new URI(PwtConfig.server().getScheme(),
						null,
						PwtConfig.server().getHost(),
						PwtConfig.server().getPort(),
						"/blueocean/Service_BOCA.svc/download_image",
						null,
						null);
			} 
			catch (URISyntaxException e) 
			{
				e.printStackTrace();
			}
			
			// the query values are already encoded
			String str_url_download_practitioner_portrait = uri.toASCIIString() + "?" + sb_query;
			// the query holds the password, so only the part before it is logged
			Logger.debug("LA", "GPPT<-str_url_download_practitioner_portrait =" + str_url_download_practitioner_portrait.split("\\?")[0]);
			
			try 
			{
				long startTime = System.currentTimeMillis();			    
			    HttpClient client = new DefaultHttpClient();
				HttpGet httpRequest = new HttpGet( str_url_download_practitioner_portrait);// for download file, user HttpGet to get inputstream; user HttpPost to push outputstream 
				HttpResponse httpResponse = client.execute(httpRequest);
				// only a 200 reply holds the portrait; any other status takes the failure path below
				if (httpResponse.getStatusLine().getStatusCode() != 200)
					throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode());
				HttpEntity entity = httpResponse.getEntity();
				long fileSize = entity.getContentLength();
				InputStream inStream = entity.getContent();

				if (inStream != null) 
		  	    {
					//read inputstream ASCII code to bytes
					BufferedInputStream bis = new BufferedInputStream(inStream);            
					// The buffer starts at 50 bytes and grows as bytes are appended. The stream is
					// read one byte at a time until read() returns -1, so the whole reply is held
					// in memory before the file is written.
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					for (;;) 
					{
						int i = bis.read();
						if (i == -1) 
							break;
						baf.append((byte) i);
					}
					
					//save the image in activity.context
					File file = activity.context.getFileStreamPath("download_image.jpeg");
					// Opening the file this way replaces any earlier download_image.jpeg, so only
					// the latest portrait is kept.
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(baf.toByteArray());
					fos.close();    
					
					long endTime = System.currentTimeMillis();	
					// Integer division gives whole seconds, so a 1900 ms download logs "1 sec".
					Logger.debug("LA","LA<--download ready in " + ((endTime - startTime) / 1000) + " sec");
		  	    }
				inStream.close();
			    client.getConnectionManager().shutdown();                
		        activity.imageDownloadRunning = false;
		        // after a download nothing is posted to this thread's looper: quit it so loop() returns
		        // and the thread ends (a failure's toast below is shown through this looper, which stays)
		        Looper.myLooper().quit();
			} 
			catch (Exception e) 
			{ 
				e.printStackTrace();  
				// Any exception lands here, including the IOException thrown for a non-200 status.
				// imageDownloadRunning stays true, and the toast is shown through this thread's
				// looper.
				Toast.makeText(activity.context, activity.getResources().getString(R.string.StatusMsg_Network_TimeoutAndBroken), Toast.LENGTH_LONG).show();
				
		    }
		    // loop() blocks this thread while it serves the looper's queue. It returns only once
		    // the looper has been quit.
		    Looper.loop(); 
	    }//end of while	
	}//end of run	
}//end of class ImageDownloadThread
