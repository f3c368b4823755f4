/*
 * Runs the login screen. It fills the ID from the saved active account, fills in the password in
 * engineering mode, and wires the login, forgot-password, sign-up, go-main and back buttons to
 * LoginClickListener instances. It also builds a cancelable progress dialog but does not show it.
 * A content picker can be opened, and the chosen image is decoded and shown. The login and
 * image-download threads are not started in this class; onStop interrupts each one only while its
 * running flag is true, then drops the reference.
 */
package app.boca;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import nds.boca.util.PractitionerRecords;

/*
 * LoginActivity
 * 
 * 此Activity為Boca Login登入系統用
 */

public class LoginActivity  extends Activity {
	
	TextView subjectView;
	EditText idField;
	EditText pwdField;
	Button loginButton;
	private Button signUpButton;
	private Button forgetPwdButton;
	private Button backButton;
	private Button goMainButton;
	TextView messageView;
	String idText; 
	String pwdText;
	private ActionBar actionBar;
	
	/**
	 * May be true only while loginThread is non-null; onStop reads it to decide whether to
	 * interrupt that thread.
	 */
	boolean loginRunning = false;
	/**
	 * Guards imageDownloadThread in onStop, as loginRunning guards loginThread.
	 */
	boolean imageDownloadRunning = false;
	LoginThread loginThread = null;
	ImageDownloadThread imageDownloadThread = null;
	LoginHandler loginHandler = null;
	ProgressDialog progressDialog = null;
	/**
	 * Set to this in onCreate before setupViews, which passes it to PractitionerRecords.
	 */
	Context context;	
	
	private void setupViews() {
		
		subjectView = (TextView) findViewById(R.id.tv_Login_Subject);
		
		messageView = (TextView) findViewById(R.id.tv_ActionBar_Message);
		messageView.setText(R.string.tab_login_name);
        // Selecting the view lets a marquee-ellipsized message scroll, since TextView runs its
        // marquee only while selected.
        messageView.setSelected(true);  
        messageView.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
		
		
		resultImage = (ImageView) findViewById(R.id.iv_result);
		
		String uid =PractitionerRecords.loadActiveAccount(context);
		
		String def = getResources().getString(R.string.Msg_Common_InputYet);
			
		// Null, an empty string or the placeholder message (compared ignoring case) all become an
		// empty field, so only a real saved ID is shown.
		if ( uid == null || uid.isEmpty() || uid.equalsIgnoreCase(def))
			uid = "";
			
		idField = (EditText) findViewById(R.id.et_Login_ID_Value);
		idField.setText(uid);
		Editable etext = idField.getText();
		Selection.setSelection(etext, etext.length());
	
		
		
		pwdField = (EditText) findViewById(R.id.et_Login_Pwd_Value);	
		
		if (PwtConfig.getEngineeringMode()) {
			// Only in engineering mode, and only a non-empty stored password, reaches the field.
			String s = MainActivity.appDataManager.getPassword();
	    	if (s.length() > 0) pwdField.setText(s);
		}
		etext = pwdField.getText();
		Selection.setSelection(etext, etext.length());
		

		//登入
		loginButton = (Button) findViewById(R.id.btn_login_Submit);
		loginButton.setOnClickListener(new LoginClickListener(this));
		
		//忘記密碼...
		forgetPwdButton = (Button) findViewById(R.id.btn_Login_ForgetPwd);
		forgetPwdButton.setOnClickListener(new LoginClickListener(this));
		
		//申請帳號...
		signUpButton = (Button) findViewById(R.id.btn_Login_SignUp);
		signUpButton.setOnClickListener(new LoginClickListener(this));
		
		//回主畫面
		goMainButton = (Button) findViewById(R.id.btn_login_goMain);
		goMainButton.setOnClickListener(new LoginClickListener(this));
		
		// Built here but not shown in this class.
		progressDialog = new ProgressDialog(this);			
		// for enable cancel button
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
				new LoginDialogClickListener(this));
		
		progressDialog.setOnCancelListener(new LoginCancelListener(this));		
		
		progressDialog.setTitle(R.string.Dialog_Connect_Boca);
		progressDialog.setMessage(getResources().getString(R.string.StatusMsg_Network_LoggingServer));
		progressDialog.setIcon(R.drawable.ic_backup_white_48dp);
		progressDialog.setCancelable(true);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);		
		
	
	}
	
	private ImageView resultImage;

    /**
     * Links the picker started by pickImage to its result in onActivityResult; results for other
     * request codes are ignored.
     */
    private static final int REQUEST_CODE = 1;

    private Bitmap selectedImage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A cancelled pick leaves selectedImage and the image view as they were.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {

            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(
                        data.getData());
                // The previous bitmap is recycled, once the new content is open, before it is
                // decoded, so only one picked image stays in memory.
                if (selectedImage != null)
                    selectedImage.recycle();

                // decodeStream returns null for content it cannot decode, which then clears the
                // image view.
                selectedImage = BitmapFactory.decodeStream(inputStream);

                resultImage.setImageBitmap(selectedImage);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Public with a single View parameter, the form a layout onClick handler takes; the picked
     * content arrives in onActivityResult.
     */
    public void pickImage(View view) {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(i, REQUEST_CODE);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_auth_login);		
		// Must be set before setupViews, which reads the saved account through this context.
		context = this;
		
		actionBar = getActionBar();
		
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
	   
		ViewGroup actionBarLayout = (ViewGroup) findViewById(R.id.fl_UserRoom_Container);
		actionBar.setHomeButtonEnabled(false);
		LayoutInflater inflater = getLayoutInflater();
		// The container only supplies layout parameters; attachToRoot false leaves the view free
		// for setCustomView.
		View customActionBarView = inflater.inflate(R.layout.actionbar_boca, actionBarLayout, false);
		actionBar.setCustomView(customActionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);	
		
		backButton = (Button) findViewById(R.id.btn_ActionBar_BACK);
		backButton.setOnClickListener(new LoginClickListener(this));							
		
		actionBar.setTitle(R.string.tab_login_name);
		actionBar.setSubtitle("Login to access services");
		 // change action bar title color
		 int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		 if (titleId > 0) {
			 TextView titleText = (TextView) findViewById(titleId);
	         if (titleText != null) {
	              titleText.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
	         }
		 }	    	
		
		setupViews();
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_auth_login, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {		
		boolean result;
		
		switch( item.getItemId()){
		 
			 case android.R.id.home:
					onBackPressed();	
					result=true;
				 break; 	
				    
			 case R.id.action_Login_Exit:
				 Intent exit = new Intent(getApplicationContext(), MainActivity.class);
				 
				 // With CLEAR_TOP, if MainActivity is already in the task, everything above it is
				 // closed and it receives the ExitBoca extra; finish then ends this activity too.
				 exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 exit.putExtra("ExitBoca", true);
				 startActivity(exit);	
				 finish();
				 result=true;
				 break;
						 		 
			 default:
				 result = super.onOptionsItemSelected(item);
				 break;
		}
		
		return result;
	}

	
	@Override
	protected void onStop() {
		// Each flag is cleared and the reference dropped, so a second onStop does nothing;
		// interrupt only asks the thread to stop and does not wait for it.
		if (loginRunning == true) {
			loginRunning = false;
			loginThread.interrupt();
			loginThread = null;
		}
		
		if (imageDownloadRunning == true) {
			imageDownloadRunning = false;
			imageDownloadThread.interrupt();
			imageDownloadThread = null;
		}
		
		super.onStop();
	}
}
