/*
 * Measures a wound from a photo. onStart reads the intent to locate the patient's photo, or a
 * photo given by full path, and calls updateViews, which shows it upright and hands it to the
 * system crop action. onActivityResult handles two results: a photo picked from the menu (code
 * 2001) is loaded and cropped the same way, and the crop result is decoded from a fixed file. The
 * cropped pixel size is then turned into centimetres with the pixels-per-2cm scale from PhotoUtil.
 * The patient, event, file and scale values are static, so every instance shares them.
 */
package app.boca;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import nds.boca.util.ImageOrientation;
import nds.boca.util.Logger;
import nds.boca.util.PhotoUtil;

public class WoundScanCropActivity 
	extends Activity 
	implements View.OnClickListener {

	/* Controlled variables */
	static String patientId = null;
	/**
	 * Replaced only when patientManager reports an event id, so an earlier id stays when the new
	 * one is null.
	 */
	private static String eventId = null;
	/**
	 * Set in onStart, either straight from the PatientPhoto extra or from the part of that path
	 * after its last slash.
	 */
	static String photoFileName = null;
	private static String photoDir = null;
	/**
	 * Pixels spanning 2 cm horizontally, read in loadRotatedPhoto; the crop result divides the
	 * cropped width by it, and the height field below serves the length.
	 */
	private static double pixelsPer2cmWidth = 0.0;
	private static double pixelsPer2cmHeight = 0.0;

	
	/* System */
	private ActionBar 	actionBar;
	
	/* Fixed variables */
	Context appContext;			// cache applicationContext

    private TextView banner;
	private ImageView originalImage;
    private ImageView recognizedImage;
    private ImageView cropRulerImage;
    private ImageView cropWoundImage;
    private LinearLayout cropImagesLayout;
    private Uri photoUri;
    ProgressDialog	progressDialog;
	/**
	 * True when the photo comes from a full path or the picker rather than a patient folder;
	 * together with patientId it decides whether updateViews opens a file.
	 */
	boolean photoPicked = false;
	
	final int requestCodeOne = 1;
	/**
	 * Used both to start the crop and as a case label in onActivityResult.
	 */
	final int cropRequestCode = 2;
	/**
	 * Set once a crop result has been handled; together with croppedUri it stops updateViews from
	 * cropping again.
	 */
	private boolean cropDone = false;
	/**
	 * Points to wound_photo_croped.jpg under MainActivity.appPath; the crop result is later read
	 * from that same file name.
	 */
	Uri croppedUri = null;

	private Button	backButton;
	EditText widthField;
	EditText lengthField;
	private Button	submitButton;
	
//ACTION
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Decodes the image behind uri and rotates it by the angle ImageOrientation reports, so it
	 * shows upright. It puts the result in originalImage, then stores PhotoUtil's pixel scale and
	 * prompts the user to crop.
	 */
	private void loadRotatedPhoto(Uri uri) {
		
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			inputStream = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(inputStream);
			
			final int rotateValue = ImageOrientation.getRotation(appContext, uri); 
	  		Logger.debug("WSCA","WSCA<--onActivityResult photo rotation = " + rotateValue);
	  		Matrix matrix = new Matrix();
	  		matrix.postRotate (rotateValue);
	  		// createBitmap returns a new rotated bitmap; for example, a reported 90 turns a
	  		// 4000x3000 photo into 3000x4000.
	  		bitmap = Bitmap.createBitmap (bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
	  		
		} 
		catch (FileNotFoundException e) {
			// A missing file leaves bitmap null, so originalImage is cleared, but the scale and
			// banner are still updated.
			e.printStackTrace();
		}
		finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {}
		}
			
		originalImage.setImageBitmap(bitmap);
		
		// Stored in the static scale fields that the crop result later divides by.
		pixelsPer2cmWidth = PhotoUtil.getPixelsIn2cmWidth();
		pixelsPer2cmHeight = PhotoUtil.getPixelsIn2cmLength();		
		Logger.debug("WSCA","WSCA<---pixels in 2cm [w,h] = ["+ pixelsPer2cmWidth + ", " + pixelsPer2cmHeight + "]");

		banner.setText(R.string.WoundScanCrop_Msg_CropForEstimate);
	}
  	
	
	/**
	 * Starts the system crop activity with cropRequestCode. If no app handles the crop action, only
	 * a toast is shown and no result comes back.
	 */
	private void performCrop(Uri picUri) {
		try {
		//call the standard crop action intent (the user device may not support it)
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			//indicate image type and Uri
			cropIntent.setDataAndType(picUri, "image/*");
			//set crop properties
			cropIntent.putExtra("crop", "true");
			
			cropIntent.putExtra("noFaceDetection", true);
			cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			// With return-data false, the crop app writes to EXTRA_OUTPUT instead of returning the
			// image in the result intent, which is why the result handler reads the file.
			cropIntent.putExtra("return-data", false);
	        File dir = new File(MainActivity.appPath);
			File f = new File(dir, "wound_photo_croped.jpg");
			// Set before the crop starts, which also tells updateViews that a crop has already
			// been requested.
			croppedUri = Uri.fromFile(f);
			
	        //tell android where to save the file
	        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, croppedUri);
			
			Logger.info("WSCA","WSCA<---performCrop, f.getAbsolutePath():" + f.getAbsolutePath());
	        startActivityForResult(cropIntent, cropRequestCode);
		}
		//respond to users whose devices do not support the crop action
		catch(ActivityNotFoundException anfe){
			Toast toast = Toast
					.makeText(this, "Oops - your device doesn't support crop action!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	

	/**
	 * Finds the content views and wires the submit button; the crop preview images show only in
	 * debug mode and otherwise stay invisible while still taking layout space.
	 */
	private void bindViews() {
		banner = (TextView) findViewById(R.id.tv_WoundScanCrop_Banner);
        originalImage = (ImageView) findViewById(R.id.iv_WoundScanCrop_Original);
        recognizedImage = (ImageView) findViewById(R.id.iv_WoundScanCrop_Recognized);
        cropImagesLayout = (LinearLayout) findViewById(R.id.ll_WoundScanCrop_CropImages);
        cropRulerImage = (ImageView) findViewById(R.id.iv_WoundScanCrop_CropRuler);
        cropWoundImage = (ImageView) findViewById(R.id.iv_WoundScanCrop_CropWound);
        int visibility = PwtConfig.isDebugMode()?View.VISIBLE:View.INVISIBLE;
    	cropImagesLayout.setVisibility(visibility);
        cropRulerImage.setVisibility(visibility);
        cropWoundImage.setVisibility(visibility);
        
        widthField = (EditText) findViewById(R.id.et_WoundScanCrop_Width_Value);
	    lengthField = (EditText) findViewById(R.id.et_WoundScanCrop_Length_Value);
        submitButton = (Button) findViewById(R.id.btn_WoundScanCrop_Submit);
        submitButton.setOnClickListener(new WoundScanCropClickListener(this));

	}

	/**
	 * Runs the first load-and-crop pass and returns 0 in every case.
	 */
	private int  updateViews() {

		// croppedUri is set once a crop has been started: a return from the crop or picker app
		// runs onStart again, and must not start another crop of the intent's photo.
		if (!cropDone && croppedUri == null) {
			FileInputStream inputStream = null;
			// Opens photoDir joined with photoFileName when a patient id or a full path is known;
			// for example, .../Patients/P01 and a.jpg give .../Patients/P01/a.jpg.
			if (patientId != null || photoPicked) {
				String photoPath = photoDir + File.separator + photoFileName;			//File.separator = "/"
				File imageFile = new File(photoPath);
				photoUri = Uri.fromFile(imageFile);
				try {
					inputStream = new FileInputStream(imageFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			Bitmap bitmap = null;
			try {
		  		bitmap = BitmapFactory.decodeStream(inputStream);
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {}
			}
			// The unrotated decode is shown first, then replaced when loadRotatedPhoto reads the
			// same file through photoUri.
			originalImage.setImageBitmap(bitmap);
			
			loadRotatedPhoto(photoUri);
			
	  		Logger.debug("WSCA","WSCA<--go performCrop() from updateViews, Uri = " +photoUri.toString());
	        // performCrop only launches the crop app; the lines below run at once, before any crop
	        // result arrives.
	        performCrop(photoUri);
			
	        // The ruler crop and the first width and length come from the unrotated bitmap and
	        // PhotoUtil; the crop result later overwrites both fields, formatted like 3.456 to
	        // 3.46.
	        Bitmap bitmapRuler = PhotoUtil.cropRuler(bitmap);
	  		cropRulerImage.setImageBitmap(bitmapRuler);
	  		widthField.setText(String.format("%.2f", PhotoUtil.getWoundWidth()));
	  		lengthField.setText(String.format("%.2f", PhotoUtil.getWoundHeight()));
		} 
		return 0;
	}
	

	/**
	 * Configures the spinner dialog; its Cancel button and its cancellation go to two separate
	 * listener classes, each given this activity.
	 */
	private void setupProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new WoundScanCropDialogClickListener(this));
		progressDialog.setOnCancelListener(new WoundScanCropCancelListener(this));
		progressDialog.setTitle(R.string.Dialog_Connect_Boca);
		progressDialog.setMessage(getResources().getString(R.string.StatusMsg_Network_LoggingServer));
		progressDialog.setIcon(R.drawable.ic_backup_white_48dp);
		
		progressDialog.setCancelable(true);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
	}

	/**
	 * Asks any app that offers openable images to return one; the result comes back to
	 * onActivityResult with request code 2001.
	 */
	private void pickPhoto() {
		//Create the gallery intent to pick the image from the gallery
		banner.setText(R.string.WoundScan_Msg_PickPhoto);
		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(i, 2001);
		
	}

//EVENT
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		// Canceled or failed results are ignored, so the screen keeps its current photo and
		// values.
		if(resultCode == RESULT_OK) {
			Logger.debug("WSCA","WSCA<---onActivityResult, RESULT_OK, requestCode= "+requestCode);
			switch(requestCode) {
				case 2001:  //pick photo
					banner.setText(R.string.WoundScan_Msg_WrongGuessGoBasicScan);
					// The picked content Uri replaces photoUri; the photo is rotated, shown and
					// sent straight to cropping.
					photoUri = data.getData();
					loadRotatedPhoto(photoUri);
					
			  		Logger.debug("WSCA","WSCA<---performCrop from onActivityResult");
			  		performCrop(photoUri);
			        break;
					
				// Usable as a case label only because cropRequestCode is final with a constant
				// initializer.
				case cropRequestCode:  //photo cropped
					Bundle extras2 = data.getExtras();
			        File dir = new File(MainActivity.appPath);
					// The cropped image is read from the fixed file that performCrop asked the
					// crop app to write, not from the result intent.
					File f = new File(dir, "wound_photo_croped.jpg");
					String selectedImagePath = f.getAbsolutePath();
					Logger.info("WSCA","WSCA<---onActivityResult selectedImagePath:" + selectedImagePath);
		      		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		    		bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    		try {
						bitmap = BitmapFactory.decodeStream(new FileInputStream(f),null,bmOptions);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
					recognizedImage.setImageBitmap(bitmap);
					// The plain crop goes into recognizedImage, and PhotoUtil's highlighted
					// version into the debug-only cropWoundImage.
					bitmap = PhotoUtil.highlightWound(bitmap);
					cropWoundImage.setImageBitmap(bitmap);
					
					// Converts pixels to cm as 2 × pixels / pixels-per-2cm; a crop 300 px wide
					// with 150 px per 2 cm gives 2 × 300 / 150 = 4.00.
					String c2width = String.format("%.2f", 2.0*((double)bmOptions.outWidth)/pixelsPer2cmWidth);
					String c2length = String.format("%.2f", 2.0*((double)bmOptions.outHeight)/pixelsPer2cmHeight);
					double c2widthDouble = 2.0*((double)bmOptions.outWidth)/pixelsPer2cmWidth;
					double c2lengthDouble = 2.0*((double)bmOptions.outHeight)/pixelsPer2cmHeight;
  		  	  		Logger.debug("WSCA","WSCA<---wound pixel [w,l] = ["+ bmOptions.outWidth + ", " + bmOptions.outHeight + "]");
  		  	  		Logger.debug("WSCA","WSCA<---wound Pixel_in_2cm [w,l] = ["+ pixelsPer2cmWidth + ", " + pixelsPer2cmHeight + "]");
  		  	  		Logger.debug("WSCA","WSCA<---wound [w,l] = ["+ c2widthDouble + ", " + c2lengthDouble + "]");
  		  	  		widthField.setText(c2width);
  		  	  		lengthField.setText(c2length);
			        // Marks the measurement as finished, so a later onStart won't start a new
			        // crop.
			        cropDone = true;
			        break;   // cropping done, don't update again				
			}
		}

	}

	
	/**
	 * Sets the layout, a custom action-bar view with a back button, the title colours and the
	 * progress dialog, then binds views; the photo itself is loaded later, in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_woundscancrop);
		
		appContext = getApplicationContext();
		actionBar = getActionBar();

		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
		actionBar.setHomeButtonEnabled(false); 

		//Inflate the custom view
		LayoutInflater mInflater = getLayoutInflater();
		View mCustomView = mInflater.inflate(R.layout.actionbar_boca, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		backButton = (Button) findViewById(R.id.btn_ActionBar_BACK);
		backButton.setOnClickListener(new WoundScanCropClickListener(this));

		actionBar.setTitle(R.string.tab_WoundScanCrop_Name);
		actionBar.setSubtitle(R.string.WoundScanCrop_actionBar_Subtitle);
		// The platform's own action-bar title id is looked up by name; a result of 0 means it
		// doesn't exist, and the title colour is left unchanged.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (titleId > 0) {
			TextView titleTextView = (TextView) findViewById(titleId);
			if (titleTextView != null) {
				titleTextView.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
			}
		}
		
	//Set up ProgresDialog
		setupProgressDialog();
		bindViews();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_woundscancrop, menu);

		// In debug mode the first and third entries of the first item's submenu are made visible,
		// so the menu resource needs at least three entries there.
		if (PwtConfig.isDebugMode()) {
			Logger.debug("WSCA","WSCA<---onOptionsItemSelected item(0) = " + 
					menu.getItem(0).getSubMenu().getItem(0).getTitle());
			menu.getItem(0).getSubMenu().getItem(0).setVisible(true);
			
			Logger.debug("WSCA","WSCA<---onOptionsItemSelected item(0) = " + 
					menu.getItem(0).getSubMenu().getItem(2).getTitle());
			menu.getItem(0).getSubMenu().getItem(2).setVisible(true);
		}
		
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Handle item selection
		boolean processed = true;
		
		switch (item.getItemId()) {
		
		case R.id.action_WoundScanCrop_PickPhoto:
			Logger.debug("WSCA","WSCA<---onOptionsItemSelected pickPhoto");
			// Marks that the photo now comes from the picker rather than the patient folder.
			photoPicked = true;
			pickPhoto();
			break;
			
		case R.id.action_WoundScanCrop_GoTabs:
			Logger.debug("WSCA","WSCA<---onOptionsItemSelected GoTab");
			Logger.debug("WSCA","WSCA<--- onOptionsItemSelected Patient Tabs");
			Intent tabsIntent = new Intent(getApplicationContext(), PatientTabsActivity.class);
			startActivity(tabsIntent);
			break;
			
		case R.id.action_WoundScanCrop_Exit:
			Intent exitIntent = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity and drops the activities above it; the
			// ExitBoca extra goes to it, and this screen finishes too.
			exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			exitIntent.putExtra("ExitBoca", true);
			startActivity(exitIntent);

			finish();
			break;
			
		default:
			// Unknown items go to the framework, and its result is returned.
			processed =  super.onOptionsItemSelected(item);
			break;
		}
		
		return processed;
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Reads the intent on each start and sets the static patient and photo fields, then calls
	 * updateViews before super.onStart.
	 */
	@Override
	protected void onStart() {
		//Get the intent that started this activity
		Intent intent = getIntent();
		patientId = intent.getStringExtra("PatientProcessingId");
		Logger.debug("WSCA","WSCA<--onStart patient = [" + patientId +"]");
		// With a patient id, the photo lies in that patient's folder, and PatientPhoto holds only
		// a file name.
		if (patientId != null)
		{
			photoPicked = false;
			// appPath is joined to Patients with no separator in between; for example, an appPath
			// of /sdcard/app/ gives /sdcard/app/Patients/P01.
			photoDir = MainActivity.appPath + "Patients" + File.separator + patientId;	
			
			if (MainActivity.patientManager.getEventId() != null) {
				eventId = MainActivity.patientManager.getEventId();
			}
			Logger.debug("WSCA","WSCA<-----onStart event_id = [" + MainActivity.patientManager.getEventId()+"], mStr="+eventId);
			photoFileName = getIntent().getStringExtra("PatientPhoto");
			if (photoFileName != null){
				Logger.debug("WSCA","WSCA<-----onStart photo filename = [" + photoFileName +"]");
			}
		}
		else {
			// Without a patient id, PatientPhoto holds a full path split at its last slash:
			// /a/b/c.jpg gives photoDir /a/b and photoFileName c.jpg.
			photoPicked = true;
			String photoFullPath = getIntent().getStringExtra("PatientPhoto");
			int index = photoFullPath.lastIndexOf("/");
			photoFileName = photoFullPath.substring(index+1);
			photoDir = photoFullPath.substring(0, index);
			Logger.debug("WSCA","WSCA<-----onStart by picked photo dir + filename = [" + photoDir + " + " + photoFileName +"]");
		}
		// Runs on every start, but once a crop has been requested, croppedUri is set and the call
		// does nothing.
		updateViews();
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
