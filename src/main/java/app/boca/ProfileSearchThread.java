/*
 * Worker thread that fetches medical groups for the selected region and hands them to the profile
 * screen. It builds a search_medical_facility GET query from the stored account, password and
 * region, sends it, and splits the parsed reply into a message plus parallel ID and name arrays.
 * The result goes to a UserProfileHandler on the main looper; any failure posts
 * STEP_SERVER_NO_REPONSE with a network status text instead. The finally block clears fetchActive,
 * so each start runs one pass, which prepares a looper and then quits and runs it so the thread
 * can end.
 */
package app.boca;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import nds.boca.util.Logger;
import nds.boca.util.XmlReplyParser;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/***************************************************************************
 * Fetch medical facilities for given region from server, and then update to UI.
 ***************************************************************************/
class ProfileSearchThread extends Thread {
	/**
	 * Created on the main looper each time a result or error is posted; it stays null until the
	 * first post.
	 */
	private UserProfileHandler resultHandler = null;
	final UserProfileActivity profileActivity;

	ProfileSearchThread(UserProfileActivity userProfile) {
		this.profileActivity = userProfile;
	}
	/**
	 * Captured in run() after Looper.prepare(); while it is still null, cancel() does nothing.
	 */
	private Looper threadLooper = null;

	// ends this thread's own looper
	public void cancel() {
		if (threadLooper != null)
			threadLooper.quit();
	}
	/**
	 * Requires resultHandler to be set, which only happens once a reply or failure has been
	 * posted; the quit then runs on the main thread via LooperQuitTask.
	 */
	public void quitLooper() {
		resultHandler.post(new LooperQuitTask(this));
	}

	public void run() {
		// fetchActive is cleared on the NA path or in the finally block, so normally one pass
		// runs; that matters because a second Looper.prepare() on the same thread would throw.
		while (profileActivity.fetchActive) {
			Looper.prepare();
			threadLooper = Looper.myLooper();

			String sProviderID, sPasswd, sRegion;
			sProviderID = MainActivity.appDataManager.getAccount();
			sPasswd = MainActivity.appDataManager.getPassword();
			sRegion = UserProfileActivity.region;
			// A region of NA sends no request and posts nothing to the UI.
			if(sRegion.equalsIgnoreCase("NA")) {
				profileActivity.fetchActive = false;
				// nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
				Looper.myLooper().quit();
				Looper.loop();
				break;
			}

			// Encode String to compile HTTPS request!
			StringBuilder sb_query = new StringBuilder();
			if (sProviderID != "") {
				// Only the account part has no leading '&', so for example account "a b", pass
				// "x", city "Y" gives "account=a%20b&pass=x&city=Y".
				sb_query.append("account=" + Uri.encode(sProviderID));
			}
			if (sPasswd != "") {
				sb_query.append("&pass=" + Uri.encode(sPasswd));
			}
			if (sRegion != "") {
				sb_query.append("&city=" + Uri.encode(sRegion));
			}

			URI url_search_medical_facility = null;
			try {
				// The query is left null here and appended as raw text below, so the values
				// Uri.encode produced are not encoded a second time.
				url_search_medical_facility = new URI(
						PwtConfig.server().getScheme(),
						null,
						PwtConfig.server().getHost(),
						PwtConfig.server().getPort(),
						"/blueocean/Service_BOCA.svc/search_medical_facility",
						null, null);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			// the query values are already encoded
			String str_url_search_medical_facility = 
					url_search_medical_facility.toASCIIString() + "?" + sb_query;
			// The password value is replaced by *** before logging; the pattern stops at the next
			// '&'.
			Logger.debug("PPA", "PPA<--str_url_search_medical_facility = " 
					+ str_url_search_medical_facility.replaceAll("pass=[^&]*", "pass=***"));

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(str_url_search_medical_facility);
			try {
				HttpResponse httpResponse = httpclient.execute(httpget);
				
				HttpEntity httpEntity = httpResponse.getEntity();
				// May be -1 when the server gives no length; it is only logged.
				long len = httpEntity.getContentLength();
				InputStream im = httpEntity.getContent();
				if (im != null) {
					Logger.debug("PPA", "PPA<--search_Medicalfacility len=" + len);

					String reply_msg;
					String[] replySet;

					// Get XML data values via XMLDomParser
					String reply_combine = XmlReplyParser.parseSearchReply(profileActivity.context, im);
					Logger.debug("PPA", "PPA<--after XMLDomParser reply = " 
							+ reply_combine);

					// Get medical group values from combined String
					replySet = reply_combine.split("&");
					reply_msg = replySet[0];
					int count = Integer.parseInt(replySet[1]);
					String[] medical_Group_Id = new String[count];
					String[] medical_Group_Name = new String[count];
					for(int i=0; i < count; i++)
					{
						medical_Group_Id[i] = replySet[i*2+2];
						medical_Group_Name[i] = replySet[i*2+3];
					}

					if (reply_msg != null) {
						Looper looper = Looper.getMainLooper();
						resultHandler = new UserProfileHandler(profileActivity, looper);
						resultHandler.removeMessages(R.integer.STEP_RETURN_RESULT);

						// UserProfileHandler must read the same keys: the BOCA_WEB_REPLY_NODE_MSG
						// string, "IDS" and "GROUPS".
						Bundle data = new Bundle(4);
						data.putString(profileActivity.getResources().getString(
								R.string.BOCA_WEB_REPLY_NODE_MSG), reply_msg);
						data.putStringArray("IDS", medical_Group_Id);
						data.putStringArray("GROUPS", medical_Group_Name);

						Thread.sleep(50);
						Message result = new Message();
						result.what = R.integer.STEP_RETURN_RESULT;
						result.setData(data);
						resultHandler.sendMessage(result);
					}
				}
				im.close();
			} catch (Exception e) {
				// Any exception from the request, parsing or sleep ends up here and is reported as
				// no response, with the timeout/broken-network text stored under the
				// BOCA_WEB_REPLY_NORESPONSE string as key.
				Looper looper = Looper.getMainLooper();
				resultHandler = new UserProfileHandler(profileActivity, looper);
				resultHandler.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);

				Bundle data = new Bundle(4);
				data.putString(profileActivity.getResources().getString(
						R.string.BOCA_WEB_REPLY_NORESPONSE), 
						profileActivity.getResources().getString(R.string.StatusMsg_Network_TimeoutAndBroken));

				Message result = new Message();
				result.what = R.integer.STEP_SERVER_NO_REPONSE;
				result.setData(data);
				resultHandler.sendMessage(result);
			} finally{
				// Runs on success and on failure: it releases the connections and clears
				// fetchActive so the while loop stops after this pass.
				httpclient.getConnectionManager().shutdown();
				profileActivity.fetchActive = false;
				Logger.debug("PPA", "PPA<-----Shutdown https client connection");
			}
			// nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
