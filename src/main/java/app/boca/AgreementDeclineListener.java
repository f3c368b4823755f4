package app.boca;

import android.content.DialogInterface;

/**
 * Declining starts no thread; it only resets the hint and clears signUpInProgress.
 */
class AgreementDeclineListener implements DialogInterface.OnClickListener {

	final SignUpClickListener clickListener;

	AgreementDeclineListener(SignUpClickListener clickListener) {
		this.clickListener = clickListener;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.clickListener.activity.subtitleView.setText(R.string.SignUp_Msg_ReadAgreementAndSignUp);
		SignUpActivity.signUpInProgress = false;
	}
}
