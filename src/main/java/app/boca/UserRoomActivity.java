/*
 * Shows the signed-in practitioner's profile: a portrait, name, group, title and department, read
 * from the shared `MainActivity.appDataManager`. Android calls onCreate, then onStart, then
 * onResume, and each depends on the one before. onCreate builds the action bar, the progress
 * dialog and the view fields. onStart replaces any running `PractitionerPortraitDownloadThread`
 * with a new one and shows the dialog. onResume reloads the records singleton and redraws through
 * `updateViews`. `pickImage` and `onActivityResult` put a gallery picture into `portraitBitmap`,
 * which `updateViews` prefers over any stored portrait file. `workerRunning` and `loaderThread`
 * are the shared state that lets `stopLoader` end the current thread from both onStart and onStop.
 */
package app.boca;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import nds.boca.util.Logger;
import nds.boca.util.PractitionerRecords;

/**
 * 個人操作頁籤
 * 1. 圖片：顯示照片，可點擊 Gallery 挑選照片
 */
public class UserRoomActivity extends Activity {
	// Main Activity View Elements
	private ImageView portraitView;
	/**
	 * Filled in bindViews and written by updateViews, so bindViews must run first; onCreate does
	 * this before onResume.
	 */
	private TextView  nameView, groupView, titleView, deptView;
	private Button editInfoButton, patientListButton, loginMainButton;
	private ActionBar actionBar;
	private Button backButton;
	/**
	 * Set to this in onCreate; updateViews uses it to find the portrait files in the app's private
	 * files directory.
	 */
	Context context;
	
	// download portrait thread
	boolean workerRunning = false;
	/**
	 * Non-null only while workerRunning is true: onStart assigns it before setting the flag, and
	 * stopLoader clears both together.
	 */
	private PractitionerPortraitDownloadThread loaderThread = null;
	RoomUpdateHandler updateHandler = null;
	ProgressDialog progressDialog;
	
	// device photo picker
	private Bitmap portraitBitmap;
	TextView actionBarMessage;
	
	/**
	 * Terminate Loader thread
	 */
	private void stopLoader(){
		// The flag check keeps interrupt from being called before the first thread exists.
		// interrupt only asks the thread to stop and does not wait for it, so the thread may still
		// be finishing after this returns.
		if(workerRunning){
			loaderThread.interrupt();
			loaderThread = null;
			workerRunning = false;
		}
	}
	
