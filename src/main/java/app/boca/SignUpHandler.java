/*
 * Runs on the looper passed in and turns sign-up thread messages into UI changes.
 * STEP_UPDATE_PROGRESS moves the progress bar. STEP_RETURN_RESULT closes the dialog and then shows
 * a failure text, the activation-address dialog or the raw reply. STEP_SERVER_NO_REPONSE closes
 * the dialog and shows the network text. Bundle keys are resource strings that the sender must use
 * too.
 */
package app.boca;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nds.boca.util.Logger;

class SignUpHandler extends Handler {

	final SignUpActivity activity;

	public SignUpHandler(final SignUpActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage (Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {

		case R.integer.STEP_UPDATE_PROGRESS:

			// msg.obj must be a numeric String, e.g. "40" sets the bar to 40; anything else throws
			// NumberFormatException.
			int percent = Integer.valueOf((String) msg.obj);
			this.activity.progressDialog.setProgress(percent);

			break;

		case R.integer.STEP_RETURN_RESULT:

			this.activity.progressDialog.dismiss();

			Bundle b = msg.getData();
			// The reply bundle must hold the msg key, because a null reply_msg throws on the
			// comparisons below.
			final String reply_msg = b.getString(
					this.activity.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_MSG));

			Logger.debug("SUA", "SUA<--reply_msg="+reply_msg);

			// Both outcome checks ignore case, so "fail" and "FAIL" match alike.
			if (reply_msg.equalsIgnoreCase(
					this.activity.getResources().getString(R.string.BOCA_WEB_REPLY_FAIL))) {

				String resultReply =
					this.activity.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_RESULT);
				final String reply_result = b.getString(resultReply);
				final String statusMsg =
					this.activity.getResources().getString(R.string.SignUp_Msg_SignUpFail_Prompt);

				// The failure prompt and the server's result text are shown joined in the
				// subtitle.
				this.activity.subtitleView.setText(statusMsg+reply_result);

				if(PwtConfig.getEngineeringMode() == true) {
					this.activity.actionBar.setSubtitle("註冊失敗@工程模式, 預設 id/password/name");
					this.activity.userIdField.setText("tester@mail.example");
					this.activity.passwordField.setText("Placeholder1");

					this.activity.lastNameField.setText("張");
					this.activity.firstNameField.setText("無忌");
					this.activity.titleSpinner.setSelection(1);
					this.activity.teamField.setText("扁鵲");
					this.activity.medicalGroupSpinner.setSelection(2);
										
					this.activity.deptSpinner.setSelection(2);
				}
			} else if (reply_msg.equalsIgnoreCase(
					this.activity.getResources().getString(R.string.BOCA_WEB_REPLY_SUCCEED))) {

				// ask the user to confirm the activation e-mail address
				LayoutInflater factory = this.activity.getLayoutInflater();
				final View dialog_confirmMailAddr =
						factory.inflate(
								R.layout.layout_check_activation_email,
								(ViewGroup) this.activity.findViewById(R.id.ll_dialog_check_activation_email));

				TextView tv_activate_emailAddress =
						(TextView) dialog_confirmMailAddr.findViewById(R.id.tv_activate_emailAddress);

				// The address shown for confirmation is the current text of the user-id field.
				tv_activate_emailAddress.setText(this.activity.userIdField.getText().toString());

				new AlertDialog.Builder(this.activity.context)
				.setTitle(R.string.SignUp_Alert_Title_ComformMailAddr)
				.setView(dialog_confirmMailAddr)
				.setPositiveButton(
						R.string.SignUp_Alert_Btn_Acknowledge,
						new ActivationLoginListener(this))
				.show();
				
			} else {
				// A reply that is neither failure nor success is shown as it came.
				this.activity.subtitleView.setText(reply_msg);
			}

			break;

		case R.integer.STEP_SERVER_NO_REPONSE:

			this.activity.progressDialog.dismiss();
			Bundle b2 = msg.getData();

			String network_reply =
					this.activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE);
			// Looked up by the NORESPONSE resource string, the same key the sending thread stores
			// the status text under.
			final String reply_noResponse = b2.getString(network_reply);

			Logger.debug("SUA", "SUA<--reply_noResponse="+reply_noResponse);

			this.activity.subtitleView.setText(reply_noResponse);

			break;

		default:
			Logger.error("SUA", "UNKNOWN Message");
			break;
		}
	}
}
