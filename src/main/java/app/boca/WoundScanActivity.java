/*
 * Measures a wound from a photo. Android calls onStart, then onResume, and delivers a returned
 * result before onResume. The photo comes either from the patient directory named by intent
 * extras, loaded in onStart, or from a gallery pick handled in onActivityResult under request code
 * 2001, where it is also rotated upright. Both paths go through `showResults`, which runs
 * `PhotoUtil` crop, normalize and highlight steps, shows each stage, and writes width and length
 * to two decimals. The patient id, photo name, patient directory and event id are static, so they
 * outlast this instance and feed the crop screen's intent. OpenCV is started asynchronously on
 * each resume through `loaderCallback`.
 */
package app.boca;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import nds.boca.util.ImageOrientation;
import nds.boca.util.Logger;
import nds.boca.util.PhotoUtil;

/**
 * WoundScan Activity
 */
public class WoundScanActivity extends Activity {
	//App View Elements
	private TextView bannerView;
	/**
	 * The views for each processing stage, filled by showResults.
	 */
	private ImageView originalView;
	private ImageView recognizedView;
	private ImageView alphaView;
	private LinearLayout cropContainer;
	private ImageView cropRulerView;
	private ImageView cropWoundView;
	EditText lengthInput;
	EditText widthInput;
	private Button submitButton;
	private ActionBar actionBar;
	private Button backButton;
	
	//Progress Dialog
	ProgressDialog progressDialog;
	
	//appContext
	Context appContext;
	/**
	 * False when launched with a patient id. It is true when there is no id, or when the user
	 * chooses to pick a photo from the gallery.
	 */
	boolean manualEstimate = false;
	
	/**
	 * Static, so these values survive across instances and are read back when the crop screen is
	 * launched.
	 */
	static String patientProcessingId; // patient directory id, passed by intent
	static String photoFileName; // photo filename
	private static String patientDirectory; // directory like [app path]Patients/[patient_id]
	private static String eventId;
	
	
	/**
	 * used by onActivityResult and loadPhoto.
	 * show scan results in views 
	 */
	@SuppressLint("NewApi")
	 private void showResults(Bitmap bitmap){
		// show original image
		originalView.setImageBitmap(bitmap);
		// show ruler
		Bitmap rulerCrop = PhotoUtil.cropRuler(bitmap);
		// The ruler crop stays referenced by its view. Only the raw wound crop is recycled: its
		// normalized copy is shown in two views and is also the input to the highlight step.
		cropRulerView.setImageBitmap(rulerCrop);
		// show wound
		Bitmap woundCrop = PhotoUtil.cropWound(bitmap);
		Bitmap woundNormalized = PhotoUtil.normalize(woundCrop);
		woundCrop.recycle();
		cropWoundView.setImageBitmap(woundNormalized);
		alphaView.setImageBitmap(woundNormalized);
		Bitmap woundPage = PhotoUtil.highlightWound(woundNormalized);
		recognizedView.setImageBitmap(woundPage);
	
		// Message
		bannerView.setText(R.string.WoundScan_Msg_WrongGuessGoBasicScan);
		
        // Read only after the crop, normalize and highlight calls above have run. "%.2f" rounds to
        // two places in the default locale, so 3.456 becomes "3.46", or "3,46" where a comma is
        // the decimal mark.
        widthInput.setText(String.format("%.2f", PhotoUtil.getWoundWidth()));
		lengthInput.setText(String.format("%.2f", PhotoUtil.getWoundHeight()));
	}
	 
	 /**
	 * Bind Elements with view objects
	 */
	private void bindViews(){
		bannerView = (TextView) findViewById(R.id.tv_WoundScan_Banner);
		originalView = (ImageView) findViewById(R.id.iv_WoundScan_Original);
		recognizedView = (ImageView) findViewById(R.id.iv_WoundScan_Recognized);
		alphaView = (ImageView) findViewById(R.id.iv_WoundScan_Alpha);
		
		cropContainer = (LinearLayout) findViewById(R.id.ll_WoundScan_CropImages);
		cropRulerView = (ImageView) findViewById(R.id.iv_WoundScan_CropRuler);
		cropWoundView = (ImageView) findViewById(R.id.iv_WoundScan_CropWound);
		// Outside debug mode the crop container and ruler view are removed from layout, not just
		// hidden.
		if(PwtConfig.isDebugMode()){
			// The crop strip appears only in debug mode.
			cropContainer.setVisibility(View.VISIBLE);
			cropRulerView.setVisibility(View.VISIBLE);
		}else{
			cropContainer.setVisibility(View.GONE);
			cropRulerView.setVisibility(View.GONE);
		}
		
		widthInput = (EditText) findViewById(R.id.et_WoundScan_Width_Value);
		lengthInput = (EditText) findViewById(R.id.et_WoundScan_Length_Value);
		submitButton = (Button) findViewById(R.id.btn_WoundScan_Submit);		
		// The submit button and the action bar back button each get their own
		// WoundScanClickListener.
		submitButton.setOnClickListener(new WoundScanClickListener(this));
	}
	
