/*
 * Sends a new patient to the server on a worker thread. It builds create XML from the record being
 * processed and passes it to activity.writePatientXml. It then POSTs the private file
 * add_new_patient.xml to the add_new_patient service and parses the reply. The outcome goes to a
 * PatientCreateHandler on the main looper as a result or no-response message. Both the normal and
 * the failure path clear activity.submitRunning, so the loop makes one pass; each pass prepares a
 * looper for the thread and quits it before loop().
 */
package app.boca;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;
import nds.boca.util.PatientSaveXml;
import nds.boca.util.XmlReplyParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class PatientCreateRequestThread extends Thread{
	final PatientCreateActivity activity;
	String firstName, lastName;

	PatientCreateRequestThread(PatientCreateActivity activity) {
		super();
		this.activity = activity;
		// The names are read once at construction and used only for logging.
		firstName = PatientRecord.getProcessingColumn(activity.context,"Firstname");
		lastName = PatientRecord.getProcessingColumn(activity.context,"Lastname");
	}

	@Override
	public void run() {
		URI uri;

		while(activity.submitRunning){
			Looper.prepare();
			Logger.debug("PCA", "PCA<--Thread_PatientCreate_Request name=[" + lastName + " " + firstName + "]");
			String xmlCreate = "";
			// 建立新病患XML
			try {
				// If building fails, xmlCreate keeps its initial value and is still written and
				// posted.
				xmlCreate = PatientSaveXml.buildPatientSaveXml(activity.context, R.integer.BOCA_REQ_TYPE_PATIENT_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.debug("PCA", "PCA<--xmlCreate = " + xmlCreate);

			// The POST below streams add_new_patient.xml from the app's private files, so this
			// write comes before it.
			activity.writePatientXml(xmlCreate);

			String schema = PwtConfig.server().getScheme();
			String host_name = PwtConfig.server().getHost();
			int serverPort = PwtConfig.server().getPort();
			String path = "/blueocean/Service_BOCA.svc/add_new_patient";
			String ext = null;
			String query = null;
			String fragment = null;

			uri = null;
			try {
				// The URI is built from scheme, host, port and path with no user info, query or
				// fragment; toASCIIString escapes any non-ASCII characters.
				uri = new URI(schema, ext, host_name, serverPort, path, query, fragment);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			String str_url_patient_update = uri.toASCIIString();
			Logger.debug("PCA", "PCA<----thread starts! url=" + str_url_patient_update);

			try
			{
				HttpParams httpParameters = new BasicHttpParams();
				// 设置连接超时和 Socket 超时
				int timeoutConnection = 10000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(str_url_patient_update);

				File file = activity.context.getFileStreamPath("add_new_patient.xml");
				FileInputStream fis = new FileInputStream(file);
				// The file is streamed with its size as the content length.
				InputStreamEntity reqEntity = new InputStreamEntity(fis, file.length());
				httpPost.setEntity(reqEntity);
				reqEntity.setContentType("binary/octet-stream");

				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();

				long len = entity.getContentLength();
				InputStream instream = entity.getContent();
				if (instream != null) {
					Logger.debug("PCA", "PCA<--instream reply len=" + len);
					String reply = XmlReplyParser.parsePatientCreateUpdate(activity.context, instream);
					// The parsed reply is "request&status" on success or "request&status&result"
					// otherwise: "add new patient&Succeed" leaves reply_result as "NA", while a
					// third field is read whenever the status is not "Succeed".
					String[] tmp_str = reply.split("&");
					Logger.debug("PCA", "PCA<---PatientCreate_ReceiveMessageThread instream reply =" + reply + ", tmp_str.len=" + tmp_str.length);

					String msg_str = tmp_str[0];
					String status_msg = tmp_str[1];
					String reply_result = "NA";
					if(status_msg.equalsIgnoreCase("Succeed")){
						Logger.debug("PCA", "PCA<--instream reply Succeed reply_result=" + reply_result);
					}else{
						reply_result = tmp_str[2];
						Logger.debug("PCA", "PCA<--instream reply FAIL reply_result=" + reply_result);
					}

					Logger.debug("PCA", "PCA<--addNewPatient msg=" + status_msg + ", request=" + msg_str);

					if (status_msg == null) {
						// This branch reads the rest of the body in 128-byte chunks and reports a
						// percentage when the length is known: with len 400, after 128 bytes it
						// sends 32.
						int num_bytes;
						int percent_downloaded;
						int downloaded = 0;
						byte[] tmp_buf = new byte[128];
						ByteArrayOutputStream result_strstream = new ByteArrayOutputStream();

						while ((num_bytes = instream.read(tmp_buf)) != -1) {
							result_strstream.write(tmp_buf, 0, num_bytes);

							downloaded += num_bytes;
							if (len > 0) // known length
							{
								percent_downloaded = (int) (((float) downloaded / len) * 100);
								Logger.debug("PCA", "PCA<-----percent=" + percent_downloaded);

								Looper looper = Looper.getMainLooper();
								activity.handler = new PatientCreateHandler(activity,looper);
								activity.handler.removeMessages(1);

								Message msg = new Message();

								if (percent_downloaded < 100) {
									msg.what = 1;
									msg.obj = String.valueOf(percent_downloaded);
								} else {
									String result = new String(result_strstream.toByteArray());
									Logger.debug("PCA", "PCA<-----result=" + result);
									msg.what = 2;
									msg.obj = String.valueOf(result);
								}
								activity.handler.sendMessage(msg);
							}
							Thread.sleep(50);
						}
					} else {
						// The bundle keys "request", "msg" and "result" are the ones the handler's
						// result case reads.
						Looper looper = Looper.getMainLooper();
						activity.handler = new PatientCreateHandler(activity, looper);
						activity.handler.removeMessages(R.integer.STEP_RETURN_RESULT);
						Bundle pack = new Bundle(4);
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
				// Closing the stream, shutting the connection manager and clearing submitRunning
				// end the loop after this pass.
				instream.close();
				httpClient.getConnectionManager().shutdown();
				activity.submitRunning = false;
				Logger.debug("PCA", "PCA<--Shutdown https client connection");
			} catch (Exception e)
			{
				// Any exception, whether network, file or a reply with too few fields, is reported
				// as no response, with the unknown-response text stored under the key named by the
				// BOCA_WEB_REPLY_NORESPONSE resource.
				Looper looper = Looper.getMainLooper();
				activity.handler = new PatientCreateHandler(activity,looper);
				activity.handler.removeMessages(R.integer.STEP_SERVER_NO_REPONSE);

				Bundle pack = new Bundle(4);
				String no_response_str = activity.getResources().getString(R.string.StatusMsg_Network_UnknownResponse);
				pack.putString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE), no_response_str);

				Message msgResult = new Message();
				msgResult.what = R.integer.STEP_SERVER_NO_REPONSE;
				msgResult.setData(pack);
				activity.handler.sendMessage(msgResult);
				activity.submitRunning = false;
			}

			// nothing is posted to this thread's looper: quit it so loop() returns and the thread ends
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
