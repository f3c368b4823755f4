/*
 * Handles the back and submit buttons of the sign-up screen. Submit hides the keyboard, copies
 * every field into the activity and checks the password and its retype. It then compares the two
 * and only then shows the user-agreement dialog. Its accept and decline listeners start or abandon
 * the sign-up. A failed check shows a toast and subtitle and refocuses the offending field. In
 * engineering mode it also fills the form with sample values.
 */
package app.boca;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import nds.boca.util.Logger;

public class SignUpClickListener implements View.OnClickListener {

	final SignUpActivity activity;

	public SignUpClickListener(final SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {

		case R.id.btn_ActionBar_BACK:
			Logger.info("SUA", "SUA<--- btn_ActionBar_BACK = pressed");
			this.activity.onBackPressed();
			break;

		case R.id.btn_SignUp_Submit:

			// The soft keyboard is hidden first so the toasts and dialogs below are not covered.
			InputMethodManager inputMgr =
					(InputMethodManager) this.activity.getSystemService (Context.INPUT_METHOD_SERVICE);

			inputMgr.hideSoftInputFromWindow(v.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			this.activity.userId = this.activity.userIdField.getText().toString();
			this.activity.password = this.activity.passwordField.getText().toString();
			this.activity.passwordRetype = this.activity.passwordRetypeField.getText().toString();
			this.activity.lastName = this.activity.lastNameField.getText().toString();
			this.activity.firstName = this.activity.firstNameField.getText().toString();
			// Both spinners need a selected item; otherwise toString() on null throws.
			this.activity.selectedDept = this.activity.deptSpinner.getSelectedItem().toString();
			this.activity.selectedTitle = this.activity.titleSpinner.getSelectedItem().toString();

			Logger.debug("SUA", "SUA<- id=("+this.activity.userId+")"
					                + ", name=("+this.activity.lastName+", "+this.activity.firstName+")"
					                + ", title="+this.activity.selectedTitle
					                + ", dept="+this.activity.selectedDept);

			// at least one lower-case letter, one upper-case letter and one digit
			boolean re = this.activity.password.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$");

			// Example: "Abcdef1" passes, since it has seven characters with lower case, upper case
			// and a digit; "Abc1" fails on length and "abcdef12" fails for lack of an upper-case
			// letter.
			if((re == true) && (7 <= this.activity.password.length())) {
				Logger.debug("SUA", "SUA<---Pwd is qualified");
				boolean reRetype =
						this.activity.passwordRetype.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$");
				// The retype is format-checked on its own before any comparison, so a badly formed
				// retype gets the format message rather than the mismatch message.
				if((reRetype == true) && (7 <= this.activity.passwordRetype.length())) {
					Logger.info("SUA", "SUA<--Pwd-ReType is qualified");

					// Exact, case-sensitive match; "Abcdef1" against "abcdef1" takes the mismatch
					// branch.
					if(this.activity.password.equals(this.activity.passwordRetype)) {

						Logger.debug("SUA", "SUA<--Pwd equals to Pwd-ReType");
						this.activity.subtitleView.setTextColor(
								this.activity.getResources().getColor(R.color.ANCS_Error_String));
						// 顯示條款與隱私權聲明
						LayoutInflater factory = this.activity.getLayoutInflater();
						final View dialog_policy =
							factory.inflate(
									R.layout.dialog_user_agreement,
									(ViewGroup) this.activity.findViewById(R.id.ll_User_Agreement_Dialog));

						AlertDialog.Builder dialog =
								new AlertDialog.Builder(this.activity.context);
						dialog.setTitle(R.string.SignUp_Alert_Agreement_Title);
						dialog.setView(dialog_policy);
						// Agree starts SignUpThread through AgreementAcceptListener; decline only
						// restores the hint and clears signUpInProgress.
						dialog.setPositiveButton(
								R.string.SignUp_Alert_Btn_Agree,
								new AgreementAcceptListener(this))
						.setNegativeButton(
								R.string.SignUp_Alert_Btn_Decline,
								new AgreementDeclineListener(this))
						.show();
					} else {
						Logger.debug("SUA", "SUA<--Pwd does not equal to Pwd-ReType");
						final String stringSignUp_Msg_CheckPwdConfirmation =
							this.activity.getResources().getString(R.string.SignUp_Msg_CheckPwdConfirmation);
						Toast.makeText(this.activity.context, stringSignUp_Msg_CheckPwdConfirmation, Toast.LENGTH_SHORT).show();
						this.activity.subtitleView.setText(stringSignUp_Msg_CheckPwdConfirmation);
						this.activity.subtitleView.setTextColor(
								this.activity.getResources().getColor(R.color.ANCS_Error_String));

						this.activity.passwordRetypeField.requestFocus();
	                    // Placing the selection at the text length puts the cursor at the end of
	                    // the retype field.
	                    final int pos = this.activity.passwordRetypeField.getText().length();
	                    this.activity.passwordRetypeField.setSelection(pos);
					}
				} else {
					Logger.info("SUA", "SUA<--Pwd-ReType format is NOT qualified");
					Toast.makeText(this.activity.context, R.string.SignUp_Msg_CheckPwdFormat, Toast.LENGTH_LONG).show();
					this.activity.subtitleView.setText(R.string.SignUp_Msg_CheckPwdFormat);
					this.activity.subtitleView.setTextColor(
							this.activity.getResources().getColor(R.color.ANCS_Error_String));

					this.activity.passwordRetypeField.requestFocus();
					int pos   = this.activity.passwordRetypeField.getText().length();
					this.activity.passwordRetypeField.setSelection(pos);

					// In this branch engineering mode refills only the id and password, not the
					// retype.
					if(PwtConfig.getEngineeringMode() == true) {
						this.activity.userIdField.setText("tester@mail.example");
						this.activity.passwordField.setText("Placeholder1");
					}

				}
			} else {
				Logger.debug("SUA", "SUA<--Pwd format NOT qualified");
				Toast.makeText(this.activity.context, R.string.SignUp_Msg_CheckPwdFormat, Toast.LENGTH_LONG).show();
				this.activity.subtitleView.setText(R.string.SignUp_Msg_CheckPwdFormat);
				this.activity.subtitleView.setTextColor(
						this.activity.getResources().getColor(R.color.ANCS_Error_String));

				this.activity.passwordField.requestFocus();
				int pos   = this.activity.passwordField.getText().length();
				this.activity.passwordField.setSelection(pos);

				// Here engineering mode fills the id, both password fields, the names and the
				// department view.
				if(PwtConfig.getEngineeringMode() == true) {
					this.activity.userIdField.setText("tester@mail.example");
					this.activity.passwordField.setText("Placeholder1");

					this.activity.passwordRetypeField.setText("Placeholder1");
					this.activity.firstNameField.setText("一刀");
					this.activity.lastNameField.setText("拜");

					this.activity.deptView.setText("醫美");

				}
			}

			break;
		}
	}
}