	@SuppressLint("NewApi")
	private void loadPhoto(){
		// The path is patientDirectory/photoFileName, for example <appPath>Patients/P01/wound.jpg.
		// With no patient id, or a file that cannot be opened, the stream stays null. decodeStream
		// returns null for a null stream.
		FileInputStream is =  null;
		if(patientProcessingId != null){
			File image = new File(patientDirectory + File.separator + photoFileName);
			try { is = new FileInputStream(image); }
			catch (FileNotFoundException e) {e.printStackTrace();}
		}
		
		Bitmap bitmap = null;
		try{
			bitmap = BitmapFactory.decodeStream(is);
		}finally{
			try {if (is != null) is.close();}
			catch (IOException e) {}
		}
		// A missing or undecodable photo leaves the screen without results.
		if (bitmap != null) showResults(bitmap);
	}
	
	/**
	 * ProgressDialog
	 */
	private void createProgressDialog(){
		progressDialog = new ProgressDialog(this);
        // Cancel and a cancel by the back key go to two separate WoundScan listeners.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new WoundScanDialogClickListener(this));
        progressDialog.setOnCancelListener(new WoundScanCancelListener(this));
        progressDialog.setTitle(R.string.Dialog_Connect_Boca);
        progressDialog.setMessage(getResources().getString(R.string.StatusMsg_Network_LoggingServer));
        progressDialog.setIcon(R.drawable.ic_backup_white_48dp);
        progressDialog.setCancelable(true);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // STYLE_HORIZONTAL or STYLE_SPINNER
        progressDialog.setIndeterminate(false);
	}
	
	/**
	 * Launch photo picker from gallery
	 */
	private void launchPhotoPicker(){
		// The banner prompt is set before the picker opens and is replaced in onActivityResult
		// once the picker returns.
		bannerView.setText(R.string.WoundScan_Msg_PickPhoto);
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// 2001 must match the request code checked in onActivityResult.
		startActivityForResult(intent, 2001);	
	}
	
	/**
	 * Catch back from photo gallery,
	 * rotate the photo by its orientation
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// The banner is reset before the request checks, so it changes even when the pick is
		// cancelled.
		bannerView.setText(R.string.WoundScan_Msg_WrongGuessGoBasicScan);
		if(requestCode != 2001) return;
		if(resultCode != RESULT_OK) return;
		InputStream is = null;
		Bitmap bitmap = null;
		try{
			is = getContentResolver().openInputStream(data.getData());		
			// Reads the MediaStore DATA column for the picked URI and stores it in the static
			// photoFileName. That column holds a file path, not a name inside patientDirectory,
			// and this value is what the crop screen then receives.
			Uri photoUri = data.getData();
			String[] fileColumn = { MediaStore.Images.Media.DATA};
			Cursor photoCursor = getContentResolver().query(photoUri, fileColumn, null, null, null);
			photoCursor.moveToFirst();
			int columnIndex = photoCursor.getColumnIndex(fileColumn[0]);
			photoFileName = photoCursor.getString(columnIndex);
			photoCursor.close();
			Logger.info("WSA", "WSA<--- onActivityResult: is = "+photoFileName);
			
			bitmap = BitmapFactory.decodeStream(is);
			// rotation
			int orientation = ImageOrientation.getRotation(appContext, data.getData());
			Logger.debug("WSA", "WSA<--onActivityResult photo get rotation = " + orientation);
			Matrix matrix = new Matrix();             
			matrix.postRotate(orientation); 
			bitmap =  Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true); 		
    	}catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			try {if (is != null) is.close();}
			catch (IOException e) {}
		}
		// A pick that cannot be opened leaves the screen without results.
		if (bitmap != null) showResults(bitmap);
	}

    /**
     * Created with the instance and handed to OpenCVLoader.initAsync on every resume.
     */
    private org.opencv.android.LoaderCallbackInterface loaderCallback = new WoundScanLoaderCallback(this, this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_woundscan);
		appContext = this.getApplicationContext();
		
