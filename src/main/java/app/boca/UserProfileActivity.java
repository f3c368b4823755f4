/*
 * Shows and edits the active practitioner's profile. onCreate copies the stored account data from
 * MainActivity.appDataManager into static fields, and parseRegionProfile splits the stored region
 * profile. initViews then binds those values to read-only views, each paired with a hidden edit
 * widget. The Edit menu item sets editing and swaps each TextView for its EditText or Spinner;
 * Submit copies the widget values back, writes them to appDataManager, starts a
 * ProfileUpdateThread and shows the progress dialog. A region pick while editing starts a
 * ProfileSearchThread, and onStart also starts one after cancelFetch stops any earlier search; a
 * picked image is rotated, shown, saved and passed to a PractitionerPortraitUploadThread.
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
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Selection;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import nds.boca.util.ImageOrientation;
import nds.boca.util.Logger;

/**
 * One listener instance serves all four spinners; onItemSelected tells them apart by the spinner's
 * view id.
 */
public class UserProfileActivity extends Activity implements AdapterView.OnItemSelectedListener {
	// DOJob: 實作履歷頁面，顯示個人及所選取醫療單位的資料與更新人的資訊
	TextView subjectView;

	private TextView lastNameView;
	EditText lastNameEdit;

	private TextView firstNameView;
	EditText firstNameEdit;
	/**
	 * onCreate fills these profile values from appDataManager; being static, they belong to the
	 * class and are replaced each time an instance is created.
	 */
	static String practitionerId;
	private static String lastName;
	private static String firstName;
	static String password;
	private static String department;
	private static String title;
	private static String team;
	private static String phone;
	/**
	 * Record keys from appDataManager; initViews joins them one per line into logView and iterates
	 * the array directly, so it must be set before initViews runs.
	 */
	private static String[] logLines;
	/**
	 * Raw stored profile of the form countyCode+medicalGroup+region, split by parseRegionProfile.
	 */
	private static String regionProfile;
	private static String medicalGroup;
	static String region;
	private static String countyCode;

	TextView phoneView;
	private EditText phoneEdit;

	TextView titleView;
	private Spinner titleSpinner;

	TextView departmentView;
	private Spinner departmentSpinner;

	TextView teamView;

	TextView medicalGroupView;
	private Spinner regionSpinner;
	Spinner medicalGroupSpinner;
	/**
	 * Starts as ""; it changes only when a medical group is picked while editing, taking
	 * medicalGroupIds at the picked position.
	 */
	static String selectedGroupId="";
	/**
	 * onItemSelected indexes this by the group spinner's position, so its entries must line up
	 * one-to-one with that spinner's items.
	 */
	static String[] medicalGroupIds; 

	EditText messagesEdit;
	private TextView logView;

	private Button goMainButton;
	private Button goLineButton;
	private Bitmap portrait;
	private ImageView portraitView;
	private ActionBar actionBar;
	private Button backButton;
	private TextView actionBarMessage;
	

	ProgressDialog progressDialog;
	Context context;
	
	private final String logTag = "PPA";

	/**
	 * Each flag is raised right before its worker thread starts; cancelFetch checks fetchActive
	 * before it touches fetchThread.
	 */
	boolean submitting = false;
	boolean portraitUploading = false;
	boolean fetchActive = false;
	/**
	 * Gates the region and group branches of onItemSelected. Programmatic setSelection calls, as
	 * in restoreSpinnerSelections, also fire onItemSelected, and this check keeps them from
	 * overwriting region or starting a fetch. The Edit item sets it and Submit clears it.
	 */
	private boolean editing = false;
	private ProfileUpdateThread profileUpdateThread = null;
	private PractitionerPortraitUploadThread uploadThread = null;
	private ProfileSearchThread fetchThread = null;

