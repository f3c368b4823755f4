/*
 * Uploads the saved portrait image once and reports the outcome to the UI thread. It builds an
 * upload URL from the server config and adds account, password and type query values. It then
 * streams the local practitioner_portrait.png file as the POST body and parses the XML reply. The
 * reply message and result, or a network-failure text, go to a UserProfileHandler on the main
 * looper. The activity's portraitUploading flag gates the loop and is cleared at the end of the
 * pass, so the body runs once per start.
 */
package app.boca;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import nds.boca.util.Logger;
import nds.boca.util.XmlReplyParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/***************************************************************************
 * Upload the practitioner portrait to server, and then report to UI.
 ***************************************************************************/
class PractitionerPortraitUploadThread extends Thread {
	/**
	 * Replaced each time a report is sent. It is built on the main looper, so its messages are
	 * handled on the UI thread rather than on this worker.
	 */
	private UserProfileHandler resultHandler = null;
	final UserProfileActivity profileActivity;

	PractitionerPortraitUploadThread(UserProfileActivity userProfile) {
		this.profileActivity = userProfile;
	}

	public void run() {
		// The flag is shared with the activity. If it is already false when the thread starts,
		// nothing is uploaded.
		while (profileActivity.portraitUploading) {
			Looper.prepare();

			String sProviderID, sPasswd, sUploadType;
			sProviderID = MainActivity.appDataManager.getAccount();
			sPasswd = MainActivity.appDataManager.getPassword();
			sUploadType = "account_profile";

			// Encode String to compile HTTP request!
			StringBuilder sb_query = new StringBuilder();
			if (sProviderID != "") {
				// Uri.encode percent-encodes the values, so an & or = inside an account or
				// password cannot split the query.
				sb_query.append("account=" + Uri.encode(sProviderID));
			}
			if (sPasswd != "") {
				sb_query.append("&pass=" + Uri.encode(sPasswd));
			}
			sb_query.append("&type=" + sUploadType);
			// The regex masks the password value up to the next &; for example
			// "account=a&pass=x1&type=account_profile" is logged as
			// "account=a&pass=***&type=account_profile".
			Logger.debug("PPA", "PPA<--sb_query=" + sb_query.toString().replaceAll("pass=[^&]*", "pass=***"));

			URI url_upload_practitioner_portrait = null;
			try {
				// The URI is built with no query, and the already-encoded query is appended as
				// plain text afterwards. Passing it into this constructor would quote its % signs
				// again and double-encode the values.
				url_upload_practitioner_portrait = new URI(
						PwtConfig.server().getScheme(),
						null,
						PwtConfig.server().getHost(),
						PwtConfig.server().getPort(),
						"/blueocean/Service_BOCA.svc/upload_image",
						null, null);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			// the query values are already encoded
			String str_url_upload_practitioner_portrait = 
					url_upload_practitioner_portrait.toASCIIString() + "?" + sb_query;
			Logger.debug("PPA", "PPA<--str_url_upload_practitioner_portrait ="
							+ str_url_upload_practitioner_portrait.replaceAll("pass=[^&]*", "pass=***"));

			try {
				// Put picture data to http post packet.
				DefaultHttpClient httpclient = new DefaultHttpClient();
				BasicHttpParams params = new BasicHttpParams();
				// Both the connect timeout and the socket read timeout are 10 seconds. Either one
				// expiring throws into the catch below, which reports no response.
				HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
				HttpConnectionParams.setSoTimeout(params, 10 * 1000);
				HttpPost httppost = new HttpPost(str_url_upload_practitioner_portrait);
				httppost.setParams(params);
				// The file is looked up in the app's private files directory by this fixed name.
				// If it is absent, FileInputStream throws and the no-response path runs.
				File file = profileActivity.context.getFileStreamPath("practitioner_portrait.png");
				FileInputStream fis = new FileInputStream(file);
				// Passing file.length() gives the body a known content length, so the file is
				// streamed as it is rather than buffered first.
				InputStreamEntity reqEntity = new InputStreamEntity(fis, file.length());

				httppost.setEntity(reqEntity);
				reqEntity.setContentType("binary/octet-stream");

				// Perform http transaction.
				HttpResponse httpResponse = httpclient.execute(httppost);// 返回数据
				HttpEntity resEntity = httpResponse.getEntity();

				long len = resEntity.getContentLength();
				InputStream im = resEntity.getContent();
				if (im != null) {
					Logger.debug("PPA", "PPA<--len=" + len);
					
					String reply_status, reply_msg, result;
					// The parser returns one string with "&" between parts. Index 0 is status, 1
					// is message and 2 is result; fewer than three parts throws and ends in the
					// catch.
					String reply_combine = XmlReplyParser.parseBocaReply(profileActivity.context, im);
					String[] replyArr = reply_combine.split("&");
					reply_status = replyArr[0];
					reply_msg = replyArr[1];
					result = replyArr[2];
					Logger.debug("PPA", "PPA<--upload portrait reply_msg=" + reply_msg + ", result=" + result);

					if (reply_msg != null) {
						Looper looper = Looper.getMainLooper();
						resultHandler = new UserProfileHandler(profileActivity, looper);
						resultHandler.removeMessages(R.integer.STEP_RETURN_RESULT);
						
						// The bundle keys are the texts of the reply node string resources, so the
						// handler must look them up through the same resources.
						Bundle data = new Bundle(4);
						data.putString(profileActivity.getResources().getString(
								R.string.BOCA_WEB_REPLY_NODE_MSG), reply_msg);
						data.putString(profileActivity.getResources().getString(
								R.string.BOCA_WEB_REPLY_NODE_RESULT), result);

						Thread.sleep(50);
						Message tempResult = new Message();
						tempResult.what = R.integer.STEP_RETURN_RESULT;
						tempResult.setData(data);
						resultHandler.sendMessage(tempResult);
					}
				} // End of if(im != null)
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				// Any exception from URL building, file access, the HTTP call, reply parsing or
				// the sleep lands here. It is reported as STEP_SERVER_NO_REPONSE with the
				// timeout-and-broken text.
				Looper looper = Looper.getMainLooper();
				resultHandler = new UserProfileHandler(profileActivity, looper);
				resultHandler.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);

				Bundle data = new Bundle(4);
				data.putString(profileActivity.getResources().getString(
						R.string.BOCA_WEB_REPLY_NORESPONSE), 
						profileActivity.getResources().getString(R.string.StatusMsg_Network_TimeoutAndBroken));

				Message tempResult = new Message();
				tempResult.what = R.integer.STEP_SERVER_NO_REPONSE;
				tempResult.setData(data);
				resultHandler.sendMessage(tempResult);
			}
			// Cleared after success and failure alike, which ends the while loop after this single
			// pass.
			profileActivity.portraitUploading = false;
			// nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
			Looper.myLooper().quit();
			Looper.loop();
		} // End of while loop.
	}
}
