/*
 * Downloads the signed-in practitioner's profile image for UserRoomActivity on a worker thread. It
 * reads the active account and its stored password from PractitionerRecords and sends them
 * URL-encoded in the download_image query with type=account_profile. It saves the whole reply to
 * download_image.jpeg in private files and posts STEP_RETURN_RESULT to a new RoomUpdateHandler on
 * the main looper; a failure shows a toast instead. workerRunning is cleared in finally, so the
 * loop makes one attempt.
 */
package app.boca;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import nds.boca.util.Logger;
import nds.boca.util.PractitionerRecords;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

class PractitionerPortraitDownloadThread extends Thread{
	/**
	 * The activity supplies the context and the workerRunning flag, and its updateHandler field
	 * receives each new handler.
	 */
	final UserRoomActivity	roomActivity;
	
	PractitionerPortraitDownloadThread(UserRoomActivity roomActivity) {
		this.roomActivity = roomActivity;
	}
	
	public void run() {
    	while(roomActivity.workerRunning) {
    		// Looper.prepare throws when called twice on one thread; the loop reaches it only once
    		// because finally clears workerRunning.
    		Looper.prepare();
    		/* Fetch thumbnail*/
    		URI url_getUserPortrait = null;
    		  String sPractitionerId, sPractitionerLoginPassword;
    		  // The active account's id; its password is then looked up by that id in the same
    		  // records.
    		  sPractitionerId = PractitionerRecords.loadActiveAccount(roomActivity.context);
    		  sPractitionerLoginPassword = PractitionerRecords
    				  .getAccountValue(roomActivity.context, sPractitionerId, "password");

  			// Encode String to compile HTTPS request!
  			StringBuilder sb_query = new StringBuilder();
  			if (sPractitionerId != "") {
  				// Uri.encode percent-escapes reserved characters such as & and =, so a value
  				// containing them cannot split the query.
  				sb_query.append("account=" + Uri.encode(sPractitionerId));
  			}
  			if (sPractitionerLoginPassword != "") {
  				sb_query.append("&pass=" + Uri.encode(sPractitionerLoginPassword));
  			}
  			sb_query.append("&type=" + "account_profile");
  			// The regex masks the pass value up to the next &, so pass=abc&type=account_profile is
  			// logged as pass=***&type=account_profile.
  			Logger.error(
					"URA",
					"URA<--Thread_GetUserPortrait sb_query = "
							+ sb_query.toString().replaceAll("pass=[^&]*", "pass=***"));
  			try {
  				// The URI is built without a query, and the already-encoded text is appended after
  				// it, so the constructor does not quote that text a second time.
  				url_getUserPortrait = new URI(
  						PwtConfig.server().getScheme(),
  						null,
  						PwtConfig.server().getHost(),
  						PwtConfig.server().getPort(),
  						"/blueocean/Service_BOCA.svc/download_image",
  						null, null);
  			} catch (URISyntaxException e) {
  				e.printStackTrace();
  			}
  			// the query values are already encoded
  			String str_getUserPortrait_url = url_getUserPortrait.toASCIIString() + "?" + sb_query;
  			Logger.debug("URA", "URA<--url_getUserPortrait = "
  					+ str_getUserPortrait_url.replaceAll("pass=[^&]*", "pass=***"));

  			HttpURLConnection conn = null;
  			try {
  				long start = System.currentTimeMillis();
  				URL url = new URL(str_getUserPortrait_url);
  				conn = (HttpURLConnection) url.openConnection();
  				conn.setConnectTimeout(5000);// 设置超时的时间为5秒
  				conn.setRequestMethod("GET");// 设置请求方式为GET
  				conn.setRequestProperty("User-Agent", "");

  				// 打开输入流
  				conn.setDoInput(true);
  				// Reading the length before connect() makes the connection open at this point. The
  				// value is -1 when the reply gives no length, and it is only logged and used for
  				// progress.
  				long len = conn.getContentLength();
  				conn.connect();
  				// For an error status such as 404, getInputStream throws, and the catch shows the
  				// network toast.
  				InputStream inStream = conn.getInputStream();
  				if (inStream != null) {
  					Logger.debug("URA",
  							"URA<--Thread_GetUserPortrait instream len = " + len);
  					BufferedInputStream bufInStream = new BufferedInputStream(
  							inStream);
  					// 50 is the starting capacity; the buffer grows to hold the whole image.
  					ByteArrayBuffer bab = new ByteArrayBuffer(50);
  					int b;
  					while ((b = bufInStream.read()) != -1) {
  						bab.append((byte) b);
  					}
  					// Write to local
  					File downloadImg = roomActivity.context.getFileStreamPath(
  							"download_image.jpeg");
  					// FileOutputStream truncates the previous download before the new bytes are
  					// written.
  					FileOutputStream osw = new FileOutputStream(downloadImg);
  					osw.write(bab.toByteArray());
  					osw.close();
  					long end = System.currentTimeMillis();
                      // The division is on integers, so a download of 1900 ms is logged as 1 sec.
                      Logger.info("URA", "URA<--Thread_GetUserPortrait DL in " 
									+ (end - start) / 1000 + " sec");
  					if (downloadImg != null) {
  						Looper looper = Looper.getMainLooper();
  						roomActivity.updateHandler = new RoomUpdateHandler(
  								roomActivity,
  								looper);
  						roomActivity.updateHandler
  								.removeMessages(R.integer.STEP_RETURN_RESULT);

  						Bundle data = new Bundle(4);
  						// The result message carries only the literal string result under the key
  						// result.
  						data.putString("result", "result");
  						// The 50 ms pause is inside the try, so an interrupt here ends in the
  						// failure toast.
  						Thread.sleep(50);
  						Message result = new Message();
  						result.what = R.integer.STEP_RETURN_RESULT;
  						result.setData(data);
  						roomActivity.updateHandler.sendMessage(result);
  					} else {
  						ByteArrayOutputStream bos = new ByteArrayOutputStream();
  						byte[] buffer = new byte[128];
  						// Case of updating download progress
  						int currentProgress = 0;
  						int readLen = 0;
  						int percent;
  						while ((readLen = inStream.read(buffer)) != -1) {
  							bos.write(buffer, 0, readLen);
  							currentProgress += readLen;
  							if (len > 0) {
  								percent = (int) ((float) currentProgress
  										/ (float) len * 100);
  								Logger.debug("URA", "URA<--percent=" + percent);
  								Looper looper = Looper
  										.getMainLooper();
  								roomActivity.updateHandler = new RoomUpdateHandler(
  										roomActivity,
  										looper);
  								roomActivity.updateHandler
  										.removeMessages(R.integer.STEP_UPDATE_PROGRESS);
  								roomActivity.updateHandler
  										.removeMessages(R.integer.STEP_RETURN_RESULT);
  								Message result = new Message();
  								if (percent < 100) {
  									result.what = R.integer.STEP_UPDATE_PROGRESS;
  									result.obj = String.valueOf(percent);
  								} else {
  									String tempResult = new String(
  											bos.toByteArray());
  									Logger.debug("URA",
  											"URA<-----result=" + tempResult);
  									result.what = R.integer.STEP_RETURN_RESULT;
  									result.obj = String.valueOf(tempResult);
  								}
  								Logger.debug(
  										"URA",
  										"URA<--Thread_GetUserPortrait result.what="
  												+ result.what);
  								roomActivity.updateHandler.sendMessage(result);
  							}
  							Thread.sleep(50);
  						}
  					}
  				}
  				inStream.close();
  				// after a download nothing is posted to this thread's looper: quit it so loop() returns
  				// and the thread ends (a failure's toast below is shown through this looper, which stays)
  				Looper.myLooper().quit();
  			} catch (Exception e1) {
  				e1.printStackTrace();
  				// Creating a toast on this worker thread works only because Looper.prepare ran
  				// earlier in this pass.
  				Toast.makeText(roomActivity.context,
  						R.string.StatusMsg_Network_TimeoutAndBroken, Toast.LENGTH_LONG)
  						.show();
  			} finally {
  				if (conn != null)
  					conn.disconnect();
  				// Cleared on every outcome, so the while condition is false whenever Looper.loop
  				// returns.
  				roomActivity.workerRunning = false;
  			}
  			/* End of fetching thumbnail*/
    		
    		Looper.loop();
    	}
	}
}
