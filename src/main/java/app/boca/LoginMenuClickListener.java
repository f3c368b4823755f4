/*
 * Dispatches clicks on the login menu screen by view id. Back triggers the activity's back
 * navigation, and login opens LoginActivity. Sign-up opens SignUpActivity only while the number of
 * active practitioners on the device is within the limit; otherwise it writes a limit message into
 * the subject view in the error color.
 */
package app.boca;

import android.content.Intent;
import android.view.View;

import nds.boca.util.Logger;

public class LoginMenuClickListener implements View.OnClickListener{

    final LoginMenuActivity activity;
	
	public LoginMenuClickListener(LoginMenuActivity activity) 
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btn_ActionBar_BACK:
			Logger.info("LMA","LMA<--- btn_ActionBar_BACK = pressed");
			activity.onBackPressed();
			break;	
	
		case R.id.btn_LoginMenu_SignUp:
			
			int nr_PractitionerInDevice = MainActivity.appDataManager.countActive(activity.context);
			Logger.info("LMA", "LMA<- Registered practitioners nr in this device =" + nr_PractitionerInDevice);
			// With 4 active practitioners sign-up still opens; from 5 onwards the limit message is
			// shown instead.
			if(nr_PractitionerInDevice <= 4)
			{
				Intent gotoSignup=new Intent(activity,SignUpActivity.class);
				activity.startActivity(gotoSignup);
			}
			else
			{
				// setTextAppearance also sets the text color from the style, so the error color is
				// applied after it.
				activity.subjectView.setTextAppearance(activity.context, android.R.style.TextAppearance_Small);
				String max_nr_info=activity.getResources().getString(R.string.LoginMenu_UserNrMaxLimit_String);
				activity.subjectView.setText(max_nr_info);
				activity.subjectView.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
			}
			break;
			
		case R.id.btn_LoginMenu_Login:
			Intent gotologin=new Intent(activity,LoginActivity.class);
			activity.startActivity(gotologin);	
			break;
		
		default:
			break;
		}
		
	}

}
