/*
 * Uploads a patient portrait on a worker thread. It POSTs the private file
 * patient_portrait_upload.jpeg to the upload_image service with the active account, password, type
 * and patient id in the query. It splits the parsed reply into request, status and result and
 * posts them as a STEP_RETURN_RESULT message to a PatientCreateHandler on the main looper. Any
 * failure posts STEP_SERVER_NO_REPONSE instead. Both paths clear activity.uploadRunning, so the
 * loop makes one pass.
 */
package app.boca;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import nds.boca.util.PractitionerRecords;
import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;
import nds.boca.util.XmlReplyParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class PatientPortraitUploadThread extends Thread {
    final PatientCreateActivity activity;

    PatientPortraitUploadThread(PatientCreateActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		String account;
		String pass;
		URI uri;

		while (activity.uploadRunning) {
			Looper.prepare();

			account = PractitionerRecords.loadActiveAccount(activity.context);
			pass = PractitionerRecords.getAccountValue(activity.context, account, "password");
			String schema = PwtConfig.server().getScheme();
			String host_name = PwtConfig.server().getHost();
			int port_num = PwtConfig.server().getPort();
			String path = "/blueocean/Service_BOCA.svc/upload_image";
			String fragment = null;
			String pat_id = PatientRecord.getProcessingColumn(activity.context, "Patient_id");

			StringBuilder sb_query = new StringBuilder();
			// The query is built the same way as for the download: the account and password are
			// encoded with Uri.encode, and the patient id is appended unencoded.
			if (account != "") {
				sb_query.append("account=" + Uri.encode(account));
			}
			if (pass != "") {
				sb_query.append("&pass=" + Uri.encode(pass));
			}
			sb_query.append("&type=patient_portrait");
			if (pat_id != "") {
				sb_query.append("&patient_id=" + pat_id);
			}
			// The encoded password is masked before the query is logged.
			Logger.debug("PCA", "PCA<--- Patient_Portrait_Upload_Thread sb_query=" + sb_query.toString().replace("&pass=" + Uri.encode(pass), "&pass=***"));
			uri = null;
			try {
				uri = new URI(schema, null, host_name, port_num, path, null, fragment);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			String str_url_upload_patient_portrait = uri.toASCIIString() + "?" + sb_query; // the query values are already encoded
			// the query carries the password, so only the part before it is logged
			Logger.debug("PCA", "PCA<---str_url_upload_patient_portrait =" + str_url_upload_patient_portrait.split("\\?")[0]);

			try {
				HttpParams httpParameters = new BasicHttpParams();
				// 设置连接超时和 Socket 超时
				int timeoutConnection = 10000;
				// The connect and read limits are both ten seconds, and exceeding either lands in
				// the catch below.
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(str_url_upload_patient_portrait);

				// If the portrait file does not exist, FileInputStream throws and the upload is
				// reported as no response.
				File file = activity.context.getFileStreamPath("patient_portrait_upload.jpeg");
				FileInputStream fis = new FileInputStream(file);
				InputStreamEntity reqEntity = new InputStreamEntity(fis, file.length());
				httpPost.setEntity(reqEntity);
				reqEntity.setContentType("binary/octet-stream");

				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();

				long len = entity.getContentLength();
				InputStream instream = entity.getContent();
				if (instream != null) {
					Logger.debug("PCA", "PCA<--- upload portrait instream len=" + len);
					String use_reply = XmlReplyParser.parseBocaReply(activity.context, instream);
					// The reply must have three '&'-separated fields, such as
					// "request&status&result"; fewer fields throw ArrayIndexOutOfBoundsException,
					// which the catch reports as no response.
					String[] tmp_str = use_reply.split("&");
					String msg_str = tmp_str[0];
					String status_msg = tmp_str[1];
					String reply_result = tmp_str[2];
					Logger.debug("PCA", "PCA<---upload portrait request=" + msg_str + ", msg=" + status_msg
							+ ", result" + reply_result);
	
					if (status_msg != null) {
						Looper looper = Looper.getMainLooper();
						activity.handler = new PatientCreateHandler(activity, looper);
						activity.handler.removeMessages(R.integer.STEP_RETURN_RESULT);
						Bundle pack = new Bundle(4);
						// These keys match what the handler's result case reads, so the upload's
						// reply goes through the same success and failure texts as the create.
						pack.putString("request", msg_str);
						pack.putString("msg", status_msg);
						pack.putString("result", reply_result);
						Thread.sleep(50);
	
						Message msgResult = new Message();
	
						msgResult.what = R.integer.STEP_RETURN_RESULT;
						msgResult.setData(pack);
						activity.handler.sendMessage(msgResult);
					}
				}
				// Closing the stream, shutting down the client and clearing the flag finish this
				// pass.
				instream.close();
				httpClient.getConnectionManager().shutdown();
				activity.uploadRunning = false;
				Logger.debug("PCA", "PCA<---Shutdown the http client connection for portrait upload");
			} catch (Exception e) {
				// Any exception, including a timeout, a missing file or a short reply, becomes a
				// no-response message carrying the unknown-response text under the key named by
				// the BOCA_WEB_REPLY_NORESPONSE resource.
				Looper looper = Looper.getMainLooper();
				activity.handler = new PatientCreateHandler(activity, looper);
				activity.handler.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);
				Bundle pack = new Bundle(4);
				pack.putString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE),
						activity.getResources().getString(R.string.StatusMsg_Network_UnknownResponse));
				Message msgResult = new Message();
				msgResult.what = R.integer.STEP_SERVER_NO_REPONSE;
				msgResult.setData(pack);
				activity.handler.sendMessage(msgResult);
				activity.uploadRunning = false;
			}

			// nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
