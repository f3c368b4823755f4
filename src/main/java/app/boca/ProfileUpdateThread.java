/*
 * Worker thread that submits the edited profile to the server's update_account service and reports
 * the outcome to the profile screen. It reads identity from UserProfileActivity's static fields
 * and the editable values from the activity's views, encodes them into a GET query and sends it.
 * The parsed reply becomes a message/result pair that is posted to a UserProfileHandler on the
 * main looper, or STEP_SERVER_NO_REPONSE is posted on any failure. The finally block clears
 * submitting, so each start performs one pass, and the prepared looper is quit and run so the
 * thread ends.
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
 * Edit profile thread - Update profile
 * from userprofile UI.
 ***************************************************************************/
class ProfileUpdateThread extends Thread {
	private UserProfileHandler resultHandler = null;
	final UserProfileActivity profileActivity;

	ProfileUpdateThread(UserProfileActivity userProfile) {
		this.profileActivity = userProfile;
	}

	public void run() {
		// submitting is cleared in the finally block, so normally only one pass runs; a second
		// Looper.prepare() on this thread would throw.
		while (profileActivity.submitting) {
			Looper.prepare();

			String sProviderID, sPasswd, sNewPasswd;
			String sLastName, sFirstName, sMiddleName, sSuffix;
			String sPhone, sScheduleGroup, sDept, sTitle, sTeam;

			sProviderID = UserProfileActivity.practitionerId;
			sPasswd = UserProfileActivity.password;
			// Because these fields hold the literal "", they are the same interned instance that
			// the != checks below compare against, so new_pass, middlename, suffix and team are
			// never added to the query.
			sNewPasswd = "";
			// Read user given data from profile page.
			sLastName = profileActivity.lastNameEdit.getText().toString();
			sFirstName = profileActivity.firstNameEdit.getText().toString();
			sMiddleName = "";
			sSuffix = "";
			sPhone = profileActivity.phoneView.getText().toString();
			// The static selection shared with the activity is sent as medical_group.
			sScheduleGroup = UserProfileActivity.selectedGroupId;
			sDept = profileActivity.departmentView.getText().toString();
			sTitle = profileActivity.titleView.getText().toString();
			profileActivity.teamView.getText().toString();
			sTeam = "";

			// Encode String to compile HTTPS request!
			StringBuilder sb_query = new StringBuilder();
			if (sProviderID != "") {
				// Only the account part has no leading '&', so the query is well formed only when
				// it comes first, e.g. "account=a&pass=b&lastname=Lee".
				sb_query.append("account=" + Uri.encode(sProviderID));
			}
			if (sPasswd != "") {
				sb_query.append("&pass=" + Uri.encode(sPasswd));
			}
			if (sNewPasswd != "") {
				sb_query.append("&new_pass=" + Uri.encode(sNewPasswd));
			}
			if (sLastName != "") {
				sb_query.append("&lastname=" + Uri.encode(sLastName));
			}
			if (sFirstName != "") {
				sb_query.append("&firstname=" + Uri.encode(sFirstName));
			}
			if (sMiddleName != "") {
				sb_query.append("&middlename=" + Uri.encode(sMiddleName));
			}
			if (sSuffix != "") {
				sb_query.append("&suffix=" + Uri.encode(sSuffix));
			}
			if (sScheduleGroup != "") {
				sb_query.append("&medical_group=" + Uri.encode(sScheduleGroup));
			}
			if (sDept != "") {
				sb_query.append("&dept=" + Uri.encode(sDept));
			}
			if (sTitle != "") {
				sb_query.append("&title=" + Uri.encode(sTitle));
			}
			if (sTeam != "") {
				sb_query.append("&team=" + Uri.encode(sTeam));
			}
			if (sPhone != "") {
				sb_query.append("&phone=" + Uri.encode(sPhone));
			}
			// Password values are masked as *** in the log; the pattern stops at the next '&'.
			Logger.debug("PPA", "PPA<----sb_query=" + sb_query.toString().replaceAll("pass=[^&]*", "pass=***"));

			URI url_updateStaffInfo = null;
			try {
				// The query is left null here and appended below as already-encoded text.
				url_updateStaffInfo = new URI(
						PwtConfig.server().getScheme(),
						null,
						PwtConfig.server().getHost(),
						PwtConfig.server().getPort(),
						"/blueocean/Service_BOCA.svc/update_account",
						null, null);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			// the query values are already encoded
			String str_url = url_updateStaffInfo.toASCIIString() + "?" + sb_query;
			Logger.info("PPA", "PPA<--thread starts! url=" + str_url.replaceAll("pass=[^&]*", "pass=***"));

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(str_url);
			try {
				HttpResponse httpResponse = httpclient.execute(httpget);

				//Get the response to verify if the list is modified
				HttpEntity httpEntity = httpResponse.getEntity();
				long len = httpEntity.getContentLength();
				InputStream im = httpEntity.getContent();
				if (im != null) {
					Logger.debug("PPA", "PPA<-- receiveMessage len=" + len);
					
					String reply_msg, reply_result;
					// The login reply parser is reused here, and its output is split on '&' into
					// the message and a description.
					String reply_combine = XmlReplyParser.parseLoginReply(profileActivity.context, im);
					String[] replyArr = reply_combine.split("&");
					reply_msg = replyArr[0];
					// If the message matches the BOCA_WEB_REPLY_SUCCEED string, it is also used as
					// the result; otherwise field [1] is used, e.g. "F&Bad data" gives result "Bad
					// data". A non-success reply without '&' throws and is reported through the
					// catch below.
					if (reply_msg.equalsIgnoreCase(profileActivity.getResources().getString(R.string.BOCA_WEB_REPLY_SUCCEED))) {
						reply_result = reply_msg;
					} else {
						reply_result = replyArr[1];
					}
					Logger.debug("PPA", "PPA<--reply_msg=" + reply_msg + ", reply_desc=" + reply_result);

					if (reply_msg != null) {
						Looper looper = Looper.getMainLooper();
						resultHandler = new UserProfileHandler(profileActivity, looper);
						resultHandler.removeMessages(R.integer.STEP_RETURN_RESULT);
						
						// UserProfileHandler reads these values under the BOCA_WEB_REPLY_NODE_MSG
						// and BOCA_WEB_REPLY_NODE_RESULT strings as keys.
						Bundle data = new Bundle(4);
						data.putString(profileActivity.getResources().getString(
								R.string.BOCA_WEB_REPLY_NODE_MSG), reply_msg);
						data.putString(profileActivity.getResources().getString(
								R.string.BOCA_WEB_REPLY_NODE_RESULT), reply_result);

						Thread.sleep(50);
						Message result = new Message();
						result.what = R.integer.STEP_RETURN_RESULT;
						result.setData(data);
						resultHandler.sendMessage(result);
					}
				}
				im.close();
			} catch (Exception e) {
				// Any exception from the request, parsing or sleep is reported as no response,
				// with the network status text stored under the BOCA_WEB_REPLY_NORESPONSE string.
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
				// Always runs: it closes the connections and clears submitting so the while loop
				// ends after this pass.
				httpclient.getConnectionManager().shutdown();
				profileActivity.submitting = false;
				Logger.info("PPA", "PPA<--Shutdown https client connection");
			}
			// nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
			Looper.myLooper().quit();
			Looper.loop();
		} // End of while loop.
	}
}
