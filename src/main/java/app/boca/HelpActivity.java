package app.boca;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

/*
 * HelpActivity
 * 此Activity為Help目錄
 * 
 */
public class HelpActivity extends Activity {
	
	private TextView subjectView;
	private Button goMainButton; 
	private TextView copyrightView;
	private Context appContext;
	
	private void setupViews() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.tab_help_name);
		actionBar.setSubtitle("About this app");
		subjectView = (TextView) findViewById(R.id.help_subject);
		copyrightView =(TextView) findViewById(R.id.tv_help_Copyright_prompt);
		// The layout text is read first so the version is added to it rather than replacing it:
		// the text, a newline, then "version: " and the versionName.
		String copyright = copyrightView.getText().toString();
		PackageManager pm = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(this.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String ver = info.versionName;
		copyrightView.setText(copyright + "\n" + 
				"version: "+ ver);
		
		goMainButton = (Button) findViewById(R.id.btn_help_goMain);
		goMainButton.setOnClickListener(new HelpActivityClickListener(this));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_help);
		appContext = getApplicationContext();
		setupViews();		
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}
	
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {		
		boolean result;
		
		switch( item.getItemId()) {
		 
			 case android.R.id.home:
				 // A plain intent with no flags, so MainActivity is started and this screen is not
				 // finished here.
				 Intent main = new Intent(getApplicationContext(), MainActivity.class);
				 startActivity(main);
				 result = true;
				 break; 
				 
			 default:
				 result = super.onOptionsItemSelected(item);
				 break;
		}
		 
		return result;
	}
	
}
