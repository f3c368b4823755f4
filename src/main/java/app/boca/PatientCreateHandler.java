/*
 * Receives messages from the patient create, portrait upload and portrait download threads on the
 * looper it is built with, which the threads pass as the main looper. A message's what code
 * selects a case. Progress messages move the progress dialog. A result message dismisses the
 * dialog, shows a success or failure text in the action bar label and a toast, and may open
 * another activity. A no-response message shows the network text it carries, and any other code
 * shows an unknown-response error.
 */
package app.boca;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

class PatientCreateHandler extends Handler {
	final PatientCreateActivity activity;
	
	public PatientCreateHandler(PatientCreateActivity activity, Looper looper) {
		super(looper);

		this.activity = activity;
	}

    @Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		    case R.integer.STEP_UPDATE_PROGRESS:
		    	Logger.debug("PCA", "PCA<-handleMessage, what(1)=2131361797");
			    String tmp = (String) msg.obj;
			    // msg.obj must be a decimal string; any other text makes Integer.valueOf throw
			    // NumberFormatException.
			    int value = Integer.valueOf(tmp);
			    activity.progressDialog.setProgress(value);
			    break;
	
		    case R.integer.STEP_RETURN_RESULT:
		    	// The dialog is dismissed only if the activity created one.
		    	if (activity.progressDialog != null)
		    	    activity.progressDialog.dismiss();
	
			    Bundle pack = msg.getData();
			    String action = pack.getString("request");
			    String status_msg = pack.getString("msg");
			    String reply_result = pack.getString("result");
	
			    Logger.debug("PCA", "PCA<----reply_msg=" + status_msg + ", request=" + action);
	
			    // On a "Fail" status (any case), the shown text is the create-fail prefix followed
			    // by the bundle value stored under the key named by the
			    // UPDATEACCOUNT_REPLY_NODE_RESULT resource.
			    if (status_msg != null && status_msg.equalsIgnoreCase("Fail")) {
				    status_msg = pack.getString(activity.getResources().getString(R.string.UPDATEACCOUNT_REPLY_NODE_RESULT));
				    String detailed_err_str = activity.getResources().getString(R.string.PatientCreate_StatusMsg_CreateFail) + status_msg;
				    activity.actionBarMessageLabel.setText(detailed_err_str);
				    activity.actionBarMessageLabel.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
				    Toast.makeText(activity.context, detailed_err_str, Toast.LENGTH_LONG).show();
				    // The screen goes to PatientDataActivity only when a result field came back
				    // and the text is exactly the "already exists" error, ignoring case.
				    if (reply_result != null) {
					    if (status_msg.equalsIgnoreCase("Error:This patient already exists")) {
					    	Logger.debug("PCA", "PCA<---result= " + status_msg + " redirect to PatientData");
						    Intent intent = new Intent(activity.getApplicationContext(), PatientDataActivity.class);
						    activity.startActivity(intent);
					    }
				    }
			    } else if (status_msg.equalsIgnoreCase(activity.getResources().getString(R.string.BOCA_WEB_REPLY_SUCCEED))) {
				    // A successful create with a picked portrait hands off to the upload, and the
				    // break skips the success toast and the move to the patient list.
				    if (action.equalsIgnoreCase("add new patient") && activity.portraitBitmap != null) {
					    activity.startPortraitUpload(); // the portrait picked before the patient existed; its reply ends the create
					    break;
				    }
				    String succeed_msg = activity.getResources().getString(R.string.PatientData_Msg_Update_OK);
				    activity.actionBarMessageLabel.setText(succeed_msg);
				    activity.actionBarMessageLabel.setTextColor(activity.getResources().getColor(R.color.ANCS_ActionBar_Title));
				    Toast.makeText(activity.context, succeed_msg, Toast.LENGTH_LONG).show();
	
				    Logger.debug("PCA", "PCA<-- Selected Patient=[" + PatientCreateActivity.patientId + "]");
				    String sync_msg = activity.getResources().getString(R.string.PatientCreate_StatusMsg_CreateSyncOk);
				    Toast.makeText(activity.context, PatientRecord.getProcessingColumn(activity.context, "Firstname") + sync_msg, Toast.LENGTH_LONG).show();
				    // This blocks the handler's thread for two seconds, so the toasts are queued
				    // before PatientListActivity starts.
				    SystemClock.sleep(2000);
				    Log.d("PCA", "PCA<---PatientCreate Succeed and redirect to PatientList");
				    Intent intent = new Intent(activity.getApplicationContext(), PatientListActivity.class);
				    activity.startActivity(intent);
			    } else {
				    // Any other status is reported as an unstable connection.
				    String err_str = activity.getResources().getString(R.string.PatientData_Msg_Update_ConnectionUnstable);
				    activity.actionBarMessageLabel.setText(err_str);
				    activity.actionBarMessageLabel.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
				    Toast.makeText(activity.context, err_str, Toast.LENGTH_LONG).show();
			    }
			    break;
		    case R.integer.STEP_SERVER_NO_REPONSE:
			    String reply_noResponse;
			    if (activity.progressDialog != null)
				    activity.progressDialog.dismiss();
	
			    Bundle data = msg.getData();
			    // The text is read under the fixed key "ServerNoResponse".
			    reply_noResponse = data.getString("ServerNoResponse");
	
			    Logger.debug("PCA", "PCA<--reply_noResponse=" + reply_noResponse);
			    activity.actionBarMessageLabel.setText(reply_noResponse);
			    activity.actionBarMessageLabel.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
			    Toast.makeText(activity.context, reply_noResponse, Toast.LENGTH_LONG).show();
			    break;
		    default:
			    String err_str = activity.getResources().getString(R.string.PatientData_Msg_Update_ResponseUnknown);
			    Logger.error("PCA", "PCA<--UNKNOWN Message");
			    activity.actionBarMessageLabel.setText(err_str);
			    activity.actionBarMessageLabel.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
			    Toast.makeText(activity.context, err_str, Toast.LENGTH_LONG).show();
			    break;
	    }
	}
}
