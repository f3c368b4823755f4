package app.boca;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import nds.boca.util.VersionInfo;

/*
 * LoginMenuActivity
 * 此Activity為Boca Login Menu用, 選單為登入(Login)/申請帳號(Sign up),
 * 		並以TabHost來呈現關於/隱私權政策/使用者協議.
 * 
 */
public class LoginMenuActivity  extends Activity {
	
	Context context;
	TextView subjectView;
	private Button loginButton;
	private Button signUpButton;
	private TextView messageView;
	private ActionBar actionBar;
	private Button backButton;
	private TextView copyrightView;
	
	private TabHost tabHost;
	private LocalActivityManager mLocalActivityManager;
	
	private void setupViews() {
		
		subjectView = (TextView) findViewById(R.id.tv_LoginMenu_Subject);
		
		messageView = (TextView) findViewById(R.id.tv_ActionBar_Message);
		messageView.setText(R.string.tab_LoginMenu_Name);
        messageView.setSelected(true);  
        messageView.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
		
		copyrightView = (TextView) findViewById(R.id.tv_LoginMenu_Copyright);
		// Appends ", " and VersionInfo's text to the layout string, using the application context
		// set in onCreate, so this method must run after that assignment.
		String s_copyright = copyrightView.getText()+", " + VersionInfo.getVersionText(context);
		copyrightView.setText(s_copyright);	
		loginButton = (Button) findViewById(R.id.btn_LoginMenu_Login);
		loginButton.setOnClickListener(new LoginMenuClickListener(this));
		
		signUpButton = (Button) findViewById(R.id.btn_LoginMenu_SignUp);
		signUpButton.setOnClickListener(new LoginMenuClickListener(this));
	}
	
	private void setupTabs(Bundle savedInstanceState) {
		Resources res = getResources();
		
		tabHost = (TabHost) findViewById(android.R.id.tabhost); // 先找到 TabHost
		// The manager gets dispatchCreate with the saved state before tabHost.setup receives it;
		// false means more than one hosted activity may run at once.
		mLocalActivityManager = new LocalActivityManager(this, false);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(mLocalActivityManager); // 呼叫其 setup() 方法。
		
		TabSpec spec;
		
		String s = res.getString(R.string.LoginMenu_About_String);
		// Each tab shows an existing view from the layout by id, and the tags tabAbout,
		// tabPrivacyPolicy and tabUserAgreement identify the tabs.
		spec = tabHost.newTabSpec("tabAbout")
				.setIndicator(s, res.getDrawable(R.drawable.ic_filter_drama_black_36dp))
				.setContent(R.id.ll_LoginMenu_About);
		tabHost.addTab(spec);
		
		s = res.getString(R.string.LoginMenu_PrivacyPolicy_String);
		spec = tabHost.newTabSpec("tabPrivacyPolicy")
				.setIndicator(s, res.getDrawable(R.drawable.ic_tag_faces_black_36dp))
				.setContent(R.id.ll_LoginMenu_PrivacyPolicy);
		tabHost.addTab(spec);
		
		s = res.getString(R.string.LoginMenu_UserAgreement_String);
		spec = tabHost.newTabSpec("tabUserAgreement")
				.setIndicator(s, res.getDrawable(R.drawable.ic_face_unlock_black_36dp))
				.setContent(R.id.ll_LoginMenu_UserAgreement);
		tabHost.addTab(spec);
		
		// Opens on About, the first tab added.
		tabHost.setCurrentTab(0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_auth_loginmenu);	
		
		context=getApplicationContext();
		actionBar = getActionBar();		
		
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
	    
		actionBar.setHomeButtonEnabled(false);
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent, so layout parameters on the root of actionbar_boca are not
		// applied, unlike the container-based inflate in LoginActivity.
		View customActionBarView = inflater.inflate(R.layout.actionbar_boca, null);
		actionBar.setCustomView(customActionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		backButton = (Button) findViewById(R.id.btn_ActionBar_BACK);
		backButton.setOnClickListener(new LoginMenuClickListener(this));			
		
		actionBar.setTitle(R.string.tab_LoginMenu_Name);
		actionBar.setSubtitle("Login to access services");
		 // change action bar title color
		 int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		 if (titleId > 0) {
			 TextView titleText = (TextView) findViewById(titleId);
	         if (titleText != null) {
	              titleText.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
	         }
		 }	   	
		
		setupTabs(savedInstanceState);		
		setupViews();	 
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_auth_loginmenu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {		
		
		boolean result;
		
		switch( item.getItemId()) {
		 
			 case android.R.id.home:
					onBackPressed();	
					result=true;
				 break;    
				    
			 case R.id.action_LoginMenu_Exit:
						 Intent exit = new Intent(getApplicationContext(), MainActivity.class);						 
						 exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 exit.putExtra("ExitBoca", true);
						 startActivity(exit);	
						 finish();
						 result=true;
						 break;			 
			 		  
			 default:
				 // Last case, so no break is needed.
				 result = super.onOptionsItemSelected(item);
		}		
		
		return result;
	}
	   
	@Override
	protected void onPause() {
		// isFinishing tells the hosted activities whether this one is closing for good.
		mLocalActivityManager.dispatchPause(isFinishing());
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Keeps the hosted activities in step when this one resumes.
		mLocalActivityManager.dispatchResume();
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
}
