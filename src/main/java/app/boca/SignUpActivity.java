/*
 * Builds the account sign-up form and a custom action bar with its own back button, then waits on
 * user input. The three spinners all report to onItemSelected, which tells them apart by view id.
 * The submit and back buttons share one click-listener type. The progress dialog is built in
 * advance with separate handlers for its Cancel button and for other cancels. onDestroy interrupts
 * signUpThread only while submitting is true.
 */
package app.boca;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import nds.boca.util.Logger;

public class SignUpActivity extends Activity implements AdapterView.OnItemSelectedListener {
	// share among all threads but one main thread for this application
	public static Handler handler = new LoginMessageHandler();
	static boolean signUpInProgress = false;
	ProgressDialog progressDialog;

	Context context;
	TextView subtitleView;
	
	EditText userIdField;
	EditText passwordField;
	EditText passwordRetypeField;
	EditText lastNameField;
	EditText firstNameField;
	Spinner medicalGroupSpinner;
	Spinner titleSpinner;
	EditText teamField;
	TextView deptView;
	Spinner deptSpinner;
	private Button submitButton;
	
	String userId;
	String password;
	String passwordRetype;
	String lastName;
	String firstName;
	String selectedTitle;
	String selectedDept;
	private String selectedMedicalGroup;

	ActionBar actionBar;
	private Button backButton;
	
	/**
	 * onDestroy reads this flag, so while it is true signUpThread must hold a thread; a null there
	 * would throw on interrupt().
	 */
	boolean submitting = false;		// 目前是否在登入驗證中
	SignUpThread signUpThread = null;
	SignUpHandler signUpHandler = null;

	private void initViews() {
		subtitleView = (TextView) findViewById(R.id.tv_SignUp_subSubject);
		userIdField = (EditText) findViewById(R.id.et_SignUp_ID_Value);
		// Puts the cursor after any text already in the field; for an empty field the position is
		// 0.
		Selection.setSelection(userIdField.getText(), userIdField.getText().length());
		passwordField = (EditText) findViewById(R.id.et_SignUp_Pwd_Value);
		passwordRetypeField = (EditText) findViewById(R.id.et_SignUp_PwdReType_Value);
		lastNameField = (EditText) findViewById(R.id.et_SignUp_LastName_Value);
		firstNameField = (EditText) findViewById(R.id.et_SignUp_FirstName_Value);
		medicalGroupSpinner = (Spinner) findViewById(R.id.sp_SignUp_MedicalGroup_Value);
		medicalGroupSpinner.setOnItemSelectedListener(this);	// selection is handled by a listener assigned to the spinner
		titleSpinner = (Spinner) findViewById(R.id.sp_SignUp_Title_Value);
		titleSpinner.setOnItemSelectedListener(this);
		teamField = (EditText) findViewById(R.id.et_SignUp_Team_Value);
		Selection.setSelection(teamField.getText(), teamField.getText().length());
		deptView = (TextView) findViewById(R.id.tv_SignUp_Dept_Value);
		deptSpinner = (Spinner) findViewById(R.id.sp_SignUp_Dept_Value);
		// Picks the first department entry before the listener is attached.
		deptSpinner.setSelection(0);
		deptSpinner.setOnItemSelectedListener(this);
		submitButton = (Button) findViewById(R.id.btn_SignUp_Submit);
		// The back button in onCreate gets another SignUpClickListener, so the listener has to
		// distinguish the two buttons by the clicked view.
		submitButton.setOnClickListener(new SignUpClickListener(this));

		progressDialog = new ProgressDialog(this);
		// The Cancel button and the general cancel listener are separate objects, so both paths
		// need to stop a sign-up in progress.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new SignUpDialogCancelListener(this));
		progressDialog.setOnCancelListener(new ProgressCancelListener(this));
		progressDialog.setTitle(R.string.Dialog_Connect_Boca);
		progressDialog.setMessage(getResources().getString(R.string.StatusMsg_Network_LoggingServer));
		progressDialog.setIcon(R.drawable.ic_backup_white_48dp);
		progressDialog.setCancelable(true);
		progressDialog.setMax(100);
		// With the spinner style the dialog shows an endless spinner, so the max of 100 and the
		// indeterminate setting are not displayed.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_signup);
		context = this;
      	
		actionBar = getActionBar();
		
		//just to set background color of action bar
		actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.ANCS_ActionBar_Background)));
		//use a custom action bar view with our back button
		ViewGroup actionBarLayout = (ViewGroup) findViewById(R.id.fl_SignUp_Container);
		// Passing only DISPLAY_SHOW_CUSTOM to setDisplayOptions replaces every other display flag,
		// so the inflated view takes the place of the home icon and title.
		actionBar.setHomeButtonEnabled(false);
		View rootView = getLayoutInflater().inflate(R.layout.actionbar_boca, actionBarLayout, false);
		actionBar.setCustomView(rootView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Activity.findViewById searches the whole window, which by now holds the custom action
		// bar view; this lookup must come after setCustomView.
		backButton = (Button) findViewById(R.id.btn_ActionBar_BACK);
	    backButton.setOnClickListener(new SignUpClickListener(this));		
		
	    actionBar.setTitle(R.string.tab_SignUp_name);
		actionBar.setSubtitle("Create new account");
		actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.ANCS_ActionBar_Background)));
        // Looks up the platform's internal title view id at runtime; it can be 0 or the view can
        // be missing, hence both checks before recoloring.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (titleId > 0) 
        {
            TextView titleTextView = (TextView) findViewById(titleId);
            if (titleTextView != null) 
            {
            	titleTextView.setTextColor(this.getResources().getColor(R.color.ANCS_ActionBar_Title));
            }
        }
		
		// Must follow setContentView, because initViews binds views from that layout.
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_auth_signup, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if(submitting) {
			submitting = false;
			signUpThread.interrupt();
			signUpThread = null;
		}
		super.onDestroy();
	}	
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// An item was selected. You can retrieve the selected item using
		String  strSelectItem = parent.getItemAtPosition(pos).toString();
		// One listener serves all three spinners, so the spinner's view id picks the case; the
		// department choice is only copied into deptView's text.
		switch(parent.getId()) {
			case R.id.sp_SignUp_MedicalGroup_Value:
				Logger.debug("SUA", "SUA<--onItemSelected MedicalGroup=" + pos);
				selectedMedicalGroup = parent.getItemAtPosition(pos).toString();
				break;
			case R.id.sp_SignUp_Title_Value:
		        selectedTitle = parent.getItemAtPosition(pos).toString();
		        Logger.debug("SUA", "SUA<--onItemSelected Title = ["+  pos + "]" + selectedTitle);
		        break;
		    case R.id.sp_SignUp_Dept_Value:
		        deptView.setText(strSelectItem);
				Logger.debug("SUA", "SUA<--onItemSelected Dept =(" + pos + ")" + strSelectItem);
		        break;
		    default:
		    	// Reached only if this listener is attached to a view outside the three spinner
		    	// ids.
		    	Logger.info("SUA", "SUA<--onItemSelected = WRONG WAY");
		        break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Another interface callback
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// if user click Up button from action bar of our app icon on the top - left corner of action bar
			onBackPressed();
			return true;
		}
		else if(id == R.id.action_SignUp_Exit ) {
			Intent intentExit = new Intent(getApplicationContext(), MainActivity.class);
			intentExit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentExit.putExtra("ExitBoca", true);
			startActivity(intentExit);
			finish();
			return true;
		}
		// Items this screen does not handle fall through to the framework's handling.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
