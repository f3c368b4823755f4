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
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import nds.boca.util.BocaFileUtils;
import nds.boca.util.Logger;

public class PhotoBrowseActivity extends Activity {
	
	Context appContext;
	private TextView subjectView;
	private ImageView photoView;
	private Bitmap photoBitmap;
	
	ProgressDialog progressDialog;
	ActionBar actionBar;
	boolean downloading = false;
	private PhotoBrowseDownloadThread downloadThread = null;
	private PhotoUploadThread uploadThread = null;
	PhotoBrowseResultHandler photoCallback = null;
	boolean uploading = false;

	
	/**
	 * Does nothing unless a download is running, so it can be called repeatedly; the reference is
	 * dropped after interrupting.
	 */
	private void cancelDownload() {
		if(downloading) {
			downloading = false;
			downloadThread.interrupt();
			downloadThread = null;
		}
	}
	
	private void cancelUpload() {
		if(uploading) {
			uploading = false;
			uploadThread.interrupt();
			uploadThread = null;
		}
	}
	
	private void bindViews() {
		subjectView = (TextView) findViewById(R.id.tv_LoginMenu_Subject);
		photoView = (ImageView) findViewById(R.id.iv_PhotoBrowse_download);
	}

	/**
	 * Shows the last downloaded photo from the app's private files, or the default contact picture
	 * if none has been saved.
	 */
	final void showPhoto() {
		File pFile = appContext.getFileStreamPath("patient_photo_download.jpg");
		// Clearing the URI first is needed because ImageView ignores a URI equal to the current
		// one, and a new download is saved under the same file name.
		photoView.setImageURI(null);
		if(pFile.exists()) {
			Uri photoUri = Uri.parse("file://" + pFile.getAbsolutePath());
			Logger.debug("PBA", "PBA<--file = " + photoUri.toString() );
			photoView.setImageURI(photoUri);
		}
		else {
			photoView.setImageResource(R.drawable.ic_contact_picture);
		}
	}
	
	private void setupProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new PhotoBrowseDialogClickListener(this));
		progressDialog.setOnCancelListener(new PhotoBrowseCancelListener(this));	// cancel when onBackPressed or click outside the progress dialog box
		progressDialog.setTitle(R.string.Dialog_Connect_Boca);
		progressDialog.setMessage(getResources().getString(R.string.StatusMsg_Network_LoggingServer));
		progressDialog.setIcon(R.drawable.ic_backup_white_48dp);
		// Lets Back or a touch outside the dialog reach PhotoBrowseCancelListener.
		progressDialog.setCancelable(true);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
	}
	
	private void startDownload() {
        // Interrupt any earlier download so that only one download thread is ever tracked.
        cancelDownload();
        downloadThread = new PhotoBrowseDownloadThread( this );
        // Set before start(): the thread runs only while this flag is true.
        downloading = true;
        downloadThread.start();
        progressDialog.show();
	}
	
	/**
	 * Opens an image picker; the result arrives in onActivityResult()
	 */
	private void launchImagePicker() {
		Intent picImageIntent = new Intent();
		picImageIntent.setType("image/*");
		picImageIntent.setAction(Intent.ACTION_GET_CONTENT);
		picImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(picImageIntent, 1);
	}
	
	/**
	 * Shows and saves the picked image, then starts uploading it
	 */
	@SuppressWarnings("resource")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		InputStream input = null;
		// Request code 1 matches launchImagePicker(); a cancelled pick is ignored and leaves the
		// current photo.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			try {
				// Free the previous bitmap's pixels before decoding a replacement; the view lets go of
				// it first, so a pick that fails leaves no recycled bitmap to draw.
				if(photoBitmap != null) {
					photoView.setImageBitmap(null);
					photoBitmap.recycle();
				}
				input = getContentResolver().openInputStream(data.getData());
				photoBitmap = BitmapFactory.decodeStream(input);
				photoView.setImageBitmap(photoBitmap);
				// A pick that does not decode has nothing to save or upload.
				if (photoBitmap == null) return;
				// save the portrait image
				try {
					// A failed save is only logged; the upload still starts.
					BocaFileUtils.savePortrait(appContext, photoBitmap, 3);
				} catch (IOException e) {
					e.printStackTrace();
				}
				uploadThread = new PhotoUploadThread(this);
				uploading = true;
				uploadThread.start();
				Logger.debug("PBA", "PBA<--- upload patient photo to Dr. Wounds Web service");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including a failed decode, so the picker stream is always
				// closed.
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photobrowse);
		appContext = this.getApplicationContext();
		
		actionBar = this.getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.tab_PhotoBrowse_Name);
		actionBar.setSubtitle("患者圖集");
		actionBar.setIcon(this.getResources().getDrawable(R.drawable.btn_actionbar_back_selector));
      	actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.ANCS_ActionBar_Background)));
		// Looks up the framework's own title view by name; if the id or view isn't found, the
		// title keeps its default color.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (titleId > 0) 
        {
            TextView titleTextView = (TextView) findViewById(titleId);
            if (titleTextView != null) 
            {
            	titleTextView.setTextColor(this.getResources().getColor(R.color.ANCS_ActionBar_Title));
            }
        }		
		setupProgressDialog();
		bindViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_photobrowse, menu);
		return true;
	}
	
	@Override
    protected void onDestroy() {
        cancelDownload();     //in case download thread is running, interrupt it
        // Any running upload is interrupted too, so neither thread outlives the activity.
        cancelUpload();
        super.onDestroy();
    }	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean returnValue = true;
		switch (item.getItemId()) {
			case android.R.id.home:	// if user click Up button from action bar of our app icon on the top-left corner of action bar
				onBackPressed();
				break;			
			case R.id.action_PhotoBrowse_DownloadPhoto:	// download the patient photo from the server
				startDownload();
				Logger.debug("PBA", "PBA<---onOptionsItemSelected action_PhotoBrowse_DownloadPhoto");
				break;
			case R.id.action_PhotoBrowse_UploadPhoto:	// pick a patient photo to upload to the server
				launchImagePicker();
				break;
			case R.id.action_PhotoBrowse_Exit:
				Intent intentExit = new Intent(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP brings the existing MainActivity forward and finishes everything above
				// it; the ExitBoca extra is passed along to it.
				intentExit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentExit.putExtra("ExitBoca", true);
				startActivity(intentExit);
				finish();
				break;
			default:
				returnValue =  super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}	
}
