package app.boca;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Confirms the user agreement and starts the sign-up request on a new background thread.
 */
class AgreementAcceptListener implements DialogInterface.OnClickListener {

	final SignUpClickListener clickListener;

	AgreementAcceptListener(final SignUpClickListener clickListener) {
		this.clickListener = clickListener;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {

		Toast.makeText(this.clickListener.activity.context,
					   R.string.SignUp_Alert_Msg_AgreeStatement,
					   Toast.LENGTH_LONG).show();

		SignUpActivity.signUpInProgress = true;
		this.clickListener.activity.signUpThread = new SignUpThread(this.clickListener.activity);
		// Setting submitting to true runs the thread's one pass (it clears the flag when done) and,
		// until then, lets ActivationLoginListener interrupt this thread and release it.
		this.clickListener.activity.submitting = true;
		this.clickListener.activity.signUpThread.start();
		this.clickListener.activity.progressDialog.show();
	}
}