	/**
	 * Must run before onStart, which shows this dialog on every start. The Cancel button and a
	 * cancel by the back key go to separate Room listeners.
	 */
	private void createProgressDialog(){
		progressDialog = new ProgressDialog(this);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new RoomDialogCancelListener(this));
        progressDialog.setOnCancelListener(new RoomDialogDismissListener(this));
        progressDialog.setTitle(R.string.Dialog_Connect_Boca);
        progressDialog.setMessage(getResources().getString(R.string.StatusMsg_Network_LoggingServer));
        progressDialog.setIcon(R.drawable.ic_backup_white_48dp);
        progressDialog.setCancelable(true);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // STYLE_HORIZONTAL or STYLE_SPINNER
        progressDialog.setIndeterminate(false);
	}
	
	/**
	 * Bind Elements with view objects
	 */
	private void bindViews(){
		// This view sits in the custom action bar layout that onCreate installs, so bindViews has
		// to run after setCustomView. The selected state is what lets a TextView with marquee
		// ellipsizing scroll.
		actionBarMessage = (TextView) findViewById(R.id.tv_ActionBar_Message);
		actionBarMessage.setText(R.string.str_Tab_PractitionerRoom);
		actionBarMessage.setSelected(true);
		actionBarMessage.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
		
		
		portraitView = (ImageView) findViewById(R.id.iv_UserRoom_Portrait);
		portraitView.setDrawingCacheEnabled(false);
		
		nameView  = (TextView) findViewById(R.id.tv_UserRoom_Name_Value);
		groupView = (TextView) findViewById(R.id.tv_UserRoom_Group_Value);
		titleView = (TextView) findViewById(R.id.tv_UserRoom_Title_Value);
		deptView  = (TextView) findViewById(R.id.tv_UserRoom_Dept_Value);
		
		editInfoButton = (Button) findViewById(R.id.btn_UserRoom_Editinfo);
		// Each button gets its own RoomClickListener bound to this activity; the back button in
		// onCreate gets one too.
		editInfoButton.setOnClickListener( new RoomClickListener(this) );
		patientListButton = (Button) findViewById(R.id.btn_UserRoom_PatientList);
		patientListButton.setOnClickListener( new RoomClickListener(this) );
		loginMainButton = (Button) findViewById(R.id.btn_login_goMain);
		loginMainButton.setOnClickListener( new RoomClickListener(this) );
	}
	
	/**
	 * Runs on every onResume, after the records singleton is reloaded, so the text always comes
	 * from the current appDataManager.
	 */
	final void updateViews(){
		Uri portraitUri = null;
		File portraitFile = context.getFileStreamPath("download_image.jpeg");
		File selectedPortraitFile = context.getFileStreamPath("practitioner_portrait.png");
		// Clearing the URI first makes the setImageURI call below decode again. ImageView skips
		// the reload when it is given the same URI as before, which would show a stale image if
		// the file changed on disk.
		portraitView.destroyDrawingCache();
		portraitView.setImageURI(null);
		// The portrait is the one picked on this screen if any, else download_image.jpeg if
		// present, otherwise practitioner_portrait.png, otherwise the bundled placeholder.
		if(portraitBitmap != null){
			portraitView.setImageBitmap(portraitBitmap);
		}else if(portraitFile.exists()){
			portraitUri = Uri.parse("file://" + portraitFile.getAbsolutePath());
			portraitView.setImageURI(portraitUri);
		}else if(selectedPortraitFile.exists()){
			portraitUri = Uri.parse("file://" + selectedPortraitFile.getAbsolutePath());
			portraitView.setImageURI(portraitUri);
		}else{
			portraitView.setImageResource(R.drawable.ic_contact_picture);
		}
		
		if(portraitUri != null){
			Logger.info("URA", "URA<--updateViews portrait file = " + portraitUri.toString());
		}else{
			Logger.info("URA", "URA<--updateViews portrait file is null");
		}
		 
		
		String name = MainActivity.appDataManager.getLastName() + " " + MainActivity.appDataManager.getFirstName();
		nameView.setText(name);
		titleView.setText(MainActivity.appDataManager.getTitle());
		deptView.setText(MainActivity.appDataManager.getDept());
		
		// groupInfo is split on a literal '+' and the middle token is used. "A+Surgery+B" gives
		// "Surgery", and "A+NA+B" gives the unselected-unit label. "A+B" or "A+B+" (split drops
		// the trailing empty token) also give that label. A null groupInfo leaves the field empty.
		String group = "";
		String groupInfo = MainActivity.appDataManager.getMedicalGroup();
		if(groupInfo != null){
			String[] token = groupInfo.split("\\+");
			if(token.length == 3){
				group = token[1];
				if(group.equalsIgnoreCase("NA")) group = "未選擇單位";
			}else{
				group = "未選擇單位";
			}
		}
		
		groupView.setText(group);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request code 1 is the one pickImage uses; results from any other request are ignored.
		if(requestCode != 1) return;
		if(resultCode != RESULT_OK) return;
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(data.getData());
			// Only one picked bitmap is held at a time; the previous one is recycled, once the
			// new content is open, before the next decode.
			if(portraitBitmap != null) portraitBitmap.recycle();
			// decodeStream returns null for content it cannot decode. The view is then cleared and
			// portraitBitmap is null, so the next updateViews falls back to the stored files.
			portraitBitmap = BitmapFactory.decodeStream(is);
			portraitView.setImageBitmap(portraitBitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if(is != null) {
				try { is.close(); }catch (IOException e) { e.printStackTrace(); }
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_room);

		context = this;
		
		// Set up the action bar.
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
		ViewGroup mRoot = (ViewGroup)this.findViewById(R.id.fl_UserRoom_Container);
		actionBar.setHomeButtonEnabled(false);
		
		View customActionbarView = getLayoutInflater().inflate(R.layout.actionbar_boca, mRoot, false);
		actionBar.setCustomView(customActionbarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		backButton = (Button)findViewById(R.id.btn_ActionBar_BACK);
		backButton.setOnClickListener(new RoomClickListener(this));

		actionBar.setTitle(R.string.str_Tab_PractitionerRoom);
		actionBar.setSubtitle(getResources().getString(R.string.UserRoom_ActionBar_Subtitle));
		
		//change actionbar view
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
		
		// Looks up the platform's own action bar title view by resource name. getIdentifier gives
		// 0 when no such id exists, and the view itself can be absent, hence both checks.
		int action_bar_title_id = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (action_bar_title_id > 0){
			TextView action_bar_title = (TextView) findViewById(action_bar_title_id);
			if(action_bar_title != null){
				action_bar_title.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
			}
		}
			
        // The dialog must exist before onStart shows it, and the views must be bound before
        // onResume calls updateViews.
        createProgressDialog();
		bindViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_practitioner_room, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	onBackPressed();
            return true;
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the top and closes the
        // activities above it. The extra "ExitBoca" is set to true on that intent, and this screen
        // then finishes.
        case R.id.action_PractitionerRoom_Exit:
        	Intent exitBocaIntent =	new Intent(getApplicationContext(), MainActivity.class);
    		exitBocaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		exitBocaIntent.putExtra("ExitBoca", true);
    		startActivity(exitBocaIntent);
    		finish();
    		return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    protected void onRestart(){super.onRestart();}
	
	/**
	 * Reload the application data manager instance and update views
	 */
    @Override
    protected void onResume(){ 
    	// Replaces the shared static manager with the singleton before redrawing, so updateViews
    	// reads current values.
    	MainActivity.appDataManager = PractitionerRecords.getInstance();
    	updateViews();
    	super.onResume(); 
    }
    
    /**
     * Terminate any running loader thread, then start a new one
     * and show the progress dialog
     */
    @Override
    protected void onStart(){
    	// Ends the thread from an earlier start, so only one download thread runs at a time.
    	stopLoader();
    	loaderThread = new PractitionerPortraitDownloadThread(this);
    	workerRunning = true;
    	loaderThread.start();
    	progressDialog.show();
    	super.onStart(); 
    }
    
    /**
     * see if the loader thread is alive
     * and then terminate it
     */
    @Override
    protected void onStop(){
    	// Interrupts the download when the screen is no longer visible; onStart starts a fresh
    	// one.
    	stopLoader();
    	super.onStop();
    }
    
    /**
     * Opens any openable image through ACTION_GET_CONTENT under request code 1; the result comes
     * back in onActivityResult.
     */
    public void pickImage(View view){
	    	Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, 1);
	}
}
