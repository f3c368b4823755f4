/*
 * Background worker that submits the sign-up form and reports the outcome to the GUI thread. It
 * reads the form fields from SignUpActivity and builds a URL-encoded query. It then sends an HTTP
 * GET to the create_account path of PwtConfig.server(), parses the XML reply with XmlReplyParser,
 * and posts a Message with a Bundle to a SignUpHandler on the main looper. activity.submitting
 * must be true when the thread starts, and the finally block clears it, so the loop body runs once
 * per start. Any exception during the request or parsing is reported as a no-response message.
 */
package app.boca;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import nds.boca.util.Logger;
import nds.boca.util.XmlReplyParser;

class SignUpThread extends Thread {
	final SignUpActivity activity;

	SignUpThread(SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// singThread是用来注册用户用的服务线程
		while (activity.submitting) {
			// A thread may prepare only one Looper. This holds because submitting is cleared in
			// finally, so the body never runs a second time on the same thread.
			Looper.prepare();
			// -- step1.取得用户输入的欲注册的帐号密码资料并预留varialble for webService
			String str_account = activity.userIdField.getText().toString();
			String str_password = activity.passwordField.getText().toString();
			String str_lastName = activity.lastNameField.getText().toString();
			String str_firstName = activity.firstNameField.getText()
					.toString();
			String str_middleName = "";
			String str_suffix = "";
			// title comes from activity.selectedTitle and dept from the spinner's current item.
			// Middle name, suffix and phone are always empty here.
			String str_title = activity.selectedTitle;
			String str_dept = activity.deptSpinner.getSelectedItem().toString();
			String str_phone = "";

			// ---------------------------------------
			// -- step2.动态产生URLParameters
			// ---------------------------------------
			StringBuilder sb = new StringBuilder();
			String key = null, value = null;
			if (str_account != "") {
				key = "account";
				value = str_account;
				sb.append(key + '=' + Uri.encode(value));
			}
			if (str_password != "") {
				key = "pass";
				value = str_password;
				sb.append('&' + key + '=' + Uri.encode(value));
			}
			if (str_lastName != "") {
				key = "lastname";
				value = str_lastName;
				sb.append('&' + key + '=' + Uri.encode(value));
			}
			if (str_firstName != "") {
				key = "firstname";
				value = str_firstName;
				sb.append('&' + key + '=' + Uri.encode(value));
			}
			if (str_middleName != "") {
				key = "middlename";
				value = str_middleName;
				sb.append('&' + key + '=' + Uri.encode(value));
			}
			if (str_suffix != "") {
				key = "suffix";
				value = str_suffix;
				sb.append('&' + key + '=' + Uri.encode(value));
			}

			if (str_title != "") {
				key = "title";
				value = str_title;
				sb.append('&' + key + '=' + Uri.encode(value));
			}
			if (str_dept != "") {
				key = "dept";
				value = str_dept;
				sb.append('&' + key + '=' + Uri.encode(value));
			}
			if (str_phone != "") {
				key = "phone";
				value = str_phone;
				sb.append('&' + key + '=' + Uri.encode(value));
			}

			// create "URI" instance and set URI https
			URI uri = null;
			try {
				// Only scheme, host, port and path go into the URI. The query is appended
				// afterwards as plain text, so its percent-escapes are not encoded a second time.
				uri = new URI(PwtConfig.server().getScheme(), null,
						PwtConfig.server().getHost(), PwtConfig.server().getPort(),
						"/blueocean/Service_BOCA.svc/create_account", null,
						null);
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			}

			// translate URI to ASCII; the query values are already encoded
			String bocaInterface = uri.toASCIIString() + "?" + sb;
			// the query carries the password, so only host and path are logged
			Logger.debug("SUA", "SUA<--thread starts! url=" + uri.getHost() + uri.getPath());

			// ---------------------------------------
			// -- step3.联机服务器
			// ---------------------------------------
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(bocaInterface);
			try {
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity resEntity = response.getEntity();
				// reLength is only logged; HttpEntity reports -1 when the server sends no length.
				long reLength = resEntity.getContentLength();
				InputStream inputStream = resEntity.getContent();
				if (inputStream != null) {
					Logger.debug("SUA",
							"SUA<--instream reply len=" + reLength);
					// ---------------------------------------
					// -- step4.直接取得回复的讯息
					// NOTE: Android中, Stream只可读取一次, 不可重复读取.
					// ---------------------------------------
					String returnResult = XmlReplyParser.parseLoginReply(
							activity.context, inputStream);

					// ---------------------------------------
					// STEP 4-1: 将字符串用"&"字符加以分割开
					// ---------------------------------------
					String[] returnResults = returnResult.split("&");
					String str_msg = null, str_desc = null;

					// ----------------------
					// STEP 4-2: 再次撷取message讯息以及其中的详细desc内容
					// ----------------------
					str_msg = returnResults[0];
					// For example, a parsed reply "Fail&Account exists" gives msg "Fail" and desc
					// "Account exists". A reply "Succeed" uses "Succeed" for both, so a success
					// needs no second part.
					if (str_msg.equalsIgnoreCase("Succeed")) {
						str_desc = returnResults[0];
					} else {
						str_desc = returnResults[1];
					}

					Logger.debug("SUA",
							"SUA<--signup_msg=" + str_msg
							                + ", signup_desc=" + str_desc);

					// ----------------------
					// STEP 4-3:使用Bundle将消息传递回GUI主线程以便更新
					// ----------------------
					if (str_msg != null) {
						// ----------------------------------
						// STEP 4-3-1: send bundle to handler in GUI main thread
						// ----------------------------------
						Looper looper = Looper.getMainLooper();
						// The SignUpHandler is built on the main looper, so its handleMessage runs
						// on the GUI thread. The Bundle keys are string resources, and the
						// receiver must read them with the same resource ids.
						activity.signUpHandler = new SignUpHandler(activity, looper);
						activity.signUpHandler
								.removeMessages(R.integer.STEP_RETURN_RESULT);
						Bundle bundle = new Bundle(4);
						bundle.putString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_MSG),str_msg);
						bundle.putString(
								activity.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_RESULT),str_desc);
						Thread.sleep(50);

						// ----------------------------------
						// STEP 4-3-2: create one message and send to main
						// thread(GUI), make ui control
						// unfrozen!
						// ----------------------------------
						Message msg = new Message();
						// msg.what holds the resource id R.integer.STEP_RETURN_RESULT itself, not
						// the integer value it defines, so the handler must switch on that same
						// id, as UserProfileHandler does.
						msg.what = R.integer.STEP_RETURN_RESULT;
						msg.setData(bundle);
						activity.signUpHandler.sendMessage(msg);
					}
				}

			} catch (Exception e2) {
				// STEP2.2 get handler instance for messagehandlingforerror
				Looper looper = Looper.getMainLooper();
				// Any failure, including a malformed reply or a parse error, is reported as
				// STEP_SERVER_NO_REPONSE with the network-timeout text, so the GUI sees a single
				// error kind.
				activity.signUpHandler = new SignUpHandler(activity, looper);
				activity.signUpHandler
						.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);

				// STEP2.3 prepare to send reply_no_response message to handler
				// thread
				Bundle bundle = new Bundle(4);
				String reply_noResponse = activity.getResources().getString(
						R.string.StatusMsg_Network_TimeoutAndBroken);
				bundle.putString(activity.getResources().getString(
						R.string.BOCA_WEB_REPLY_NORESPONSE), reply_noResponse);

				// STEP2.4 create one message and send to main thread(GUI), make
				// ui control unfrozen!
				Message msg = new Message();
				msg.what = R.integer.STEP_SERVER_NO_REPONSE;
				msg.setData(bundle);
				activity.signUpHandler.sendMessage(msg);

			} finally {
				// Shutting down the connection manager releases the connection. Clearing
				// submitting ends the while loop after this pass, whether the request succeeded or
				// failed.
				httpClient.getConnectionManager().shutdown();
				activity.submitting = false;
				Logger.debug("SUA", "SUA<Shutdown the http client connection");
			}
			// nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
			Looper.myLooper().quit();
			Looper.loop();
		} // the end of while-loop
	}// the end of run method
}
