/*
 * Runs when the user acknowledges the activation e-mail dialog. It shows a go-to-login toast,
 * stops a sign-up thread still flagged as submitting, then opens LoginActivity.
 */
package app.boca;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

class ActivationLoginListener implements DialogInterface.OnClickListener {

	final SignUpHandler handler;

	ActivationLoginListener(SignUpHandler signUpHandler) {
		this.handler = signUpHandler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(this.handler.activity.context, R.string.SignUp_Msg_goLogin, Toast.LENGTH_LONG).show();

		// The thread is interrupted and dropped only while submitting is set, so a finished pass
		// is left alone.
		if (this.handler.activity.submitting == true) {

			this.handler.activity.submitting = false;

			this.handler.activity.signUpThread.interrupt();
			this.handler.activity.signUpThread = null;
		}

		Intent intent = new Intent(this.handler.activity, LoginActivity.class);
		this.handler.activity.startActivity(intent);
	}
}