		// Set up the action bar.
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
		actionBar.setHomeButtonEnabled(false);
		// use custom view
		ViewGroup mRoot = (ViewGroup)this.findViewById(R.id.fl_WoundScan_Container);
		View customActionbarView = getLayoutInflater().inflate(R.layout.actionbar_boca, mRoot, false);
		actionBar.setCustomView(customActionbarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		backButton = (Button)findViewById(R.id.btn_ActionBar_BACK);
		backButton.setOnClickListener(new WoundScanClickListener(this));
		// setting
		actionBar.setTitle(R.string.tab_WoundScan_Name);	
		actionBar.setSubtitle(R.string.WoundScan_actionBar_Subtitle);
		// Looks up the platform's own title view by name. The id can be 0 and the view can be
		// absent, hence both checks.
		int action_bar_title_id = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (action_bar_title_id > 0){
			TextView action_bar_title = (TextView) findViewById(action_bar_title_id);
			if(action_bar_title != null){
				action_bar_title.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
			}
		}
		
		// Create Progress Dialog and Bind View Elements to their objects
		createProgressDialog();
		// Views are bound here, before onStart's loadPhoto writes into them.
		bindViews();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_woundscan, menu);
		// AppConfig
		if(PwtConfig.isDebugMode()){
			Logger.debug("WSA", "WSA<---onOptionsItemSelected item(0) = " + menu.getItem(0).getSubMenu().getItem(0).getTitle());
			menu.getItem(0).getSubMenu().getItem(0).setVisible(true);
			Logger.debug("WSA", "WSA<---onOptionsItemSelected item(0) = " + menu.getItem(0).getSubMenu().getItem(2).getTitle());
			menu.getItem(0).getSubMenu().getItem(2).setVisible(true);
		}				
		
		return true;
	}

    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
    	// Passes the current static id and photo name. After a gallery pick the name is a full
    	// path, and without a launching patient the id is null.
    	case R.id.action_WoundScanCrop:
    		Logger.debug("WSA", "WSA<-- After Photo scan is fail or user want to estimate manually");
    		Intent woundscanCropIntent = new Intent(getApplicationContext(), WoundScanCropActivity.class);
    		woundscanCropIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		woundscanCropIntent.putExtra("PatientProcessingId", patientProcessingId);
    		woundscanCropIntent.putExtra("PatientPhoto", photoFileName);
    		startActivity(woundscanCropIntent);
    		return true;
		case R.id.action_WoundScan_GoTabs:
			Logger.debug("WSA", "WSA<---onOptionsItemSelected GoTab");
			Logger.debug("WSA", "WSA<--- onOptionsItemSelected Patient Tabs");
			Intent intent = new	Intent(getApplicationContext(), PatientTabsActivity.class);
			startActivity(intent);
			return true;
		case R.id.action_WoundScan_PickPhoto:
			Logger.debug("WSA", "WSA<---onOptionsItemSelected pickPhoto");
			// Set before the picker opens; onStart sets it again only when the activity restarts.
			manualEstimate = true;
			launchPhotoPicker();
			return true;			
		case R.id.action_WoundScan_Exit:
			// FLAG_ACTIVITY_CLEAR_TOP returns to the existing MainActivity with "ExitBoca" set to
			// true, and this screen finishes.
			Intent exitBocaIntent = new Intent(getApplicationContext(), MainActivity.class);
    		exitBocaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		exitBocaIntent.putExtra("ExitBoca", true);
    		startActivity(exitBocaIntent);
    		finish();
    		return true;
       	}
		return super.onOptionsItemSelected(item);
    } 
    
    @Override
    protected void onPause(){ super.onPause(); }
    
    @Override
    protected void onResume(){ 
    	super.onResume(); 
    	// init OpenCV 3.0.0
    	org.opencv.android.OpenCVLoader.initAsync(org.opencv.android.OpenCVLoader.OPENCV_VERSION_3_0_0, this, loaderCallback);
    }
    
    @Override
    protected void onStart(){
    	// get patient id from intent
    	patientProcessingId = getIntent().getStringExtra("PatientProcessingId");
    	Logger.debug("WSA", "WSA<-----onStart patient = [" + patientProcessingId + "]");
    	
    	if(patientProcessingId != null){
    		// get patient id name
    		manualEstimate = false;
    		patientDirectory = MainActivity.appPath + "Patients" + File.separator + patientProcessingId; 
    		// eventId changes only when the manager has a non-null id; being static, it otherwise
    		// keeps the last value from any earlier instance.
    		if(MainActivity.patientManager.getEventId() != null){
    			eventId = MainActivity.patientManager.getEventId();
    		}
    		Logger.debug("WSA", "WSA<-----onStart event_id = [" + MainActivity.patientManager.getEventId() + "], mStr="+eventId);
    		
    		// get photo filename
    		photoFileName = getIntent().getStringExtra("PatientPhoto");
	    	if(photoFileName != null){
	    		Logger.debug("WSA", "WSA<-----onStart photo filename = [" + photoFileName + "]");
	    		loadPhoto();
	    	}
    	}else{
    		// Without a patient id no photo is loaded, and the screen waits for a manual pick.
    		manualEstimate = true;
    	}
       	super.onStart(); 
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    }
}