	/**
	 * Save the portrait bitmap data to Boca data folder
	 * 
	 * @param bitmap 待儲存之點陣圖物件
	 * @return 0
	 * @throws IOException
	 */
	private int savePortrait(Bitmap bitmap) throws IOException {
		File imageFile;
		int returnCode = 0;
		// DOJob: 在Boca家目錄儲存大頭照點陣圖檔
		imageFile = this.context.getFileStreamPath("practitioner_portrait.png");
		// The existence check only chooses the log message; the FileOutputStream below creates the
		// file or truncates it either way.
		if (imageFile.exists())
			Logger.debug(logTag, "PPA<--file exist = [" + imageFile.getPath() + "]");
		else {
			Logger.debug(logTag, "PPA<-- mkdir:[" + imageFile.getPath() + "]");
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 5;
		// Opened in overwrite mode, so each save replaces the previous portrait; initViews loads
		// this file by name when download_image.jpeg is absent.
		FileOutputStream fos = new FileOutputStream(imageFile);
		// Encoded as JPEG at quality 50.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
		fos.flush();
		fos.close();
		Logger.debug(logTag, "PPA<--portrait is saved under dir=[" + imageFile.getPath() + "]");
		// returnCode is never changed, so a normal return is always 0 and failures reach the
		// caller only as IOException.
		return returnCode;
	}
	/**
	 * Clears the flag before cancelling and interrupting, then drops the reference, so a second
	 * call does nothing. onStart calls it before a new search and onDestroy calls it on teardown.
	 */
	private void cancelFetch(){
		if(fetchActive){
			fetchActive = false;
			fetchThread.cancel();
			fetchThread.interrupt();
			fetchThread = null;
		}
	}
	/**
	 * Reads the stored region profile, in the form countyCode+medicalGroup+region. "+" is escaped
	 * because split takes a regular expression. Example: "A+B+C" gives countyCode "A",
	 * medicalGroup "B", region "C". Any other part count sets all three to "NA". A null or empty
	 * profile resets regionProfile to "" and sets all three to "NA" as well.
	 */
	private void parseRegionProfile() {
		regionProfile= MainActivity.appDataManager.getMedicalGroup();
		if(regionProfile!=null && !regionProfile.equalsIgnoreCase("")){
			//conform to convention countyCode+medicalGroup+region
			String items[]= regionProfile.split("\\+");
			if(items.length==3){
				countyCode = items[0]; medicalGroup = items[1]; region=items[2];
			} else {
				countyCode="NA"; medicalGroup="NA"; region="NA";
			}
		}
		else {
			regionProfile="";
			countyCode="NA"; medicalGroup="NA"; region="NA";
		}
	}
	/**
	 * Looks up every widget and seeds it from the static fields, so it must run after onCreate has
	 * set context and loaded those fields.
	 */
	private void initViews() {
		subjectView = (TextView) this.findViewById(R.id.tv_PractitionerProfile_Subject);
		Logger.info(logTag, "PPA<- Practitioners in this device="+
			MainActivity.appDataManager.countActive(context));
			
		actionBarMessage = (TextView) this.findViewById(R.id.tv_ActionBar_Message);
		actionBarMessage.setText(R.string.str_Tab_PractitionerProfile);
		actionBarMessage.setSelected(true);
		actionBarMessage.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
		
		portraitView = (ImageView) this.findViewById(R.id.iv_PractitionerProfile_Portrait);
		portraitView.setOnClickListener(new UserProfileClickListener(this));
		/**
		 * 設定載入影像大頭照
		 */
		File portraitFile = this.context.getFileStreamPath("download_image.jpeg");
		File selectedPortraitFile = this.context.getFileStreamPath("practitioner_portrait.png");
		// Portrait priority: the downloaded image first, then the locally picked portrait saved by
		// savePortrait, then the default contact icon.
		if (portraitFile.exists()) {
			Uri portraitUri = Uri.parse("file://" + portraitFile.getAbsolutePath());
			Logger.debug(logTag, "PPA<-file = " + portraitUri.toString());
			portraitView.setImageURI(portraitUri);
		} else if (selectedPortraitFile.exists()) {
			Uri portraitUri = Uri.parse("file://" + selectedPortraitFile.getAbsolutePath());
			Logger.debug(logTag, "PPA<-file = " + portraitUri.toString());
			portraitView.setImageURI(portraitUri);
		} else {
			portraitView.setImageResource(R.drawable.ic_contact_picture);
		}
		// Last Name View
		lastNameView = (TextView) this.findViewById(R.id.tv_PractitionerProfile_Lastname_Value);
		lastNameView.setText(lastName);
		// Last Name Edit
		lastNameEdit = (EditText) this.findViewById(R.id.et_PractitionerProfile_Lastname_Value);
		lastNameEdit.setText(lastName);
		// Puts the caret after the existing text so typing appends to the name.
		Selection.setSelection(lastNameEdit.getText(), lastNameEdit.getText().length());

		// First Name View
		firstNameView = (TextView) this.findViewById(R.id.tv_PractitionerProfile_Firstname_Value);
		firstNameView.setText(firstName);
		// First Name Edit
		firstNameEdit = (EditText) this.findViewById(R.id.et_PractitionerProfile_Firstname_Value);
		firstNameEdit.setText(firstName);
		Selection.setSelection(firstNameEdit.getText(), firstNameEdit.getText().length());

		// Phone View
		phoneView = (TextView) this.findViewById(R.id.tv_PractitionerProfile_Phone_Value);
		phoneView.setText(phone);
		// Phone Edit
		phoneEdit = (EditText) this.findViewById(R.id.et_PractitionerProfile_Phone_Value);
		phoneEdit.setText(phone);

		// Title View
		titleView = (TextView) this.findViewById(R.id.tv_practitionerProfile_Title_Value);
		titleView.setText(title);
		// Title Spinner
		titleSpinner = (Spinner) this.findViewById(R.id.sp_PractitionerProfile_Title_Value);
		// Selects the entry equal to title. The loop does not break, so the last match wins; with
		// no match, or a null title, index stays 0, the first entry.
		int index = 0;
		for (int i = 0; i < titleSpinner.getCount(); i++) {
			if (titleSpinner.getItemAtPosition(i).equals(title)) {
				index = i;
			}
		}
		titleSpinner.setSelection(index);
		titleSpinner.setOnItemSelectedListener(this);

		// Department View
		String dept=MainActivity.appDataManager.getDept();
		departmentView = (TextView) this.findViewById(R.id.tv_PractitionerProfile_Dept_Value);
		departmentView.setText(dept);
		// Department Spinner
		departmentSpinner = (Spinner) this.findViewById(R.id.sp_PractitionerProfile_Dept_Value);
		index = 0;
		for (int i = 0; i < departmentSpinner.getCount(); i++) {
			if (departmentSpinner.getItemAtPosition(i).equals(dept)) { 
				index = i;
			}
		}
		departmentSpinner.setSelection(index);
		departmentSpinner.setOnItemSelectedListener(this);

		teamView = (TextView) this.findViewById(R.id.tv_practitionerProfile_Team_Value);
		teamView.setText(team);

		// Healthcare View
		medicalGroupView = (TextView) this.findViewById(R.id.tv_PractitionerProfile_MedicalGroup_Value);

		// Region Spinner
		regionSpinner = (Spinner) this.findViewById(R.id.sp_PractitionerProfile_TaiwanRegions_Value);
		// The region and group spinners get no selection here; restoreSpinnerSelections sets both
		// from onResume.
		regionSpinner.setOnItemSelectedListener(this);

		medicalGroupSpinner = (Spinner) this.findViewById(R.id.sp_PractitionerProfile_MedicalGroup_Value);
		medicalGroupSpinner.setOnItemSelectedListener(this);

		messagesEdit = (EditText) this.findViewById(R.id.et_PracticianProfile_Messages_Value);
		logView = (TextView) this.findViewById(R.id.tv_PractitionerProfile_Log_Value);
		StringBuilder sb = new StringBuilder();
		// Each record key ends with a newline, so the text keeps a trailing newline; an empty
		// array gives an empty log.
		for(String item: logLines){
			sb.append(item+"\n");
		}
		logView.setText(sb.toString());

		goMainButton = (Button) this.findViewById(R.id.btn_PracticianProfile_goMain);
		goMainButton.setOnClickListener(new UserProfileClickListener(this));

		goLineButton = (Button) this.findViewById(R.id.btn_PractitionerProfile_goLINE);
		goLineButton.setOnClickListener(new UserProfileClickListener(this));

		// The negative button and cancel events are handled by CancelDialogListener and
		// DismissOnCancelListener. The dialog is shown from onStart and on Submit.
		progressDialog = new ProgressDialog(this);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
			new CancelDialogListener(this));
		progressDialog
			.setOnCancelListener(new DismissOnCancelListener(this));
		progressDialog.setTitle(R.string.Dialog_Connect_Boca);
		progressDialog.setMessage(getResources().getString(R.string.StatusMsg_Network_LoggingServer));
		progressDialog.setIcon(R.drawable.ic_backup_white_48dp);
		progressDialog.setCancelable(true);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);


	}
	/**
	 * Re-reads the stored profile and moves both spinners to match it. Because onResume calls
	 * this, spinner choices made while editing but not submitted revert to the stored values when
	 * the screen resumes.
	 */
	private void restoreSpinnerSelections(){
		parseRegionProfile();
		//restore region info to UI selectr
		int regionIdx = 0;
		for (int i = 0; i < regionSpinner.getCount(); i++) {
			// Same last-match rule as the title spinner; a region of "NA" that is not an entry
			// leaves index 0.
			if (regionSpinner.getItemAtPosition(i).equals(region)) {
				regionIdx = i;
			}
		}
		regionSpinner.setSelection(regionIdx);

		// regionIdx is reused as the index for the medical group spinner.
		regionIdx = 0;
		for (int i = 0; i < medicalGroupSpinner.getCount(); i++) {
			if (medicalGroupSpinner.getItemAtPosition(i).equals(medicalGroup)) {
				regionIdx = i;
			}
		}
		medicalGroupSpinner.setSelection(regionIdx);
		// null or "NA" shows a fixed placeholder text instead of a group name.
		if(medicalGroup == null || medicalGroup.equalsIgnoreCase("NA"))
			medicalGroupView.setText("未選擇單位");
		else
			medicalGroupView.setText(medicalGroup);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		InputStream stream = null;
		// Only request code 1, which pickImage sends, is handled, and only with RESULT_OK; a
		// cancelled pick changes nothing.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			try {
				// recyle unused bitmap
				if (portrait != null) {
					portrait.recycle();
				}
				stream = getContentResolver().openInputStream(imageReturnedIntent.getData());
				portrait = BitmapFactory.decodeStream(stream);
				// The rotation is read from the same content URI the bitmap was decoded from.
				int rotation = ImageOrientation.getRotation(context, imageReturnedIntent.getData());
				Logger.debug(logTag, "PPA<--- onActivityResult photo get rotation = " + rotation);

				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);

				// createBitmap applies the rotation matrix, so with a rotation of 90 a 400x300
				// image comes out 300x400.
				portrait = Bitmap.createBitmap(portrait, 0, 0, portrait.getWidth(),
					portrait.getHeight(), matrix, true);
				portraitView.setImageBitmap(portrait);
				// A failed save is only printed, and the upload below still starts.
				try {
					savePortrait(portrait);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				// start uploading the portrait to the web service
				uploadThread = new PractitionerPortraitUploadThread(this);
				portraitUploading = true;
				uploadThread.start();

				Toast.makeText(context, "Upload portrait to Dr. Wounds Web service", Toast.LENGTH_LONG).show();

			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				// The stream is closed whether decoding succeeded or threw.
				if (stream != null)
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		// context must be set before loadActiveAccount and initViews, which both use it.
		context = this;

		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
			R.color.ANCS_ActionBar_Background)));

		View actionBarlayout = null;
		ViewGroup vc = (ViewGroup) findViewById(R.id.fl_UserProfile_Container);
		// These calls replace the default action bar content with the inflated custom layout.
		actionBar.setHomeButtonEnabled(false);
		actionBarlayout = getLayoutInflater().inflate(R.layout.actionbar_boca, vc, false);
		actionBar.setCustomView(actionBarlayout);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// The back button sits in the custom action bar view, so it is looked up after
		// setCustomView has attached it.
		backButton = (Button) this.findViewById(R.id.btn_ActionBar_BACK);
		backButton
			.setOnClickListener(new UserProfileClickListener(this));

		actionBar.setTitle(R.string.str_Tab_PractitionerProfile);
		actionBar.setSubtitle(R.string.UserProfile_ActionBar_Subtitle);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
			R.color.ANCS_ActionBar_Background)));
		// Looks up the platform's title view id by name; if the id is 0 or the view is missing,
		// the title color is left unchanged.
		int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (actionBarTitle > 0) {
			TextView titleView = (TextView) findViewById(actionBarTitle);
			if (titleView != null)
				titleView.setTextColor(getResources().getColor(R.color.ANCS_Welcome_String));
		}

		// The active account must be loaded before the getters below are read.
		MainActivity.appDataManager.loadActiveAccount(context);
		// Data preparation
		practitionerId = MainActivity.appDataManager.getAccount();
		password = MainActivity.appDataManager.getPassword();
		lastName = MainActivity.appDataManager.getLastName();
		firstName = MainActivity.appDataManager.getFirstName();
		department = MainActivity.appDataManager.getDept();      
		title = MainActivity.appDataManager.getTitle();
		team = MainActivity.appDataManager.getSpare();
		phone = MainActivity.appDataManager.getPhone();
		logLines = MainActivity.appDataManager.getRecordKeys();
		
		parseRegionProfile();

		// DOJob: Init activity views
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_practitioner_profile, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Any running search is stopped before the activity is torn down.
		cancelFetch();
		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView<?> dropDown, View view, int position, long id) {
		// Title and department picks only update their TextViews; Submit later reads those
		// TextViews, not the spinners.
		String item = dropDown.getItemAtPosition(position).toString();
		switch (dropDown.getId()) {
		case R.id.sp_PractitionerProfile_Title_Value:
			titleView.setText(item);
			break;
		case R.id.sp_PractitionerProfile_Dept_Value:
			departmentView.setText(item);
			break;
		case R.id.sp_PractitionerProfile_TaiwanRegions_Value:
			// While editing, a region pick stores the region and replaces fetchThread with a new
			// search for it.
			if (editing){
				region = item;
				//refresh local medical group array for later spinner
				//refresh spinner medicalGroupSpinner
				fetchThread = new ProfileSearchThread(this);
				fetchActive = true;
				fetchThread.start();
				Toast.makeText(context, "取得所選["+item+"]區域醫療單位", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.sp_PractitionerProfile_MedicalGroup_Value:
			if (editing){
				// The id at the picked position becomes both selectedGroupId and countyCode, so
				// Submit stores the group id as the first part of the profile. For example,
				// position 2 stores medicalGroupIds[2].
				selectedGroupId = medicalGroupIds[position]; 
				countyCode = selectedGroupId;
				medicalGroup = item;
				this.medicalGroupView.setText(item);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		// Submit copies each edit back to its TextView and to appDataManager, then hides the edit
		// widgets.
		case R.id.action_PractitionerProfile_Submit:
			editing=false;
			String newLastName = this.lastNameEdit.getText().toString();
			this.lastNameView.setText(newLastName);
			this.lastNameView.setVisibility(View.VISIBLE);
			this.lastNameEdit.setVisibility(View.INVISIBLE);
			MainActivity.appDataManager.setLastName(newLastName);

			String newFirstName = this.firstNameEdit.getText().toString();
			this.firstNameView.setText(newFirstName);
			this.firstNameView.setVisibility(View.VISIBLE);
			this.firstNameEdit.setVisibility(View.INVISIBLE);
			MainActivity.appDataManager.setFirstName(newFirstName);

			String newPhone = this.phoneEdit.getText().toString();
			this.phoneView.setText(newPhone);
			this.phoneView.setVisibility(View.VISIBLE);
			this.phoneEdit.setVisibility(View.INVISIBLE);
			MainActivity.appDataManager.setPhone(newPhone);

			String newTitle = this.titleView.getText().toString();
			this.titleView.setVisibility(View.VISIBLE);
			this.titleSpinner.setVisibility(View.INVISIBLE);
			MainActivity.appDataManager.setTitle(newTitle);

			String newDept = this.departmentView.getText().toString();
			this.departmentView.setVisibility(View.VISIBLE);
			this.departmentSpinner.setVisibility(View.INVISIBLE);
			MainActivity.appDataManager.setDept(newDept);

			String newGroup = this.medicalGroupView.getText().toString();
			this.medicalGroupView.setText(newGroup);
			this.medicalGroupView.setVisibility(View.VISIBLE);
			this.regionSpinner.setVisibility(View.INVISIBLE);
			this.medicalGroupSpinner.setVisibility(View.INVISIBLE);
			// DOJob: update regionprofile: format = countycode+medicalgroup+region
			MainActivity.appDataManager.setMedicalGroup(countyCode+"+"+medicalGroup+"+"+region);
			
			//update database			
			profileUpdateThread = new ProfileUpdateThread(this);
			// The flag is raised before start(), so it is already true once the thread runs.
			submitting = true;
			profileUpdateThread.start();
			progressDialog.show();
			// Submit and Edit break rather than return, so super.onOptionsItemSelected still runs
			// for them.
			break;
		case R.id.action_PractitionerProfile_ChangePwd:
			startActivity(new Intent(getApplicationContext(), ChangePwdActivity.class));
			return true;
		case R.id.action_PractitionerProfile_Exit:
			intent = new Intent(getApplicationContext(),MainActivity.class);
			// Force MainActivity stay on top when exiting
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// let MainActivity know it should close itself
			intent.putExtra("ExitBoca", true);
			startActivity(intent);
			finish();
			return true;

		case R.id.action_PractitionerProfile_Edit:
			// Edit shows the edit widgets in place of the views and puts focus and the soft
			// keyboard on the last name field.
			editing = true;
			lastNameView.setVisibility(View.INVISIBLE);
			lastNameEdit.setVisibility(View.VISIBLE);
			lastNameEdit.requestFocus();//focus the edit text
			lastNameEdit.setSelection(lastNameEdit.getText().length());
			final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(lastNameEdit, InputMethodManager.SHOW_IMPLICIT);

			firstNameView.setVisibility(View.INVISIBLE);
			firstNameEdit.setVisibility(View.VISIBLE);

			phoneView.setVisibility(View.INVISIBLE);
			phoneEdit.setVisibility(View.VISIBLE);

			titleView.setVisibility(View.INVISIBLE);
			titleSpinner.setVisibility(View.VISIBLE);

			departmentView.setVisibility(View.INVISIBLE);
			departmentSpinner.setVisibility(View.VISIBLE);

			medicalGroupView.setVisibility(View.INVISIBLE);
			regionSpinner.setVisibility(View.VISIBLE);
			medicalGroupSpinner.setVisibility(View.VISIBLE);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		// The spinners are restored from the stored profile before super.onResume runs.
		this.restoreSpinnerSelections();
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Cancels any earlier search first, so only one fetchThread is referenced at a time.
		cancelFetch();
		fetchThread = new ProfileSearchThread(this);
		fetchActive = true;
		fetchThread.start();
		// no facility ("NA"): the thread sends nothing, so no reply would close the dialog
		if (!"NA".equalsIgnoreCase(region))
			this.progressDialog.show();
		
		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/**
	 * Asks for any openable image; request code 1 must match the check in onActivityResult.
	 */
	public void pickImage(View view) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		this.startActivityForResult(intent, 1);
	}

}
