/*
 * Main-thread Handler that applies profile-update results to UserProfileActivity's views. Senders
 * post messages whose what is an R.integer step id. Progress messages move
 * activity.progressDialog; result messages dismiss it and show success, failure or unknown text in
 * subjectView; no-response messages show the network error text. A success also refreshes the
 * medical group spinner and asks MainActivity.appDataManager to update users.
 */
package app.boca;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ArrayAdapter;

import nds.boca.util.Logger;

class UserProfileHandler extends Handler {
	final UserProfileActivity activity;

	/**
	 * The looper passed in decides which thread handleMessage runs on. It must be the main looper,
	 * because this handler updates views.
	 */
	public UserProfileHandler(UserProfileActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);  
		//----------------------------------------------------
		//Step1. Judge command in order to take actions accordingly
		//----------------------------------------------------
		switch (msg.what) {
			case R.integer.STEP_UPDATE_PROGRESS: {
				// msg.obj must be a String holding a whole number, e.g. "45" sets progress to 45.
				// Any other type fails the cast, and non-numeric text throws
				// NumberFormatException.
				int percentage = Integer.valueOf((String)msg.obj);
				activity.progressDialog.setProgress(percentage);
				break;
			}//end of case STEP_UPDATE_PROGRESS
		
			case R.integer.STEP_RETURN_RESULT:{
				// Dismiss the progress indicator
				activity.progressDialog.dismiss();
				//----------------------------------------------------
				//Step2. 取得回复的讯息
				//----------------------------------------------------
				String replyMsg;
			    Bundle bundle = msg.getData();
			    // The reply text is read under a key that is itself a string resource, so senders
			    // must use that same resource string as the Bundle key.
			    replyMsg = bundle.getString(activity.getResources().getString(R.string.UPDATEACCOUNT_REPLY_NODE_MSG));
			    // only the facility search sends the ids, as it sends the names below
			    if (bundle.containsKey("IDS")) UserProfileActivity.medicalGroupIds=bundle.getStringArray("IDS");
			    
			    //----------------------------------------------------
				//Step3. 取得群组名称
				//----------------------------------------------------
				String[] medicalGroupNames=bundle.getStringArray("GROUPS");
			    
			    //----------------------------------------------------
				//Step4. 判别讯息是否失败/成功
				//----------------------------------------------------
				if(replyMsg.equalsIgnoreCase(activity.getResources().getString(R.string.BOCA_WEB_REPLY_FAIL))){
					// Failure case: replyMsg equals the fail resource text, ignoring case. desc is
					// shown after a fixed prefix; in engineering mode that text is replaced by the
					// engineering-mode message.
					String desc = bundle.getString(activity.getResources().getString(R.string.UPDATEACCOUNT_REPLY_NODE_RESULT));
					activity.subjectView.setText("更新失敗: "+desc);
					activity.subjectView.setTextColor(
							activity.getResources().getColor(R.color.ANCS_Error_String));
					Logger.info("PPA", "PPA<---desc= "+
							bundle.getString(activity.getResources().getString(R.string.UPDATEACCOUNT_REPLY_NODE_RESULT)));
					
					if(PwtConfig.getEngineeringMode()){
						activity.subjectView.setText(R.string.StatusMsg_Network_SyncBocaFailAndGoEngrMode);
						activity.subjectView.setTextColor(
								activity.getResources().getColor(R.color.ANCS_Error_String));
					}
				
				}else if(replyMsg.equalsIgnoreCase(activity.getResources().getString(R.string.BOCA_WEB_REPLY_SUCCEED))){
					// Success case. A replyMsg that matches neither resource text falls through to
					// the generic error below.
					activity.subjectView.setText(R.string.StatusMsg_Network_SyncBocaOK);
					activity.subjectView.setTextColor(
							activity.getResources().getColor(R.color.ANCS_Welcome_String));
					
					//----------------------------------------------------
					//Step4-1. 更新群组信息,以及现有资讯
					//----------------------------------------------------
					if(medicalGroupNames != null && medicalGroupNames.length > 0){
						// The spinner is replaced only when GROUPS holds at least one name. A null
						// or empty array keeps the old entries.
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								activity.context, android.R.layout.simple_spinner_item, medicalGroupNames);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						activity.medicalGroupSpinner.setAdapter(null);
						activity.medicalGroupSpinner.setAdapter(adapter);
					}
					
					//----------------------------------------------------
					//Step5. 更新帐号资讯
					//----------------------------------------------------
					MainActivity.appDataManager.updateUsers(activity.context);
					
				}else{
					//若result非知正确字串,则显示通用讯息
					activity.subjectView.setText("伺服器不明回覆, 請稍候再試");
					activity.subjectView.setTextColor(
							activity.getResources().getColor(R.color.ANCS_Error_String));
				}
				break;
			}//end of case STEP_RETURN_RESULT
			
			
			case R.integer.STEP_SERVER_NO_REPONSE:{
				// Dismiss the progress indicator
				activity.progressDialog.dismiss();
					
				//STEP2 取得回复的讯息
				Bundle bundle = msg.getData();
				// The text arrives under the BOCA_WEB_REPLY_NORESPONSE resource key, the same key
				// SignUpThread uses for its no-response bundle.
				String reply_noResponse = bundle.getString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE));
				Logger.debug("PPA","PPA<--reply_noResponse="+reply_noResponse);
				activity.subjectView.setText(reply_noResponse);
				activity.subjectView.setTextColor(
						activity.getResources().getColor(R.color.ANCS_Error_String));
				break;
			}//end of case STEP_SERVER_NO_REPONSE
			
			default: {
			      // Any other what value, including ids this handler does not know, shows the
			      // generic server error text in subjectView.
			      Logger.error("PPA", "UNKNOWN Message");
			      activity.subjectView.setText("伺服器不明回覆, 請稍候再試");
			      activity.subjectView.setTextColor(
							activity.getResources().getColor(R.color.ANCS_Error_String));
		    }//end of default
		}//end of switch
	}//end of method: handleMessage
}
