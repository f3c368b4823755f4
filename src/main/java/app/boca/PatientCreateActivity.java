/*
 * Shows the record of the patient being processed as read-only labels, lets the user switch to
 * editable widgets, and writes the edits back to PatientRecord before a background submit. The
 * lifecycle sets the order. onCreate builds and wires every view through initViews, onStart
 * replaces the local rows with the patient named in the intent, and onResume fills the views
 * through updateViews. The Edit menu item calls switchToEditMode. The Submit item calls
 * saveEditedFields, stamps the event time and starts a PatientCreateRequestThread while the
 * progress dialog shows. A portrait picked from the gallery is turned upright, saved and uploaded
 * on its own thread, and the static patientId ties every field write to the same stored row.
 */
package app.boca;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nds.boca.util.BocaFileUtils;
import nds.boca.util.GpsLocator;
import nds.boca.util.ImageOrientation;
import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

/**
 * Activity that shows the record of the patient being processed and lets the user edit and submit it.
 */
public class PatientCreateActivity extends Activity implements AdapterView.OnItemSelectedListener {
	/**
	 * Both names hold the same application context, assigned once in onCreate. PatientRecord
	 * calls, string lookups and the Toast all go through it rather than through the activity.
	 */
	Context appContext, context;
	private ActionBar actionBar ;
	private Button backButton;
	private TextView actionBarTitleLabel ;
	 TextView actionBarMessageLabel;

	private Button noPatientGoListButton;

	private TextView lastnameLabel = null;
	private EditText lastnameEdit = null;
	private TextView firstnameLabel = null;
	private EditText firstnameEdit = null;
	/**
	 * The portrait ImageView and the bitmap it currently shows. onActivityResult recycles the old
	 * bitmap before it assigns a new one, so at most one picked portrait is held at a time.
	 */
	ImageView portraitView ;
	Bitmap portraitBitmap;

	TextView genderLabel;
	private RadioGroup  genderGroup;
	private RadioButton maleButton, femaleButton;

	TextView dobLabel ;
	Button dobButton;
	DatePicker dobPicker;
	/**
	 * The DOB parts keep the month 1-based, as parsed from the stored yyyyMMdd text.
	 * dobPicker.init and the DatePickerDialog in onCreateDialog both subtract one, because Android
	 * date pickers count months from zero.
	 */
	int dobYear;
	int dobMonth;
	int dobDay;

	private TextView ehrIdLabel;
	private EditText ehrIdEdit;
	private TextView phoneLabel;
	private EditText phoneEdit;
	
	private TextView patientIdLabel = null;

	RelativeLayout contentLayout;
	private FrameLayout bottomButtonsLayout;
	private FrameLayout noPatientLayout;

	/**
	 * Each flag is set just before its thread starts. stopSubmit and stopPortraitUpload interrupt
	 * a thread only when its flag is true, and they clear the flag and the reference together.
	 */
	boolean submitRunning = false;
	boolean uploadRunning = false;
	boolean downloadRunning = false;
	private PatientCreateRequestThread submitThread = null;
	private PatientPortraitUploadThread portraitUploadThread=null;
	private PatientPortraitDownloadThread portraitDownloadThread=null;
	/**
	 * Built once in initProgressDialog during onCreate. The Submit branch of onOptionsItemSelected
	 * shows it right after starting the submit thread.
	 */
	ProgressDialog progressDialog;
	android.os.Handler handler = null;

	RelativeLayout addressLayout;
	private TextView addrCountryLabel;
	private EditText addrCountryEdit;
	private TextView addrZipLabel;
	private EditText addrZipEdit;
	private TextView addrDistrictLabel;
	private EditText addrDistrictEdit;
	private TextView addrCityLabel;
	private EditText addrCityEdit;
	private TextView addrStreetLabel;
	private EditText addrStreetEdit;
	private TextView addrStreet2Label;
	private EditText addrStreet2Edit;
	Button gpsButton;


	private TextView socialSecurityLabel;
	private Spinner  socialSecuritySpinner;
	TextView disabilityLabel;
	private RadioGroup  disabilityGroup;
	private RadioButton disabilityYesButton;
	private RadioButton disabilityNoButton;
	private RadioButton disabilityApplyingButton;

	private TextView emergencyNameLabel;
	private EditText emergencyNameEdit;
	private TextView emergencyRelationLabel;
	private EditText emergencyRelationEdit;
	private TextView emergencyPhoneLabel;
	private EditText emergencyPhoneEdit;

	private TextView eventTimeLabel;

	private TextView weightLabel;
	private EditText weightEdit;
	private TextView heightLabel;
	private EditText heightEdit;
	private TextView bmiLabel;

	private TextView bloodPressureLabel;
	private TextView bloodPressureSeparatorLabel;
	private EditText bloodPressureLowEdit;
	private EditText  bloodPressureHighEdit;

	private TextView bloodGlucoseLabel;
	private TextView bloodGlucoseSeparatorLabel;
	private EditText bloodGlucoseLowEdit;
	private EditText  bloodGlucoseHighEdit;

	private TextView consciousnessLabel;
	private Spinner  consciousnessSpinner;
	private CheckBox specialCareBox0;
	private CheckBox specialCareBox1;
	private CheckBox specialCareBox2;
	private CheckBox specialCareBox3;
	private CheckBox specialCareBox4;
	private CheckBox specialCareBox5;
	private CheckBox specialCareBox6;
	private CheckBox specialCareBox7;
	private CheckBox specialCareBox999;

	private TextView dietLabel;
	private Spinner  dietSpinner;
	TextView takeFoodByLabel;
	private RadioGroup  takeFoodByGroup;
	private RadioButton takeFoodByMouthButton;
	private RadioButton takeFoodByTubeButton;
	private RadioButton takeFoodByOthersButton;
	TextView activityLabel;
	private RadioGroup  activityGroup;
	RadioButton activity0Button;
	private RadioButton activity1Button;
	private RadioButton activity2Button;
	private TextView medicationHistoryLabel;
	private EditText medicationHistoryEdit;

	private CheckBox medicalHistoryBox0, medicalHistoryBox1;
	private CheckBox medicalHistoryBox2, medicalHistoryBox3;
	private CheckBox medicalHistoryBox4;
	private CheckBox medicalHistoryBox5, medicalHistoryBox6;
	private CheckBox medicalHistoryBox7, medicalHistoryBox8;
	private CheckBox medicalHistoryBox9, medicalHistoryBox10;
	private CheckBox medicalHistoryBox11;
	private CheckBox medicalHistoryBox12;
	private CheckBox medicalHistoryBox13, medicalHistoryBox14;
	private CheckBox medicalHistoryBox999;

	private ImageView woundFrontImage, woundBackImage ;
	private TextView woundLocationLabel;
	private Spinner  woundLocationSpinner;

	TextView injuryDateLabel;
	TextView injuryDateButton;
	DatePicker injuryDatePicker;
	/**
	 * The injury date parts follow the same 1-based month convention as the DOB fields.
	 * updateViews parses them from the stored or current date, and onCreateDialog reads them for
	 * dialog 999.
	 */
	int injuryYear;
	int injuryMonth;
	int injuryDay;

	private TextView woundHeightLabel;
	private EditText woundHeightEdit;
	private TextView woundWidthLabel;
	private EditText woundWidthEdit;
	private TextView woundDepthLabel;
	private EditText woundDepthEdit;  
	private RelativeLayout exudateLayout ;
	/**
	 * Static, so the reference belongs to the class rather than to one activity instance. Each run
	 * of initViews replaces it with the spinner it has just built and added to exudateLayout.
	 */
	static public Spinner exudateSpinner ;
	TextView exudateLabel;

	TextView bleedLabel;
	private RadioGroup  bleedGroup;
	private RadioButton bleedYesButton;
	private RadioButton bleedNoButton;
	TextView fistulaLabel;
	private RadioGroup  fistulaGroup;
	private RadioButton fistulaYesButton;
	private RadioButton fistulaNoButton;
	TextView badTissueLabel;
	private RadioGroup  badTissueGroup;
	private RadioButton badTissueYesButton;
	private RadioButton badTissueNoButton;
	private RelativeLayout woundExposeLayout ;
	Spinner woundExposeSpinner;
	TextView woundExposeLabel;

	TextView skinMoistureLabel;
	private RelativeLayout skinMoistureLayout;
	Spinner  skinMoistureSpinner;
	private TextView skinColorLabel;
	private EditText skinColorEdit;
	TextView skinRashLabel;
	private RadioGroup  skinRashGroup;
	private RadioButton skinRashYesButton;
	private RadioButton skinRashNoButton;
	TextView cellulitisLabel;
	private RadioGroup  cellulitisGroup;

	private RadioButton cellulitisYesButton;
	private RadioButton cellulitisNoButton;

	private RelativeLayout woundTypeLayout;
	Spinner woundTypeSpinner;
	TextView woundTypeLabel;

	/**
	 * The pain widgets are static as well, so the most recent initViews call decides which views
	 * these names point to. The seek bar's range is 0 to 10.
	 */
	private static SeekBar painSeekBar = null ;
	private static ImageView painChartView ;
	static TextView painValueLabel;

	/**
	 * Writes the given text to a private app file with a fixed name and replaces any earlier
	 * content. The log line only records whether the file already existed before the write.
	 */
	final void writePatientXml(String strOutput) {
		final String STR_PATIENTCREATE_XML = "add_new_patient.xml";
		// getFileStreamPath resolves to the same private directory that openFileOutput writes to,
		// so this exists check refers to the file about to be written.
		File file = appContext.getFileStreamPath(STR_PATIENTCREATE_XML);
		if( file.exists() ){
			Logger.info("PCA", "PCA<-----write_to_xml_file overwrite\t=["+file.getPath()+"]");
		}else{
			Logger.info("PCA", "PCA<-----write_to_xml_file create\t\t=["+file.getPath()+"]");
		}
		// openFileOutput with MODE_PRIVATE truncates an existing file before writing. An
		// IOException is only logged, so the caller cannot tell whether the write succeeded.
		try { 
			/**
			 * Open up FileStream
			 */
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(appContext.openFileOutput(STR_PATIENTCREATE_XML, Context.MODE_PRIVATE));
			outputStreamWriter.write(strOutput);
			// Closing the writer flushes its buffer to the file stream, so the text is on disk
			// only after this call.
			outputStreamWriter.close();
		} catch (IOException e) {
			Logger.error("PCA", "PCA<--- Exception of File access: "+ e.toString());
		}
	}


	/**
	 * onCreate runs before onStart and onResume. It only builds the action bar, the progress
	 * dialog and the views; no record data is loaded into them until updateViews runs in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_create);

		context = appContext = getApplicationContext();
		/**
		 * Configure TabActionBar
		 * setCustomView, register settings in actionbar_boca.xml
		 */
		actionBar = this.getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
		actionBar.setHomeButtonEnabled (false);
		// The custom bar is inflated with no parent and attached with setCustomView. Only after
		// that can findViewById below reach the back button inside it, so this order must stay.
		View customNav = getLayoutInflater().inflate(R.layout.actionbar_boca, null);
		actionBar.setCustomView(customNav);
		// set the display option.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// The back button, the portrait, the DOB button, the GPS button, the injury date button
		// and the no-patient button each get their own PatientCreateClickListener bound to this
		// activity.
		backButton = (Button) findViewById(R.id.btn_ActionBar_BACK);
		backButton.setOnClickListener(new PatientCreateClickListener(this));

		actionBar.setTitle(R.string.tab_PatientCreate_Name);
		actionBar.setSubtitle(R.string.PatientCreate_ActionBar_Subtitle);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
		// getIdentifier returns 0 when the platform has no view by that name, so the guard skips
		// recolouring the built-in title in that case. The null check covers a title view that is
		// not in the current window.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android"); 
		if(titleId > 0) {       // Use the ID to access the internal provided title view
			TextView titleView = (TextView)findViewById(titleId); 
			if(titleView != null)
				titleView.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title)); 
		}
		/**
		 * Initialize Progress Dialog for upload
		 */
		initProgressDialog();
		// initViews has to run after the action bar is set up, because it sets the title and looks
		// up the bar's message label.
		initViews();
	}

	/**
	 * Initialize each field of the Viewer and access them in java code
	 */
	private void initViews() {
		// The four layouts found here are the only ones whose visibility changes with the patient
		// state: content and bottom buttons for a patient, the no-patient panel otherwise.
		contentLayout = (RelativeLayout)findViewById(R.id.rl_PatientCreate_Content);
		addressLayout = (RelativeLayout)findViewById(R.id.rl_PatientCreate_Address);
		bottomButtonsLayout = (FrameLayout)findViewById(R.id.fl_PatientCreate_Bottom_Buttons);
		noPatientLayout = (FrameLayout)findViewById(R.id.fl_PatientCreate_NoPatientInDB);
		// The id is read here in onCreate, which runs before onStart replaces the local rows. The
		// visibility decided below therefore reflects what the table held when the activity was
		// created.
		patientId = PatientRecord.getProcessingCardId(appContext);
		// set layout invisibility according to the info not null
		Logger.debug("PCA", "PCA<--initViews patient db="+patientId);
		// An empty id or the sentinel id is treated as no patient: the form and its buttons are
		// hidden and the panel with the go-to-list button is shown. Any other id shows the form.
		if( patientId.equalsIgnoreCase("") || patientId == null || patientId.equals("Z000000000")){ // Z000000000: no processing row
			contentLayout.setVisibility(View.INVISIBLE);
			bottomButtonsLayout.setVisibility(View.INVISIBLE);
			noPatientLayout.setVisibility(View.VISIBLE);
		}else{
			contentLayout.setVisibility(View.VISIBLE);
			bottomButtonsLayout.setVisibility(View.VISIBLE);
			noPatientLayout.setVisibility(View.INVISIBLE);
		}
		/**
		 * Update Custom Title Bar
		 */
		String actionTitleString = getString(R.string.PatientCreate_actionBar_String);
		actionBar.setTitle(actionTitleString);
		actionBarTitleLabel = (TextView) findViewById(R.id.PatientCreate_actionBar);
		actionBarMessageLabel = (TextView) findViewById(R.id.tv_ActionBar_Message);
		actionBarMessageLabel.setText(R.string.tab_PatientCreate_Name);
		actionBarMessageLabel.setSelected(true);
		actionBarMessageLabel.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
		/**
		 * Patient Profile section
		 */
		portraitView = (ImageView) findViewById(R.id.iv_PatientCreate_Portrait);
		// Tapping the portrait goes to PatientCreateClickListener. The image chosen through the
		// gallery comes back in onActivityResult with request code 1, the code pickImage uses.
		portraitView.setOnClickListener( new PatientCreateClickListener(this) );
			// Patient Name
			lastnameLabel = (TextView) findViewById(R.id.tv_PatientCreate_Lastname_Value);
			lastnameEdit = (EditText) findViewById(R.id.et_PatientCreate_Lastname_Value);
			firstnameLabel = (TextView) findViewById(R.id.tv_PatientCreate_Firstname_Value);
			firstnameEdit = (EditText) findViewById(R.id.et_PatientCreate_Firstname_Value);
			// Patient ID
			patientIdLabel = (TextView) findViewById(R.id.tv_PatientCreate_ID_Value);
			// Patient Gender
			genderLabel = (TextView) findViewById(R.id.tv_PatientCreate_Gender_Value);
			femaleButton = (RadioButton) findViewById(R.id.rb_PatientCreate_Female);
			maleButton = (RadioButton) findViewById(R.id.rb_PatientCreate_Male);		
			genderGroup = (RadioGroup) findViewById(R.id.rg_PatientCreate_Gender_Value);
			// saveEditedFields derives the stored gender code from genderLabel's text, not from
			// the checked button. Whatever handles a change in this group therefore decides what
			// gets saved.
			genderGroup.setOnCheckedChangeListener ( new GenderRadioListener(this) );
			/**
			 * Patient DOB	Click to show a datePicker to modify
			 */
			dobLabel = (TextView) findViewById(R.id.tv_PatientCreate_DOB_Value);
			dobButton = (Button) findViewById(R.id.btn_PatientCreate_DOB_Value);
			dobButton.setOnClickListener( new PatientCreateClickListener(this) );
			// The inline DOB picker is left empty here; updateViews initialises it from the stored
			// date with a zero-based month.
			dobPicker = (DatePicker)findViewById(R.id.dp_PatientCreate_DOB_Value);
			/** 
			 * EHR ID, current hospital used
			 */
			ehrIdLabel = (TextView) findViewById(R.id.tv_PatientCreate_EHRID_Value);
			ehrIdEdit = (EditText) findViewById(R.id.et_PatientCreate_EHRID_Value);
			/**
			 * Patient phone number
			 */
			phoneLabel = (TextView) findViewById(R.id.tv_PatientCreate_PatientPhone_Value);
			phoneEdit = (EditText) findViewById(R.id.et_PatientCreate_PatientPhone_Value);
			/**
			 * Patient Address Selection part
			 */
			addrStreet2Label = (TextView) findViewById(R.id.tv_PatientCreate_AddrStreet2_Value);
			addrStreet2Edit = (EditText) findViewById(R.id.et_PatientCreate_AddrStreet2_Value);
			addrStreetLabel = (TextView) findViewById(R.id.tv_PatientCreate_AddrStreet_Value);
			addrStreetEdit = (EditText) findViewById(R.id.et_PatientCreate_AddrStreet_Value);
			addrCityLabel = (TextView) findViewById(R.id.tv_PatientCreate_AddrCity_Value);
			addrCityEdit = (EditText) findViewById(R.id.et_PatientCreate_AddrCity_Value);
			addrDistrictLabel = (TextView) findViewById(R.id.tv_PatientCreate_AddrDistrict_Value);
			addrDistrictEdit = (EditText) findViewById(R.id.et_PatientCreate_AddrDistrict_Value);
			addrZipLabel = (TextView) findViewById(R.id.tv_PatientCreate_AddrZip_Value);
			addrZipEdit = (EditText) findViewById(R.id.et_PatientCreate_AddrZip_Value);
			addrCountryLabel = (TextView) findViewById(R.id.tv_PatientCreate_AddrCountry_Value);
			addrCountryEdit = (EditText) findViewById(R.id.et_PatientCreate_AddrCountry_Value);
			/**
			 * Initialize gpsButton as GPS locator
			 */
			gpsButton  = (Button) findViewById(R.id.btn_PatientCreate_Location_Value);
			// The GPS button's text becomes the stored GPS value in saveEditedFields. updateViews
			// fills that text from the locator or from the Lat and Lng intent extras.
			gpsButton.setOnClickListener( new PatientCreateClickListener(this) );
			socialSecurityLabel = (TextView) findViewById(R.id.tv_PatientCreate_SocialSecurity_Value);
			socialSecuritySpinner = (Spinner) findViewById(R.id.sp_PatientCreate_SocialSecurity_Value);
			// The four spinners declared in the layout report to this activity's onItemSelected,
			// which tells them apart by view id. The spinners built in code below use their own
			// listener classes instead.
			socialSecuritySpinner.setOnItemSelectedListener(this);
			disabilityLabel = (TextView) findViewById(R.id.tv_PatientCreate_DisabilityCard_Value);	
			disabilityYesButton = (RadioButton) findViewById(R.id.rb_PatientCreate_DisabilityCard_Yes);
			disabilityNoButton = (RadioButton) findViewById(R.id.rb_PatientCreate_DisabilityCard_No);
			disabilityApplyingButton = (RadioButton) findViewById(R.id.rb_PatientCreate_DisabilityCard_Applying);		
			disabilityGroup = (RadioGroup) findViewById(R.id.rg_PatientCreate_DisabilityCard_Value);
			disabilityGroup.setOnCheckedChangeListener ( new DisabilityCardRadioListener(this) );
			/**
			 * Emergency Contact
			 */
			emergencyNameLabel = (TextView) findViewById(R.id.tv_PatientCreate_EMERGENCY_CONTACT_NAME_Value);
			emergencyNameEdit = (EditText) findViewById(R.id.et_PatientCreate_EMERGENCY_CONTACT_NAME_Value);
			emergencyRelationLabel = (TextView) findViewById(R.id.tv_PatientCreate_EMERGENCY_CONTACT_RELATIONSHIP_Value);
			emergencyRelationEdit = (EditText) findViewById(R.id.et_PatientCreate_EMERGENCY_CONTACT_RELATIONSHIP_Value);
			emergencyPhoneLabel = (TextView) findViewById(R.id.tv_PatientCreate_EMERGENCY_CONTACT_PHONE_Value);
			emergencyPhoneEdit = (EditText) findViewById(R.id.et_PatientCreate_EMERGENCY_CONTACT_PHONE_Value);
			eventTimeLabel = (TextView) findViewById(R.id.tv_PatientCreate_EventTime_Value);
			/**
			 * Patient Body Physical Data Collection
			 */
			weightLabel = (TextView) findViewById(R.id.tv_PatientCreate_Weight_Value);
			weightEdit = (EditText) findViewById(R.id.et_PatientCreate_Weight_Value);
			heightLabel = (TextView) findViewById(R.id.tv_PatientCreate_Height_Value);
			heightEdit = (EditText) findViewById(R.id.et_PatientCreate_Height_Value);
			bmiLabel = (TextView) findViewById(R.id.tv_PatientCreate_BMI_Value);
			/**
			 *   Blood Pressure
			 */
			bloodPressureLabel = (TextView) findViewById(R.id.tv_PatientCreate_BloodPressure_Value);
			bloodPressureSeparatorLabel = (TextView) findViewById(R.id.tv_PatientCreate_BloodPressureSeparate_Value);
			bloodPressureLowEdit = (EditText) findViewById(R.id.et_PatientCreate_BloodPressureLow_Value);
			bloodPressureHighEdit = (EditText) findViewById(R.id.et_PatientCreate_BloodPressureHigh_Value);
		/**
		 *   Patient Blood Glucose
		 */
		bloodGlucoseLabel = (TextView) findViewById(R.id.tv_PatientCreate_BloodGlucose_Value);
		bloodGlucoseSeparatorLabel = (TextView) findViewById(R.id.tv_PatientCreate_BloodGlucoseSeparate_Value);
		bloodGlucoseLowEdit = (EditText) findViewById(R.id.et_PatientCreate_BloodGlucoseLow_Value);
		bloodGlucoseHighEdit = (EditText) findViewById(R.id.et_PatientCreate_BloodGlucoseHigh_Value);
			/**
			 * Consciousness 
			 */
			consciousnessLabel = (TextView) findViewById(R.id.tv_PatientCreate_Consciousness_Value);
			consciousnessSpinner = (Spinner) findViewById(R.id.sp_PatientCreate_Consciousness_Value);
			// A consciousness selection is written to the record at once in onItemSelected.
			// saveEditedFields later writes the label's text again.
			consciousnessSpinner.setOnItemSelectedListener(this);
				/**
				 * Special Care Condition
				 */
			specialCareBox0 = (CheckBox) findViewById(R.id.cb_PatientCreate_SpecialCareRecord_0);
			// Each special care box has its own listener class. updateViews only sets the checked
			// state from the stored list and saveEditedFields only disables the boxes, so neither
			// method writes this field.
			specialCareBox0.setOnClickListener( new PscItem000ClickListener(this) );
			specialCareBox1 = (CheckBox) findViewById(R.id.cb_PatientCreate_SpecialCareRecord_1);
			specialCareBox1.setOnClickListener( new PscItem001ClickListener(this) );
			specialCareBox2 = (CheckBox) findViewById(R.id.cb_PatientCreate_SpecialCareRecord_2);
			specialCareBox2.setOnClickListener( new PscItem002ClickListener(this) );
			specialCareBox3 = (CheckBox) findViewById(R.id.cb_PatientCreate_SpecialCareRecord_3);
			specialCareBox3.setOnClickListener( new PscItem003ClickListener(this) );
			specialCareBox4 = (CheckBox) findViewById(R.id.cb_PatientCreate_SpecialCareRecord_4);
			specialCareBox4.setOnClickListener( new PscItem004ClickListener(this) );
			specialCareBox5 = (CheckBox) findViewById(R.id.cb_PatientCreate_SpecialCareRecord_5);
			specialCareBox5.setOnClickListener( new PscItem005ClickListener(this) );
			specialCareBox6 = (CheckBox) findViewById(R.id.cb_PatientCreate_SpecialCareRecord_6);
			specialCareBox6.setOnClickListener( new PscItem006ClickListener(this) );
			specialCareBox7 = (CheckBox) findViewById(R.id.cb_PatientCreate_SpecialCareRecord_7);
			specialCareBox7.setOnClickListener( new PscItem007ClickListener(this) );
			specialCareBox999 = (CheckBox) findViewById(R.id.cb_PatientCreate_SpecialCareRecord_999);
			specialCareBox999.setOnClickListener( new PscItem999ClickListener(this) );
			dietLabel = (TextView) findViewById(R.id.tv_PatientCreate_Diet_Value);
			dietSpinner = (Spinner) findViewById(R.id.sp_PatientCreate_Diet_Value);
			dietSpinner.setOnItemSelectedListener(this);
			takeFoodByLabel = (TextView) findViewById(R.id.tv_PatientCreate_TakeFoodBy_Value);
			takeFoodByMouthButton = (RadioButton) findViewById(R.id.rb_PatientCreate_TakeFoodBy_Mouth);
			takeFoodByTubeButton = (RadioButton) findViewById(R.id.rb_PatientCreate_TakeFoodBy_TubeFeeding);
			takeFoodByOthersButton = (RadioButton) findViewById(R.id.rb_PatientCreate_TakeFoodBy_Others);		
			takeFoodByGroup = (RadioGroup) findViewById(R.id.rg_PatientCreate_TakeFoodBy_Value);
			takeFoodByGroup.setOnCheckedChangeListener ( new PatientTakeFoodByListener(this) );
			activityLabel = (TextView) findViewById(R.id.tv_PatientCreate_Activity_Value);
			activity0Button = (RadioButton) findViewById(R.id.rb_PatientCreate_Activity_0);
			activity1Button = (RadioButton) findViewById(R.id.rb_PatientCreate_Activity_1);
			activity2Button = (RadioButton) findViewById(R.id.rb_PatientCreate_Activity_2);		
			activityGroup = (RadioGroup) findViewById(R.id.rg_PatientCreate_Activity_Value);
			activityGroup.setOnCheckedChangeListener ( new PatientActivityListener(this) );
			medicationHistoryLabel = (TextView) findViewById(R.id.tv_PatientCreate_MedicationHistory_Value);	
			medicationHistoryEdit = (EditText) findViewById(R.id.et_PatientCreate_MedicationHistory_Value);
			medicalHistoryBox0 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_0);
			// The medical history boxes follow the same pattern: one listener class per box,
			// including the 999 box, which gets PmhOtherClickListener.
			medicalHistoryBox0.setOnClickListener( new PmhItem000ClickListener(this) );
			medicalHistoryBox1 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_1);
			medicalHistoryBox1.setOnClickListener( new PmhItem001ClickListener(this) );
			medicalHistoryBox2 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_2);
			medicalHistoryBox2.setOnClickListener( new PmhItem002ClickListener(this) );
			medicalHistoryBox3 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_3);
			medicalHistoryBox3.setOnClickListener( new PmhItem003ClickListener(this) );
			medicalHistoryBox4 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_4);
			medicalHistoryBox4.setOnClickListener( new PmhItem004ClickListener(this) );
			medicalHistoryBox5 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_5);
			medicalHistoryBox5.setOnClickListener( new PmhItem005ClickListener(this) );
			medicalHistoryBox6 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_6);
			medicalHistoryBox6.setOnClickListener( new PmhItem006ClickListener(this) );
			medicalHistoryBox7 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_7);
			medicalHistoryBox7.setOnClickListener( new PmhItem007ClickListener(this) );
			medicalHistoryBox8 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_8);
			medicalHistoryBox8.setOnClickListener( new PmhItem008ClickListener(this) );
			medicalHistoryBox9 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_9);
			medicalHistoryBox9.setOnClickListener( new PmhItem009ClickListener(this) );
			medicalHistoryBox10 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_10);
			medicalHistoryBox10.setOnClickListener( new PmhItem010ClickListener(this) );
			medicalHistoryBox11 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_11);
			medicalHistoryBox11.setOnClickListener( new PmhItem011ClickListener(this) );
			medicalHistoryBox12 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_12);
			medicalHistoryBox12.setOnClickListener( new PmhItem012ClickListener(this) );
			medicalHistoryBox13 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_13);
			medicalHistoryBox13.setOnClickListener( new PmhItem013ClickListener(this) );
			medicalHistoryBox14 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_14);
			medicalHistoryBox14.setOnClickListener( new PmhItem014ClickListener(this) );
			medicalHistoryBox999 = (CheckBox) findViewById(R.id.cb_PatientCreate_MedicalHistory_999);
			medicalHistoryBox999.setOnClickListener( new PmhOtherClickListener(this) );
			woundFrontImage = (ImageView) findViewById(R.id.iv_PatientCreate_WoundLocation_bodyChart_Front);
			woundBackImage = (ImageView) findViewById(R.id.iv_PatientCreate_WoundLocation_bodyChart_Back);
			woundLocationLabel = (TextView) findViewById(R.id.tv_PatientCreate_WoundLocation_value);
			woundLocationSpinner = (Spinner) findViewById(R.id.sp_PatientCreate_WoundLocation_Value);
			// When a wound location is chosen, onItemSelected stores the item text before its
			// first colon. updateViews relies on that format when it searches the items for the
			// stored code followed by a colon.
			woundLocationSpinner.setOnItemSelectedListener(this);
			/**
			 * Assign spinner of Wound Type
			 */
			woundTypeLayout = (RelativeLayout) findViewById(R.id.rl_PatientCreate_WoundType);
			woundTypeLabel = (TextView) findViewById(R.id.tv_PatientCreate_WoundType_Value);
			// Unlike the XML spinners, this one is created in code with the application context
			// and added to woundTypeLayout. It starts hidden and disabled, and switchToEditMode
			// both enables it and shows it.
			woundTypeSpinner = new Spinner(appContext);
			String[] arrWoundType = getResources().getStringArray(R.array.Patient_WoundType_Array);
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, arrWoundType);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.boca_spinner_dropdown_item);
			woundTypeSpinner.setAdapter(spinnerArrayAdapter);            	
			final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			woundTypeSpinner.setLayoutParams(lp);
			woundTypeSpinner.setBackgroundResource(android.R.drawable.btn_dropdown);
			woundTypeSpinner.setVisibility(View.INVISIBLE);
			// Of the spinners built in code, only the wound type spinner is disabled at start; the
			// exudate, exposure and moisture spinners are only hidden.
			woundTypeSpinner.setEnabled(Boolean.FALSE);
			woundTypeSpinner.setOnItemSelectedListener( new WoundTypeSelectedListener(this));
			woundTypeLayout.addView(woundTypeSpinner);
			final Calendar calendar = Calendar.getInstance();
			final int yearI= calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from zero, hence the +1. A reading of month 0, day 5 in year
			// 2000 gives the text 20000105.
			final int monthI= calendar.get(Calendar.MONTH)+ 1;
			final int dayI = calendar.get(Calendar.DAY_OF_MONTH);
			// The yyyyMMdd text is shown on the label and the button until updateViews replaces it
			// with the stored injury date or again with today.
			final String injuryDateString = String.format(Locale.getDefault(),"%04d%02d%02d",yearI, monthI, dayI);
			Logger.debug("PCA", "PCA<---initview InjuryDate = "+injuryDateString);
			injuryDateLabel = (TextView) findViewById(R.id.tv_PatientCreate_InjuryDate_Value);
			injuryDateLabel.setText(injuryDateString);

			injuryDateButton = (Button)findViewById(R.id.btn_PatientCreate_InjuryDate_Value);
			injuryDateButton.setText(injuryDateString);
			injuryDateButton.setOnClickListener( new PatientCreateClickListener(this) );
			injuryDatePicker = (DatePicker)findViewById(R.id.dp_PatientCreate_InjuryDate_Value);
			// updateViews re-initialises this picker from the injury date parts with month-1 each
			// time the activity resumes.
			injuryDatePicker.init(yearI, monthI, dayI, null);
			woundHeightLabel = (TextView) findViewById(R.id.tv_PatientCreate_WoundHeight_Value);
			woundHeightEdit = (EditText) findViewById(R.id.et_PatientCreate_WoundHeight_Value);
			woundWidthLabel = (TextView) findViewById(R.id.tv_PatientCreate_WoundWidth_Value);
			woundWidthEdit = (EditText) findViewById(R.id.et_PatientCreate_WoundWidth_Value);
			woundDepthLabel = (TextView) findViewById(R.id.tv_PatientCreate_WoundDepth_Value);
			woundDepthEdit = (EditText) findViewById(R.id.et_PatientCreate_WoundDepth_Value);
			exudateLabel = (TextView) findViewById(R.id.tv_PatientCreate_Exudate_Value);
			exudateLayout = (RelativeLayout) findViewById(R.id.rl_PatientCreate_Exudate);
			// Built the same way as the wound type spinner: a string-array adapter, wrap-content
			// width, full parent height, dropdown background, hidden until edit mode.
			// ExudateSelectedListener handles its selections.
			exudateSpinner = new Spinner(appContext);
			String[] exudateItems = getResources().getStringArray(R.array.sa_Patient_Exudate);
			ArrayAdapter<String> exudate_ArrayAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, exudateItems);
			exudate_ArrayAdapter.setDropDownViewResource(R.layout.boca_spinner_dropdown_item);
			exudateSpinner.setAdapter(exudate_ArrayAdapter);            	
			final RelativeLayout.LayoutParams exudateparams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			exudateSpinner.setLayoutParams(exudateparams);
			exudateSpinner.setBackgroundResource(android.R.drawable.btn_dropdown);
			// The exudate spinner is not disabled here, so hiding it is enough until
			// switchToEditMode makes it visible.
			exudateSpinner.setVisibility(View.INVISIBLE);
			exudateSpinner.setOnItemSelectedListener( new ExudateSelectedListener(this)); 
			exudateLayout.addView(exudateSpinner);
			bleedLabel = (TextView) findViewById(R.id.tv_PatientCreate_Bleed_Value);
			bleedNoButton = (RadioButton) findViewById(R.id.rb_PatientCreate_Bleed_No);
			bleedYesButton = (RadioButton) findViewById(R.id.rb_PatientCreate_Bleed_Yes);		
			bleedGroup = (RadioGroup) findViewById(R.id.rg_PatientCreate_Bleed_Value);
			bleedGroup.setOnCheckedChangeListener ( new BleedRadioListener(this) );
			fistulaLabel = (TextView) findViewById(R.id.tv_PatientCreate_Fistula_Value);	
			fistulaYesButton = (RadioButton) findViewById(R.id.rb_PatientCreate_Fistula_Yes);
			fistulaNoButton = (RadioButton) findViewById(R.id.rb_PatientCreate_Fistula_No);		
			fistulaGroup = (RadioGroup) findViewById(R.id.rg_PatientCreate_Fistula_Value);
			fistulaGroup.setOnCheckedChangeListener ( new FistulaRadioListener(this) );
			badTissueLabel = (TextView) findViewById(R.id.tv_PatientCreate_BadTissue_Value);	
			badTissueYesButton = (RadioButton) findViewById(R.id.rb_PatientCreate_BadTissue_Yes); 
			badTissueNoButton = (RadioButton) findViewById(R.id.rb_PatientCreate_BadTissue_No);		
			badTissueGroup = (RadioGroup) findViewById(R.id.rg_PatientCreate_BadTissue_Value);
			badTissueGroup.setOnCheckedChangeListener ( new BadTissueRadioListener(this) );
			woundExposeLabel = (TextView) findViewById(R.id.tv_PatientCreate_WoundExpose_Value);
			woundExposeLayout = (RelativeLayout) findViewById(R.id.rl_PatientCreate_WoundExpose);
			// The exposure spinner uses the framework dropdown item as its main view layout, where
			// the wound type and exudate spinners use simple_spinner_item.
			woundExposeSpinner = new Spinner(appContext);
			Logger.debug("PCA", "PCA<---initViews WoundExpose = ");
			String[] woundExposeItems = getResources().getStringArray(R.array.sa_Patient_WoundExpose);
			ArrayAdapter<String> woundExpose_ArrayAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_dropdown_item, woundExposeItems);
			woundExpose_ArrayAdapter.setDropDownViewResource(R.layout.boca_spinner_dropdown_item);
			woundExposeSpinner.setAdapter(woundExpose_ArrayAdapter);            	
			final RelativeLayout.LayoutParams woundExposeParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			woundExposeSpinner.setLayoutParams(woundExposeParams);
			woundExposeSpinner.setBackgroundResource(android.R.drawable.btn_dropdown);
			woundExposeSpinner.setVisibility(View.INVISIBLE);
			woundExposeSpinner.setOnItemSelectedListener( new WoundExposeSelectedListener(this));
			woundExposeLayout.addView(woundExposeSpinner);
			skinMoistureLabel = (TextView) findViewById(R.id.tv_PatientCreate_SkinMoisture_Value);
			skinMoistureLayout = (RelativeLayout) findViewById(R.id.rl_PatientCreate_SkinMoisture);
			// The moisture spinner lists localised labels. updateViews maps the stored Dry and
			// Maceration codes to those labels before searching the items.
			skinMoistureSpinner = new Spinner(appContext);
			Logger.debug("PCA", "PCA<---initViews SkinWettability= ");
			String[] skinMoistureItems = getResources().getStringArray(R.array.Patient_SkinMoisture_Array);
			ArrayAdapter<String> skinMoisture_ArrayAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_dropdown_item, skinMoistureItems);
			skinMoisture_ArrayAdapter.setDropDownViewResource(R.layout.boca_spinner_dropdown_item);
			skinMoistureSpinner.setAdapter(skinMoisture_ArrayAdapter);            	
			final RelativeLayout.LayoutParams skinMoistureParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			skinMoistureSpinner.setLayoutParams(skinMoistureParams);
			skinMoistureSpinner.setBackgroundResource(android.R.drawable.btn_dropdown);
			skinMoistureSpinner.setVisibility(View.INVISIBLE);
			skinMoistureSpinner.setOnItemSelectedListener( new SkinWettabilitySelectedListener(this)); 
			skinMoistureLayout.addView(skinMoistureSpinner);
			skinColorLabel = (TextView) findViewById(R.id.tv_PatientCreate_SkinColor_Value);
			skinColorEdit = (EditText)findViewById(R.id.et_PatientCreate_SkinColor_Value);
			skinRashLabel = (TextView) findViewById(R.id.tv_PatientCreate_SkinRash_Value);	
			skinRashYesButton = (RadioButton) findViewById(R.id.rb_PatientCreate_SkinRash_Yes); 
			skinRashNoButton = (RadioButton) findViewById(R.id.rb_PatientCreate_SkinRash_No);		
			skinRashGroup = (RadioGroup) findViewById(R.id.rg_PatientCreate_SkinRash_Value);
			skinRashGroup.setOnCheckedChangeListener ( new SkinRashRadioListener(this) );
			cellulitisLabel = (TextView) findViewById(R.id.tv_PatientCreate_SkinCellulitis_Value);	
			cellulitisYesButton = (RadioButton) findViewById(R.id.rb_PatientCreate_SkinCellulitis_Yes); 
			cellulitisNoButton = (RadioButton) findViewById(R.id.rb_PatientCreate_SkinCellulitis_No);		
			cellulitisGroup = (RadioGroup) findViewById(R.id.rg_PatientCreate_SkinCellulitis_Value);
			cellulitisGroup.setOnCheckedChangeListener ( new SkinCellulitisRadioListener(this) );

		// Pain chart picture depends on the default locale
		String localeString = Locale.getDefault().toString();
		Bitmap painChartBitmap ;
		Logger.info("PCA", "PCA<--initViews language = "+localeString
				+", default constant = "+Locale.TAIWAN);
		// The locale's text form must match Locale.US exactly, that is en_US, to get the English
		// chart. A locale such as en_GB or any other falls through to the second chart.
		if(localeString.equalsIgnoreCase(Locale.US.toString())){ 
			painChartBitmap = BitmapFactory.decodeResource(appContext.getResources(),
					R.drawable.pain_chart_20151201_en);
		}else{
			painChartBitmap = BitmapFactory.decodeResource(appContext.getResources(),
					R.drawable.pain_chart_20141020);
		}
		painChartView = (ImageView) findViewById(R.id.iv_PatientCreate_PainIndex);
		painChartView.setImageBitmap(painChartBitmap);			
		painValueLabel = (TextView) findViewById(R.id.tv_PatientCreate_PainIndex_value);
		painSeekBar = (SeekBar) findViewById(R.id.sb_PatientCreate_PainIndex_value);
		// With a maximum of 10 the bar takes whole values from 0 to 10. It stays disabled until
		// switchToEditMode, and saveEditedFields stores its progress as the pain index.
		painSeekBar.setMax(10);
		painSeekBar.setBackgroundColor(Color.WHITE);
		painSeekBar.setEnabled(Boolean.FALSE);
		painSeekBar.setOnSeekBarChangeListener( new PainScaleSeekBarListener(this));

		/**
		 * Noticed for if there is no patient in DB, provide a button
		 */
		noPatientGoListButton = (Button)findViewById(R.id.btn_PatientCreate_noPatientInDB_goPatientList);
		// This button belongs to the no-patient panel that initViews shows when the processing id
		// is empty or the sentinel.
		noPatientGoListButton.setOnClickListener( new PatientCreateClickListener(this) );
	}

	
	/**
	 * Id of the patient being processed
	 */
	static String patientId ;
	/**
	 * Fills every field from the stored patient record
	 */
	void updateViews() {
		// Called from onResume after onStart has settled the processing row. Each column is read
		// through getProcessingColumn, a null or unknown value gets a per-field default, and every
		// text field fills both its label and its edit so the read and edit modes agree.
		patientId = PatientRecord.getProcessingCardId(appContext);
		Logger.debug("PCA", "PCA<--updateViews Patient ["+patientId+"] new added to db");
		/**
		 * Patient Profile Section
		 * Step 1: Patient Card
		 * Map the field Lastname. Now showing the Lastname_value.textLabel
		 */ 
		String strLastname = PatientRecord.getProcessingColumn(appContext, "Lastname" );
		lastnameLabel.setText(strLastname);
		lastnameEdit.setText(strLastname);
		/**  Patient Name, Step 2/2: First Name */
		String strFirstname = PatientRecord.getProcessingColumn(appContext, "Firstname" );
		firstnameLabel.setText(strFirstname);
		firstnameEdit.setText(strFirstname);
		/**  Patient ID Number */
		patientIdLabel.setText(patientId);
		/** Patient's gender*/
		String genderString = PatientRecord.getProcessingColumn(appContext, "Gender" );
		// A null gender or F selects female and the pink backgrounds. Every other value, including
		// an empty string, selects male and the blue backgrounds.
		if( genderString == null || genderString.equalsIgnoreCase("F")){
			genderLabel.setText(appContext.getString(R.string.Gender_Female));
			genderGroup.check(femaleButton.getId());
			portraitView.setBackgroundResource(R.color.PigPink);
			contentLayout.setBackgroundResource(R.color.PigPink);
		}else{
			genderLabel.setText(appContext.getString(R.string.Gender_Male));
			genderGroup.check(maleButton.getId());

			portraitView.setBackgroundResource(R.color.ElectricBlue);
			contentLayout.setBackgroundResource(R.color.ElectricBlue);
		}
		/** Patient DOB */
		String strDob = PatientRecord.getProcessingColumn(appContext, "DOB" );
		// With no stored DOB the date becomes year 1970 with today's month and day. For example, a
		// day of month 3, day 14 yields 19700314.
		if( strDob == null || strDob.isEmpty() ){
			Calendar today = Calendar.getInstance();
			dobYear = 1970;
			dobMonth = today.get( Calendar.MONTH ) + 1;
			dobDay = today.get( Calendar.DAY_OF_MONTH );
			strDob =String.format(Locale.getDefault(),"%04d%02d%02d", dobYear, dobMonth, dobDay);
			Logger.debug("PCA", "PCA<--updateViews date DOB assigned ="+strDob);
		}else{
			// A stored DOB is read as yyyyMMdd by position: 19850312 splits into 1985, 3 and 12.
			dobYear = Integer.parseInt( strDob.substring(0, 4));
			dobMonth = Integer.parseInt( strDob.substring(4, 6));
			dobDay = Integer.parseInt( strDob.substring(6, 8));
		}
		dobLabel.setText(strDob);
		dobButton.setText(strDob);
		// The picker takes a zero-based month, so a stored March (3) is passed as 2.
		dobPicker.init(dobYear, dobMonth-1, dobDay, null);
		/** EHRID Patient's identifier in EHR system */
		String ehrIDString = PatientRecord.getProcessingColumn(appContext, "Hospital_id");
		ehrIdLabel.setText(ehrIDString);
		ehrIdEdit.setText(ehrIDString);
		/** Patient phone number */
		String phoneString = PatientRecord.getProcessingColumn(appContext, "Phone");
		phoneLabel.setText(phoneString);
		phoneEdit.setText(phoneString);
		/**
		 * Patient Address Section
		 */
		/** Patient address : Street2 */
		String street2String = PatientRecord.getProcessingColumn(appContext, "Street2");
		addrStreet2Label.setText(street2String);
		addrStreet2Edit.setText(street2String);
		/** Patient address : Street */
		String streetString = PatientRecord.getProcessingColumn(appContext, "Street");
		addrStreetLabel.setText(streetString);
		addrStreetEdit.setText(streetString);
		/** Patient address : District */
		String districtString = PatientRecord.getProcessingColumn(appContext, "District");
		addrDistrictLabel.setText(districtString);
		addrDistrictEdit.setText(districtString);
		/** Patient address : City */
		String cityString = PatientRecord.getProcessingColumn(appContext, "City");
		addrCityLabel.setText(cityString);
		addrCityEdit.setText(cityString);
		/** Patient address : Country */
		String strCountry = PatientRecord.getProcessingColumn(appContext, "Country");
		addrCountryLabel.setText(strCountry);
		addrCountryEdit.setText(strCountry);
		/** Patient address : ZIP */
		String zipString = PatientRecord.getProcessingColumn(appContext, "Zip");
		addrZipLabel.setText(zipString);
		addrZipEdit.setText(zipString);
		/** Patient GPS location */
		String strGpsLocation = MainActivity.gpsLocator.getLocation( appContext);
		// A non-empty Lat extra, set when the position was chosen on the map, overrides the
		// locator reading. The button then shows the two extras as "lat, lng".
		if (getIntent().hasExtra("Lat") && !getIntent().getStringExtra("Lat").isEmpty()) strGpsLocation = getIntent().getStringExtra("Lat") + ", " + getIntent().getStringExtra("Lng"); // chosen on the map
		gpsButton.setText(strGpsLocation);
		/** Patient Social security (G: General; ML: Middle&Low; L: Low) */
		String socialSecurity = PatientRecord.getProcessingColumn(appContext, "Social_security");
		// A null social security value counts as G, and an unknown code also shows the G label.
		if (socialSecurity == null) 		socialSecurity = "G";
		if(socialSecurity.equalsIgnoreCase("G")){
			socialSecurityLabel.setText(getResources().getString(R.string.Patient_SocialSecurity_G));
		}else if(socialSecurity.equalsIgnoreCase("ML")){
			socialSecurityLabel.setText(getResources().getString(R.string.Patient_SocialSecurity_ML));
		}else if(socialSecurity.equalsIgnoreCase("L")){
			socialSecurityLabel.setText(getResources().getString(R.string.Patient_SocialSecurity_L));
		}else{ 
			socialSecurityLabel.setText(getResources().getString(R.string.Patient_SocialSecurity_G));
		}
		// The spinner position is found by comparing the label text with each item's text,
		// ignoring case. A later match overwrites an earlier one, and position 0 is used when
		// nothing matches.
		String socialSecuritySelection = socialSecurityLabel.getText().toString();
		int indexSocialSecurity = 0;
		for(int i=0;i<socialSecuritySpinner.getCount();i++){
			if(socialSecuritySpinner.getItemAtPosition(i).toString().equalsIgnoreCase(socialSecuritySelection)){
				indexSocialSecurity = i;
			}
		}
		socialSecuritySpinner.setSelection(indexSocialSecurity);
		/** Patient Disability (yes-Y, no-N, applying-A) */
		String disability = PatientRecord.getProcessingColumn(appContext, "Disability");
		// Disability codes are Y, N and A. A null or unknown value shows No and checks the No
		// button.
		if (disability == null) 	disability = "N";
		if(disability.equalsIgnoreCase("Y")){
			disabilityLabel.setText(R.string.Patient_DisabilityCard_Yes);
			disabilityGroup.check(disabilityYesButton.getId());
		}else if(disability.equalsIgnoreCase("N")){
			disabilityLabel.setText(R.string.Patient_DisabilityCard_No);
			disabilityGroup.check(disabilityNoButton.getId());
		}else if(disability.equalsIgnoreCase("A")){
			disabilityLabel.setText(R.string.Patient_DisabilityCard_Applying);
			disabilityGroup.check(disabilityApplyingButton.getId());
		}else{
			disabilityLabel.setText(R.string.Patient_DisabilityCard_No);
			disabilityGroup.check(disabilityNoButton.getId());
		}
		/**
		 * Emergency Contact
		 */
		String EMERGENCY_CONTACT_NAME_String = PatientRecord.getProcessingColumn(appContext, "Emergency_contacts_Name");
		emergencyNameLabel.setText(EMERGENCY_CONTACT_NAME_String);
		emergencyNameEdit.setText(EMERGENCY_CONTACT_NAME_String);
		String EMERGENCY_CONTACT_RELATIONSHIP_String = PatientRecord.getProcessingColumn(appContext, "Emergency_contacts_Relationship");
		emergencyRelationLabel.setText(EMERGENCY_CONTACT_RELATIONSHIP_String);
		emergencyRelationEdit.setText(EMERGENCY_CONTACT_RELATIONSHIP_String);
		String EMERGENCY_CONTACT_PHONE_String = PatientRecord.getProcessingColumn(appContext, "Emergency_contacts_Phone");
		emergencyPhoneLabel.setText(EMERGENCY_CONTACT_PHONE_String);
		emergencyPhoneEdit.setText(EMERGENCY_CONTACT_PHONE_String);
		/**
		 * Event time
		 */
		String str_eventtime = PatientRecord.getProcessingColumn(appContext, "Time");
		Logger.debug("PCA", "PCA<--str_eventtime="+str_eventtime);
		// A missing event time is replaced by a fixed literal for display only. The real time is
		// written on Submit in onOptionsItemSelected.
		if (str_eventtime == null) 	str_eventtime = "20500908110108";
		eventTimeLabel.setText(str_eventtime);

		/** Patient's Consciousness */
		String strConsciousness = PatientRecord.getProcessingColumn(appContext, "Consciousness");
		// The stored consciousness text is compared with each spinner item through equals, so case
		// matters, and the last match wins. The label shows the stored text as it is, even when no
		// item matches and the spinner stays at position 0.
		int consciousness = 0;
		for(int i=0;i<consciousnessSpinner.getCount();i++){
			if(consciousnessSpinner.getItemAtPosition(i).equals(strConsciousness)){
				consciousness=i;
			}
		}
		consciousnessLabel.setText(strConsciousness);
		consciousnessSpinner.setSelection(consciousness);

		/** split current cached 'str_scr' as substring, identify the scr[] as collection of record */
		String str_scr = PatientRecord.getProcessingColumn(appContext, "Special_care_Record");
		Logger.debug("PCA", "PCA<-- updateViews, str_scr=["+str_scr+"]");
		// The special care record is a list of codes joined by "&". A null record unchecks all
		// nine boxes.
		if( str_scr == null ){
			specialCareBox0.setChecked(false);
			specialCareBox1.setChecked(false);
			specialCareBox2.setChecked(false);
			specialCareBox3.setChecked(false);
			specialCareBox4.setChecked(false);
			specialCareBox5.setChecked(false);
			specialCareBox6.setChecked(false);
			specialCareBox7.setChecked(false);
			specialCareBox999.setChecked(false);
		}else{
			// Each code checks its box: "PSC_001&PSC_999" checks boxes 1 and 999. A non-null
			// record only checks boxes, so boxes whose codes are absent keep their current state,
			// and unknown codes are skipped.
			String[] str_special_care_record_Array = str_scr.split("&");
			for(String scrItem : str_special_care_record_Array){
				if( scrItem.equalsIgnoreCase("PSC_000")){
					specialCareBox0.setChecked(Boolean.TRUE);
				}else if( scrItem.equalsIgnoreCase("PSC_001")){
					specialCareBox1.setChecked(Boolean.TRUE);
				}else if( scrItem.equalsIgnoreCase("PSC_002")){
					specialCareBox2.setChecked(Boolean.TRUE);
				}else if( scrItem.equalsIgnoreCase("PSC_003")){
					specialCareBox3.setChecked(Boolean.TRUE);
				}else if( scrItem.equalsIgnoreCase("PSC_004")){
					specialCareBox4.setChecked(Boolean.TRUE);
				}else if( scrItem.equalsIgnoreCase("PSC_005")){
					specialCareBox5.setChecked(Boolean.TRUE);
				}else if( scrItem.equalsIgnoreCase("PSC_006")){
					specialCareBox6.setChecked(Boolean.TRUE);
				}else if( scrItem.equalsIgnoreCase("PSC_007")){
					specialCareBox7.setChecked(Boolean.TRUE);
				}else if( scrItem.equalsIgnoreCase("PSC_999")){
					specialCareBox999.setChecked(Boolean.TRUE);
				}
			}
		}
		/** Patient's Diet */
		String strDiet = PatientRecord.getProcessingColumn(appContext, "Diet");
		// Diet uses the same lookup as consciousness: exact equals, last match wins, position 0 on
		// no match. The label shows the stored text.
		int diet = 0;
		for(int i=0;i<dietSpinner.getCount();i++){
			if(dietSpinner.getItemAtPosition(i).equals(strDiet)){
				diet=i;
			}
		}
		dietSpinner.setSelection(diet);
		dietLabel.setText(strDiet);

		/** Take food by */
		String str_take_food_by = PatientRecord.getProcessingColumn(appContext, "Take_food_by");
		// A null value counts as Mouth. A value that is not Mouth, TubeFeeding or Others leaves
		// both the label and the radio group as they were.
		if (str_take_food_by == null) 	str_take_food_by = "Mouth";
		if(str_take_food_by.equalsIgnoreCase("Mouth")){
			takeFoodByLabel.setText(R.string.Patient_TakeFoodBy_Mouth);
			takeFoodByGroup.check(takeFoodByMouthButton.getId());
		}else if(str_take_food_by.equalsIgnoreCase("TubeFeeding")){
			takeFoodByLabel.setText(R.string.Patient_TakeFoodBy_TubeFeeding);
			takeFoodByGroup.check(takeFoodByTubeButton.getId());
		}else if(str_take_food_by.equalsIgnoreCase("Others")){
			takeFoodByLabel.setText(R.string.Patient_TakeFoodBy_Others);
			takeFoodByGroup.check(takeFoodByOthersButton.getId());
		}
		/**
		 * Activity
		 */
		String str_activity = PatientRecord.getProcessingColumn(appContext, "Activity");
		// A null activity counts as PA_000. Codes other than the three known ones leave the label
		// and group unchanged.
		if (str_activity == null) str_activity = "PA_000";
		if(str_activity.equalsIgnoreCase("PA_000")){
			activityLabel.setText(R.string.Patient_Activity_0);
			activityGroup.check(activity0Button.getId());
		}else if(str_activity.equalsIgnoreCase("PA_001")){
			activityLabel.setText(R.string.Patient_Activity_1);
			activityGroup.check(activity1Button.getId());
		}else if(str_activity.equalsIgnoreCase("PA_002")){
			activityLabel.setText(R.string.Patient_Activity_2);
			activityGroup.check(activity2Button.getId());
		}

		// A null medication history shows NA. Otherwise every "&" is removed, so "a&b" appears as
		// "ab".
		String medicationHistoryString = PatientRecord.getProcessingColumn(appContext, "Medication_history_Record");
		if( medicationHistoryString == null ) medicationHistoryString = "NA";
		else  medicationHistoryString = medicationHistoryString.replace("&", "");
		medicationHistoryLabel.setText(medicationHistoryString);
		medicationHistoryEdit.setText(medicationHistoryString);
		/**
		 * Patient Medical History
		 */
		String str_medical_history_record = PatientRecord.getProcessingColumn(appContext, "Medical_history_Record");
		// The medical history record uses the same "&"-joined code list as special care. It only
		// checks the boxes it names, and a null record leaves every box unchanged.
		if( str_medical_history_record != null ){
			String[] str_medical_history_Array = str_medical_history_record.split("&");
			for(String pmhi : str_medical_history_Array){
				if( pmhi.equalsIgnoreCase("PMH_000"))
					medicalHistoryBox0.setChecked(Boolean.TRUE);
				else if( pmhi.equalsIgnoreCase("PMH_001"))
					medicalHistoryBox1.setChecked(Boolean.TRUE);
				else  if( pmhi.equalsIgnoreCase("PMH_002"))
					medicalHistoryBox2.setChecked(Boolean.TRUE);
				else  if( pmhi.equalsIgnoreCase("PMH_003"))
					medicalHistoryBox3.setChecked(Boolean.TRUE);
				else  if( pmhi.equalsIgnoreCase("PMH_004"))
					medicalHistoryBox4.setChecked(Boolean.TRUE);
				else  if( pmhi.equalsIgnoreCase("PMH_005"))
					medicalHistoryBox5.setChecked(Boolean.TRUE);
				else  if( pmhi.equalsIgnoreCase("PMH_006"))
					medicalHistoryBox6.setChecked(Boolean.TRUE);
				else if( pmhi.equalsIgnoreCase("PMH_007"))
					medicalHistoryBox7.setChecked(Boolean.TRUE);
				else if( pmhi.equalsIgnoreCase("PMH_008"))
					medicalHistoryBox8.setChecked(Boolean.TRUE);
				else if( pmhi.equalsIgnoreCase("PMH_009"))
					medicalHistoryBox9.setChecked(Boolean.TRUE);
				else if( pmhi.equalsIgnoreCase("PMH_010"))
					medicalHistoryBox10.setChecked(Boolean.TRUE);
				else if( pmhi.equalsIgnoreCase("PMH_011"))
					medicalHistoryBox11.setChecked(Boolean.TRUE);
				else if( pmhi.equalsIgnoreCase("PMH_012"))
					medicalHistoryBox12.setChecked(Boolean.TRUE);
				else if( pmhi.equalsIgnoreCase("PMH_013"))
					medicalHistoryBox13.setChecked(Boolean.TRUE);
				else if( pmhi.equalsIgnoreCase("PMH_014"))
					medicalHistoryBox14.setChecked(Boolean.TRUE);
				else if( pmhi.equalsIgnoreCase("PMH_999"))
					medicalHistoryBox999.setChecked(Boolean.TRUE);
			}
		}
		/*		Patient Body Physical Data Collection		*/
		String HEIGHT_String = PatientRecord.getProcessingColumn(appContext, "Height"); 
		// Missing height and weight become empty strings, which keeps the BMI step below from
		// running.
		if( HEIGHT_String == null )   HEIGHT_String="";
		String WEIGHT_String = PatientRecord.getProcessingColumn(appContext, "Weight"); 
		if( WEIGHT_String == null )   WEIGHT_String="";
		heightLabel.setText(HEIGHT_String);
		heightEdit.setText(HEIGHT_String);
		weightLabel.setText(WEIGHT_String);
		weightEdit.setText(WEIGHT_String);
		String BMI_String = "";
		// BMI is computed only when both texts are present, with height in centimetres. For 170
		// and 65: 65 / (1.7 × 1.7) = 65 / 2.89 ≈ 22.49, formatted with two decimals.
		if( !HEIGHT_String.isEmpty() && !WEIGHT_String.isEmpty() ){
			float height_f = Float.parseFloat(HEIGHT_String);
			float weight_f = Float.parseFloat(WEIGHT_String);
			float bmi_f = (float) (weight_f/(height_f/100.0*(height_f/100.0)));
			BMI_String = String.format(Locale.getDefault(),"%.2f", bmi_f);
		}
		bmiLabel.setText(BMI_String);

		String bloodPressureString = PatientRecord.getProcessingColumn(appContext, "BloodPressure");
		String inputYetString = getResources().getString(R.string.Msg_Common_InputYet);
		String bloodPressure;
		// A bare "/" is what saveEditedFields stores when both edits are empty, so it counts as no
		// reading. Otherwise the value splits on "/": "120/80" puts 120 in the low edit and 80 in
		// the high one. A single part leaves the not-yet-input text as the high edit's hint, and
		// three or more parts fill both with it.
		if( bloodPressureString != null && !bloodPressureString.isEmpty() 
				&& !bloodPressureString.equalsIgnoreCase("/") ){
			String[] bloodPressureArray = bloodPressureString.split("/");
			switch( bloodPressureArray.length ){
			case 1:
				bloodPressureLowEdit.setText(bloodPressureArray[0]);
				bloodPressureHighEdit.setHint(inputYetString);
				bloodPressure = bloodPressureArray[0]+"/"+inputYetString;
				break;
			case 2:
				bloodPressureLowEdit.setText(bloodPressureArray[0]);
				bloodPressureHighEdit.setText(bloodPressureArray[1]);
				bloodPressure = bloodPressureArray[0]+"/"+bloodPressureArray[1];
				break;
			default: 
				bloodPressureLowEdit.setText(inputYetString);
				bloodPressureHighEdit.setText(inputYetString);
				bloodPressure = inputYetString+"/"+inputYetString;
				break;
			}
		}else{
			bloodPressureLowEdit.setHint(inputYetString);
			bloodPressureHighEdit.setHint(inputYetString);
			bloodPressure = inputYetString+"/"+inputYetString;
		}
		bloodPressureLabel.setText(bloodPressure);

		String bloodGlucoseString = PatientRecord.getProcessingColumn(appContext, "BloodGlucose");
		String bloodGlucoseSymbol = "/"; // also for a single reading, which then stays whole
		String bloodGlucose;
		// A null, empty or bare "/" value counts as no reading and goes to the else branch below.
		if( bloodGlucoseString != null && !bloodGlucoseString.isEmpty() 
				&& !bloodGlucoseString.equalsIgnoreCase("/") ){
			// "/" takes precedence over "-" as the separator. A value with neither keeps "/", so
			// split returns the whole text as a single part.
			if( bloodGlucoseString.contains("/") ){
				bloodGlucoseSymbol = "/";
			}else if ( bloodGlucoseString.contains("-") ){
				bloodGlucoseSymbol = "-";
			}
			// split treats its argument as a regex; "/" and "-" both match literally. "5-7" gives
			// low 5 and high 7, and the label always rejoins them with "/" as "5/7".
			String[] bloodGlucoseArray = bloodGlucoseString.split(bloodGlucoseSymbol);
			Logger.debug("PCA", "PCA<--updateViews BloodGlucose.length="+bloodGlucoseArray.length);
			switch( bloodGlucoseArray.length ){
			case 1:
				bloodGlucoseLowEdit.setText(bloodGlucoseArray[0]);
				bloodGlucoseHighEdit.setHint(inputYetString); // a hint, so the next save keeps it out of the record
				bloodGlucose = bloodGlucoseArray[0]+"/"+inputYetString;
				break;
			case 2:
				bloodGlucoseLowEdit.setText(bloodGlucoseArray[0]);
				bloodGlucoseHighEdit.setText(bloodGlucoseArray[1]);
				bloodGlucose = bloodGlucoseArray[0]+"/"+bloodGlucoseArray[1];
				break;
			default: 
				bloodGlucoseLowEdit.setText(inputYetString);
				bloodGlucoseHighEdit.setText(inputYetString);
				bloodGlucose = inputYetString+"/"+inputYetString;
				break;
			}
		}else{
			// With no reading, the label is empty and the two edits only get hint text.
			// EditText.getText returns typed text only, so saveEditedFields then stores "/".
			bloodGlucose = "";
			bloodGlucoseLowEdit.setHint("4");
			bloodGlucoseHighEdit.setHint("6");
		}
		bloodGlucoseLabel.setText(bloodGlucose);
		/**
		 * PainScale.  scale = 0 ~ 10, default = 10, 
		 * */
		String painIndexString = PatientRecord.getProcessingColumn(appContext, "Pain_index");
		// A missing pain index becomes 10. The label shows the stored text, while setProgress
		// clamps any value outside 0 to 10 to that range.
		if( painIndexString == null || painIndexString.isEmpty() ) 	painIndexString = "10";
		painValueLabel.setText(painIndexString);
		// parseInt requires whole-number text here, which matches what saveEditedFields stores
		// from getProgress.
		painSeekBar.setProgress( Integer.parseInt(painIndexString) );
		/**
		 * Injury date, today when not stored yet
		 */
		String injuryDateString = PatientRecord.getProcessingColumn(appContext, "Injury_date");
		if( injuryDateString == null || injuryDateString.isEmpty()){
			final Calendar calendar = Calendar.getInstance();
			final int yearI= calendar.get(Calendar.YEAR);
			final int monthI= calendar.get(Calendar.MONTH)+ 1;
			final int dayI = calendar.get(Calendar.DAY_OF_MONTH);
			injuryDateString = String.format(Locale.getDefault(),"%04d%02d%02d",yearI, monthI, dayI);
		}
		injuryDateLabel.setText(injuryDateString);
		injuryDateButton.setText(injuryDateString);
		// The injury date is parsed by position as yyyyMMdd, like the DOB. The picker then gets
		// month-1.
		injuryYear = Integer.parseInt( injuryDateString.substring(0, 4));
		injuryMonth = Integer.parseInt( injuryDateString.substring(4, 6));
		injuryDay = Integer.parseInt( injuryDateString.substring(6, 8));
		injuryDatePicker.init(injuryYear, injuryMonth-1, injuryDay, null);

		String woundLocationDB = PatientRecord.getProcessingColumn(appContext, "Wound_location");
		// Wound locations are stored as a short code, and a missing one counts as F1.
		if (woundLocationDB == null)
			woundLocationDB = "F1";
		// Appending ":" makes the code match the spinner item that begins with it, for example an
		// item starting "F1:". The loop stops at the first match; with no match the spinner and
		// label stay unchanged.
		String woundLocationDBString = woundLocationDB +":";
		for(int i=0;i<woundLocationSpinner.getCount();i++){
			String wlString = woundLocationSpinner.getItemAtPosition(i).toString();
			if(wlString.contains(woundLocationDBString)){
				woundLocationSpinner.setSelection(i);
				woundLocationLabel.setText( wlString );
				break;
			}
		}

		String woundTypeString = PatientRecord.getProcessingColumn(appContext, "Wound_type");
		// The loop runs over the spinner's item count but reads codes from PwtConfig.pwtValues at
		// the same index. The two arrays must line up position by position, and pwtValues must be
		// at least as long as the spinner's list.
		int woundTypeCount = woundTypeSpinner.getCount();
		if( woundTypeString == null )
			woundTypeString =  PwtConfig.defaultPwt;
		/** if database already store the compulsory data, assign it */
		for(int index=0;index<woundTypeCount;index++){
			// Codes are compared ignoring case. The label shows the spinner's display text at the
			// matching position, not the stored code.
			if(PwtConfig.pwtValues[index].equalsIgnoreCase(woundTypeString)){
				woundTypeSpinner.setSelection(index);
				woundTypeLabel.setText(woundTypeSpinner.getItemAtPosition(index).toString());
				break;
			}
		}
		/**
		 * Wound Characters
		 * [Wound_size_Width| Wound_size_Height| Wound_size_Depth]
		 */
		String woundHeightString = PatientRecord.getProcessingColumn(appContext, "Wound_size_Height");
		// Missing wound sizes show "0". The width column is read as wound_size_Width, spelled
		// exactly as saveEditedFields writes it.
		if( woundHeightString == null )   woundHeightString="0";
		woundHeightLabel.setText(woundHeightString);
		woundHeightEdit.setText(woundHeightString);
		String woundWidthString = PatientRecord.getProcessingColumn(appContext, "wound_size_Width");
		if( woundWidthString == null )   woundWidthString="0";
		woundWidthLabel.setText(woundWidthString);
		woundWidthEdit.setText(woundWidthString);
		String woundDepthString = PatientRecord.getProcessingColumn(appContext, "Wound_size_Depth");
		if( woundDepthString == null )   woundDepthString="0";
		woundDepthLabel.setText(woundDepthString);
		woundDepthEdit.setText(woundDepthString);
		/** Exudate, the last item of the spinner when not stored yet */
		String strExudate = PatientRecord.getProcessingColumn(appContext, "Exudate");
		int exudateCount =exudateSpinner.getCount();
		// With no stored exudate, the last spinner item is the default. A stored value replaces it
		// and is matched against the items ignoring case; with no match the spinner and label stay
		// as they were.
		String strDefault = exudateSpinner.getItemAtPosition(exudateCount-1).toString() ;
		if( strExudate != null ){
			strDefault = strExudate;
		}
		for(int index=0;index<exudateCount;index++){
			String strItem = exudateSpinner.getItemAtPosition(index).toString();
			if( strItem.equalsIgnoreCase(strDefault)){
				exudateSpinner.setSelection(index);
				exudateLabel.setText(strItem);
				break;
			}
		}
		/**
		 * Other Characters
		 */
		String strBleed = PatientRecord.getProcessingColumn(appContext, "Bleed");
		// Bleed, fistula and bad tissue all store Yes or No. Null and any other value fall back to
		// No for both the label and the checked button.
		if (strBleed == null) 	strBleed = "No";
		if(strBleed.equalsIgnoreCase("No")){
			bleedLabel.setText(getResources().getString(R.string.Patient_Bleeding_No));
			bleedGroup.check(bleedNoButton.getId());
		}else
		if(strBleed.equalsIgnoreCase("Yes")){
			bleedLabel.setText(getResources().getString(R.string.Patient_Bleeding_Yes));
			bleedGroup.check(bleedYesButton.getId());
		}else{ 
			bleedLabel.setText(getResources().getString(R.string.Patient_Bleeding_No));
			bleedGroup.check(bleedNoButton.getId());
		}
		/**
		 * Fistula
		 */
		String strFistula = PatientRecord.getProcessingColumn(appContext, "Fistula");
		if (strFistula == null) 	strFistula = "No";
		if(strFistula.equalsIgnoreCase("No")){
			fistulaLabel.setText(getResources().getString(R.string.Patient_Fistula_No));
			fistulaGroup.check(fistulaNoButton.getId());
		}else
		if(strFistula.equalsIgnoreCase("Yes")){
			fistulaLabel.setText(getResources().getString(R.string.Patient_Fistula_Yes));
			fistulaGroup.check(fistulaYesButton.getId());
		}else{ 
			fistulaLabel.setText(getResources().getString(R.string.Patient_Fistula_No));
			fistulaGroup.check(fistulaNoButton.getId());
		}
		/**
		 * Bad tissue
		 */
		String strBadTissue = PatientRecord.getProcessingColumn(appContext, "Bad_tissue");
		if (strBadTissue == null) 	strBadTissue = "No";
		if(strBadTissue.equalsIgnoreCase("No")){
			badTissueLabel.setText(getResources().getString(R.string.Patient_BadTissue_No));
			badTissueGroup.check(badTissueNoButton.getId());
		}else
		if(strBadTissue.equalsIgnoreCase("Yes")){
			badTissueLabel.setText(getResources().getString(R.string.Patient_BadTissue_Yes));
			badTissueGroup.check(badTissueYesButton.getId());
		}else{ 
			badTissueLabel.setText(getResources().getString(R.string.Patient_BadTissue_No));
			badTissueGroup.check(badTissueNoButton.getId());
		}
		/**
		 * Exposed structure
		 */
		String strExpose = PatientRecord.getProcessingColumn(appContext, "Expose");
		// Exposure follows the consciousness pattern: exact equals, last match wins, position 0 on
		// no match, and the label shows the stored text.
		int exposeSelection = 0;
		for(int i=0;i<woundExposeSpinner.getCount();i++){
			if(woundExposeSpinner.getItemAtPosition(i).equals(strExpose)){
				exposeSelection=i;
			}
		}
		woundExposeSpinner.setSelection(exposeSelection);
		woundExposeLabel.setText(strExpose);
		/**
		 * near skin wettability
		 */
		String nearSkinWettability = PatientRecord.getProcessingColumn(appContext, "Near_skin_Wettability");
		if( nearSkinWettability == null )   nearSkinWettability="Normal";
		// Only the codes Dry and Maceration, compared ignoring case, map to their labels. Null and
		// every other value become the Normal label before the spinner search.
		if(nearSkinWettability.equalsIgnoreCase( "Dry" )) 
			nearSkinWettability = getResources().getString(R.string.Patient_SkinMoisture_Dry);
		else if(nearSkinWettability.equalsIgnoreCase( "Maceration")) 
			nearSkinWettability = getResources().getString(R.string.Patient_SkinMoisture_Maceration);
		else	
			nearSkinWettability = getResources().getString(R.string.Patient_SkinMoisture_Normal);
		// The search compares the localised label with each item through equals, so the item texts
		// must equal these resource strings exactly.
		int skinSMSelection = 0;
		for(int i=0;i<skinMoistureSpinner.getCount();i++){
			if(skinMoistureSpinner.getItemAtPosition(i).equals(nearSkinWettability)){
				skinSMSelection=i;
			}
		}
		skinMoistureSpinner.setSelection(skinSMSelection);
		skinMoistureLabel.setText(nearSkinWettability);
		/**
		 * near skin color
		 */
		String nearSkinColor = PatientRecord.getProcessingColumn(appContext, "Near_skin_Color");
		// A missing skin colour shows an empty string.
		if( nearSkinColor == null )   nearSkinColor="";
		skinColorLabel.setText(nearSkinColor);
		skinColorEdit.setText(nearSkinColor);
		/**
		 * near skin Rash
		 */
		String nearSkinRash = PatientRecord.getProcessingColumn(appContext, "Near_skin_Rash");
		// Skin rash stores Yes or No. Null and unknown values show No.
		if( nearSkinRash == null   )   nearSkinRash="No";//Default
		if( nearSkinRash.equalsIgnoreCase("Yes")){
			skinRashLabel.setText(getResources().getString(R.string.Patient_SkinRash_Yes));
			skinRashGroup.check(skinRashYesButton.getId());
		}else if( nearSkinRash.equalsIgnoreCase("No")){
			skinRashLabel.setText(getResources().getString(R.string.Patient_SkinRash_No));
			skinRashGroup.check(skinRashNoButton.getId());
		}else{
			skinRashLabel.setText(getResources().getString(R.string.Patient_SkinRash_No));
			skinRashGroup.check(skinRashNoButton.getId());
		}
		/**
		 * Cellulitis
		 */
		String nearSkinCellulitis = PatientRecord.getProcessingColumn(appContext, "Near_skin_Cellulitis");
		// Cellulitis uses two one-character literals instead of Yes and No. Null defaults to the
		// literal that selects No, and any value other than the Yes literal also selects No.
		if( nearSkinCellulitis == null   )   nearSkinCellulitis="無";//Default
		if( nearSkinCellulitis.equalsIgnoreCase("有")){
			cellulitisLabel.setText(getResources().getString(R.string.Patient_Cellulitis_Yes));
			cellulitisGroup.check(cellulitisYesButton.getId());
		}else if( nearSkinCellulitis.equalsIgnoreCase("無")){
			cellulitisLabel.setText(getResources().getString(R.string.Patient_Cellulitis_No));
			cellulitisGroup.check(cellulitisNoButton.getId());
		}else{
			cellulitisLabel.setText(getResources().getString(R.string.Patient_Cellulitis_No));
			cellulitisGroup.check(cellulitisNoButton.getId());
		}
	}

	/**
	 * Progress Dialogue
	 */
	private void initProgressDialog(){
		// The dialog's Cancel button and its cancel listener, which a back press also fires
		// because the dialog is cancelable, are handled by CancelDialogClickListener and
		// DialogCancelListener.
		progressDialog  = new ProgressDialog(this);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new CancelDialogClickListener(this));
		progressDialog.setOnCancelListener(new DialogCancelListener(this));
		progressDialog.setTitle(R.string.Dialog_Connect_Boca);
		progressDialog.setMessage(getResources().getString(R.string.StatusMsg_Network_LoggingServer));
		progressDialog.setIcon(R.drawable.ic_backup_white_48dp);
		// Spinner style ignores the maximum of 100; only a horizontal style would show progress
		// against it.
		progressDialog.setCancelable(true);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
	}

	/**
	 * Switches every field to its editable form
	 */
	void switchToEditMode(){
		// Called from the Edit menu item and again after saveEditedFields fails. It hides each
		// label and shows its edit widget, enables the GPS button, the checkboxes, the wound type
		// spinner and the pain bar, and replaces the event time text with a fixed message until
		// Submit writes the real time.
		Logger.error("PCA", "PCA<---viewsChange_onActionEdit in ");
		/** <!--	Patient Name, Step 1/2: Lastname	--> */
		lastnameLabel.setVisibility(View.INVISIBLE);
		lastnameEdit.setVisibility(View.VISIBLE);
		lastnameEdit.setBackgroundColor(Color.WHITE);
		lastnameEdit.setTextColor(Color.BLUE);

		/** 	Patient Name, Step 2/2: First Name	 */
		firstnameLabel.setVisibility(View.INVISIBLE);
		firstnameEdit.setVisibility(View.VISIBLE);
		firstnameEdit.setBackgroundColor(Color.WHITE);
		firstnameEdit.setTextColor(Color.BLUE);

		/**  Gender Group   */
		genderLabel.setVisibility(View.INVISIBLE);
		genderGroup.setVisibility(View.VISIBLE);
		//DOB
		dobLabel.setVisibility(View.INVISIBLE);
		dobButton.setVisibility(View.VISIBLE);
		//	EHR ID, current hospital used
		ehrIdLabel.setVisibility(View.INVISIBLE);
		ehrIdEdit.setVisibility(View.VISIBLE);
		//      Patient phone number
		phoneLabel.setVisibility(View.INVISIBLE);
		phoneEdit.setVisibility(View.VISIBLE);
		//    Address
		addrStreet2Label.setVisibility(View.INVISIBLE);
		addrStreet2Edit.setVisibility(View.VISIBLE);
		addrStreetLabel.setVisibility(View.INVISIBLE);
		addrStreetEdit.setVisibility(View.VISIBLE);
		addrCityLabel.setVisibility(View.INVISIBLE);
		addrCityEdit.setVisibility(View.VISIBLE);
		addrDistrictLabel.setVisibility(View.INVISIBLE);
		addrDistrictEdit.setVisibility(View.VISIBLE);
		addrCountryLabel.setVisibility(View.INVISIBLE);
		addrCountryEdit.setVisibility(View.VISIBLE);
		addrZipLabel.setVisibility(View.INVISIBLE);
		addrZipEdit.setVisibility(View.VISIBLE);  
		//    GPS
		gpsButton.setEnabled(Boolean.TRUE);
		//    Social security
		socialSecurityLabel.setVisibility(View.INVISIBLE);
		socialSecuritySpinner.setVisibility(View.VISIBLE);
		//    Disability card
		disabilityLabel.setVisibility(View.INVISIBLE);
		disabilityGroup.setVisibility(View.VISIBLE);
		//    Emergency Contact
		emergencyNameLabel.setVisibility(View.INVISIBLE);
		emergencyNameEdit.setVisibility(View.VISIBLE);
		emergencyRelationLabel.setVisibility(View.INVISIBLE);
		emergencyRelationEdit.setVisibility(View.VISIBLE);
		emergencyPhoneLabel.setVisibility(View.INVISIBLE);
		emergencyPhoneEdit.setVisibility(View.VISIBLE);
		//   Weight
		weightLabel.setVisibility(View.INVISIBLE);
		weightEdit.setVisibility(View.VISIBLE);
		//   Height
		heightLabel.setVisibility(View.INVISIBLE);
		heightEdit.setVisibility(View.VISIBLE);
		//    BloodPressure
		bloodPressureLabel.setVisibility(View.INVISIBLE);
		bloodPressureSeparatorLabel.setVisibility(View.VISIBLE);
		bloodPressureHighEdit.setVisibility(View.VISIBLE);
		bloodPressureLowEdit.setVisibility(View.VISIBLE);
		//      BloodGlucose 
		bloodGlucoseLabel.setVisibility(View.INVISIBLE);
		bloodGlucoseSeparatorLabel.setVisibility(View.VISIBLE);
		bloodGlucoseHighEdit.setVisibility(View.VISIBLE);
		bloodGlucoseLowEdit.setVisibility(View.VISIBLE);
		//      Event Time
		eventTimeLabel.setText("將依登錄時間為值");
		//    Consciousness
		consciousnessLabel.setVisibility(View.INVISIBLE);
		consciousnessSpinner.setVisibility(View.VISIBLE);
		//    Special Care
		specialCareBox0.setEnabled(Boolean.TRUE);
		specialCareBox1.setEnabled(Boolean.TRUE);
		specialCareBox2.setEnabled(Boolean.TRUE);
		specialCareBox3.setEnabled(Boolean.TRUE);
		specialCareBox4.setEnabled(Boolean.TRUE);
		specialCareBox5.setEnabled(Boolean.TRUE);
		specialCareBox6.setEnabled(Boolean.TRUE);
		specialCareBox7.setEnabled(Boolean.TRUE);
		specialCareBox999.setEnabled(Boolean.TRUE);
		//    Diet
		dietLabel.setVisibility(View.INVISIBLE);
		dietSpinner.setVisibility(View.VISIBLE);         
		//    Food take by
		takeFoodByLabel.setVisibility(View.INVISIBLE);
		takeFoodByGroup.setVisibility(View.VISIBLE);
		//    Activity Index
		activityLabel.setVisibility(View.INVISIBLE);
		activityGroup.setVisibility(View.VISIBLE);
		//Patient Medication History
		medicationHistoryLabel.setVisibility(View.INVISIBLE);
		medicationHistoryEdit.setVisibility(View.VISIBLE);
		//Patient Medical History
		medicalHistoryBox0.setEnabled(Boolean.TRUE);
		medicalHistoryBox1.setEnabled(Boolean.TRUE);
		medicalHistoryBox2.setEnabled(Boolean.TRUE);
		medicalHistoryBox3.setEnabled(Boolean.TRUE);
		medicalHistoryBox4.setEnabled(Boolean.TRUE);
		medicalHistoryBox5.setEnabled(Boolean.TRUE);
		medicalHistoryBox6.setEnabled(Boolean.TRUE);
		medicalHistoryBox7.setEnabled(Boolean.TRUE);
		medicalHistoryBox8.setEnabled(Boolean.TRUE);
		medicalHistoryBox9.setEnabled(Boolean.TRUE);
		medicalHistoryBox10.setEnabled(Boolean.TRUE);
		medicalHistoryBox11.setEnabled(Boolean.TRUE);
		medicalHistoryBox12.setEnabled(Boolean.TRUE);
		medicalHistoryBox13.setEnabled(Boolean.TRUE);
		medicalHistoryBox14.setEnabled(Boolean.TRUE);
		medicalHistoryBox999.setEnabled(Boolean.TRUE);
		//Patient Wound Type
		woundTypeLabel.setVisibility(View.INVISIBLE);
		// The wound type spinner needs both calls, because initViews disabled it as well as hiding
		// it.
		woundTypeSpinner.setEnabled(Boolean.TRUE);
		woundTypeSpinner.setVisibility(View.VISIBLE);
		//Patient Wound Location
		woundLocationLabel.setVisibility(View.INVISIBLE);
		woundLocationSpinner.setVisibility(View.VISIBLE);
		//Wound Size
		woundHeightLabel.setVisibility(View.INVISIBLE);
		woundHeightEdit.setVisibility(View.VISIBLE);
		woundWidthLabel.setVisibility(View.INVISIBLE);
		woundWidthEdit.setVisibility(View.VISIBLE);
		woundDepthLabel.setVisibility(View.INVISIBLE);
		woundDepthEdit.setVisibility(View.VISIBLE);
		//Patient Wound Injury Date
		injuryDateLabel.setVisibility(View.INVISIBLE);
		injuryDateButton.setVisibility(View.VISIBLE);
		//Patient Wound
		bleedLabel.setVisibility(View.INVISIBLE);
		bleedGroup.setVisibility(View.VISIBLE);
		fistulaLabel.setVisibility(View.INVISIBLE);
		fistulaGroup.setVisibility(View.VISIBLE);
		badTissueLabel.setVisibility(View.INVISIBLE);
		badTissueGroup.setVisibility(View.VISIBLE);
		woundExposeLabel.setVisibility(View.INVISIBLE);
		woundExposeSpinner.setVisibility(View.VISIBLE);
		exudateLabel.setVisibility(View.INVISIBLE);
		exudateSpinner.setVisibility(View.VISIBLE);
		//Near Skin
		skinMoistureLabel.setVisibility(View.INVISIBLE);
		skinMoistureSpinner.setVisibility(View.VISIBLE);
		skinColorLabel.setVisibility(View.INVISIBLE);
		skinColorEdit.setVisibility(View.VISIBLE);
		skinRashLabel.setVisibility(View.INVISIBLE);
		skinRashGroup.setVisibility(View.VISIBLE);
		cellulitisLabel.setVisibility(View.INVISIBLE);
		cellulitisGroup.setVisibility(View.VISIBLE);
		// Pain scale seekbar
		painSeekBar.setEnabled(Boolean.TRUE);
	}

	/**
	 * Copies the edit widgets back into the labels, returns each field to read-only, and writes it
	 * with setPatientField under the current patientId. A failed last name check stops everything.
	 * A failed first name check stops after the last name has already been saved, leaving later
	 * fields unsaved and still in edit mode; only a full pass returns true.
	 */
	boolean saveEditedFields(){
		boolean isSaved = true;
		String editString;
		editString = lastnameEdit.getText().toString();
		// An empty name or the literal FIRSTNAME LASTNAME, compared ignoring case, is rejected.
		// The last name error goes to the custom title label, the first name error to the message
		// label plus a Toast.
		if( editString.isEmpty() || editString == null ||  editString.equalsIgnoreCase("FIRSTNAME LASTNAME")){
			isSaved = false;
			actionBarTitleLabel.setText("姓名欄格式錯誤, 請修正後再按 確認");
			actionBarTitleLabel.setTextColor(getResources().getColor(R.color.ANCS_Error_String));
			lastnameEdit.requestFocus();
		}else{
			lastnameLabel.setText(editString);
			lastnameLabel.setVisibility(View.VISIBLE);
			lastnameEdit.setVisibility(View.INVISIBLE);
			// Restore the read-only colors of the edit text
			lastnameEdit.setBackgroundColor(getResources().getColor(R.color.ANCS_ActionBar_Background));
			lastnameEdit.setTextColor(Color.WHITE);
			// The last name is written before the first name is checked, so it stays saved even
			// when the first name check below fails.
			PatientRecord.setPatientField(appContext, patientId, "Lastname", editString);
			editString = firstnameEdit.getText().toString();
			if( editString.isEmpty() || editString == null ||  editString.equalsIgnoreCase("FIRSTNAME LASTNAME")){
				isSaved = false;
				String strWarning = getResources().getString(R.string.PatientData_Msg_NameFormatError);
				actionBarMessageLabel.setText(strWarning );
				actionBarMessageLabel.setTextColor(getResources().getColor(R.color.ANCS_Error_String));
				Toast.makeText(appContext, strWarning, Toast.LENGTH_LONG).show();
				firstnameEdit.requestFocus();
			}else{
				firstnameLabel.setText(editString);
				firstnameLabel.setVisibility(View.VISIBLE);
				firstnameEdit.setVisibility(View.INVISIBLE);
				// Restore the read-only colors of the edit text
				firstnameEdit.setBackgroundColor(getResources().getColor(R.color.ANCS_ActionBar_Background));
				firstnameEdit.setTextColor(Color.WHITE);
				PatientRecord.setPatientField(appContext, patientId, "Firstname", editString);
				/** Patient's gender*/
				genderLabel.setVisibility(View.VISIBLE);
				genderGroup.setVisibility(View.INVISIBLE);
				// The label text is mapped back to F or M by comparing it with the two gender
				// strings. Any other label text is stored unchanged.
				editString = genderLabel.getText().toString();
				if( editString.equalsIgnoreCase(appContext.getString(R.string.Gender_Female))){
					editString="F";
				}else if( editString.equalsIgnoreCase(appContext.getString(R.string.Gender_Male))) {
					editString = "M";
				}
				PatientRecord.setPatientField(appContext, patientId, "Gender", editString);
				// The DOB is not written here; this step only switches the label back. The same
				// holds further down for social security, disability, activity, wound type,
				// location, bleed, fistula, bad tissue, rash and cellulitis, which this method
				// only hides and shows.
				dobLabel.setVisibility(View.VISIBLE);
				dobButton.setVisibility(View.INVISIBLE);
				// patientEHRID
				editString = ehrIdEdit.getText().toString();
				ehrIdEdit.setVisibility(View.INVISIBLE);
				ehrIdLabel.setText(editString);
				ehrIdLabel.setVisibility(View.VISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "Hospital_id", editString);
				// patientPhone
				editString = phoneEdit.getText().toString();
				phoneLabel.setText(editString);
				phoneEdit.setVisibility(View.INVISIBLE);
				phoneLabel.setVisibility(View.VISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "Phone", editString);
				// Street2
				editString = addrStreet2Edit.getText().toString(); 
				addrStreet2Label.setText(editString);
				addrStreet2Label.setVisibility(View.VISIBLE);
				addrStreet2Edit.setVisibility(View.INVISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "Street2", editString);
				// Street
				editString = addrStreetEdit.getText().toString(); 
				addrStreetLabel.setText(editString);
				addrStreetLabel.setVisibility(View.VISIBLE);
				addrStreetEdit.setVisibility(View.INVISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "Street", editString);
				// City
				editString = addrCityEdit.getText().toString(); 
				addrCityLabel.setText(editString);
				addrCityLabel.setVisibility(View.VISIBLE);
				addrCityEdit.setVisibility(View.INVISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "City", editString);
				// District
				editString = addrDistrictEdit.getText().toString(); 
				addrDistrictLabel.setText(editString);
				addrDistrictLabel.setVisibility(View.VISIBLE);
				addrDistrictEdit.setVisibility(View.INVISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "District", editString);
				// Country
				editString = addrCountryEdit.getText().toString(); 
				addrCountryLabel.setText(editString);
				addrCountryLabel.setVisibility(View.VISIBLE);
				addrCountryEdit.setVisibility(View.INVISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "Country", editString);
				// Zip
				editString = addrZipEdit.getText().toString(); 
				addrZipLabel.setText(editString);
				addrZipLabel.setVisibility(View.VISIBLE);
				addrZipEdit.setVisibility(View.INVISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "Zip", editString);
				// GPS is stored from the button text, which updateViews filled from the map's
				// position or gpsLocator.getLocation.
				editString = gpsButton.getText().toString(); 
				gpsButton.setEnabled(Boolean.FALSE);
				PatientRecord.setPatientField(appContext, patientId, "GPS", editString);
				// Social security reaches the record through onItemSelected when a spinner item is
				// chosen, not in this method.
				socialSecurityLabel.setVisibility(View.VISIBLE);
				socialSecuritySpinner.setVisibility(View.INVISIBLE);
				disabilityLabel.setVisibility(View.VISIBLE);
				disabilityGroup.setVisibility(View.INVISIBLE);

				//    Emergency Contact
				editString = emergencyNameEdit.getText().toString();
				emergencyNameLabel.setText(editString);
				emergencyNameLabel.setVisibility(View.VISIBLE);
				emergencyNameEdit.setVisibility(View.INVISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "Emergency_contacts_Name", editString);
				editString = emergencyRelationEdit.getText().toString();
				emergencyRelationLabel.setText(editString);
				emergencyRelationLabel.setVisibility(View.VISIBLE);
				emergencyRelationEdit.setVisibility(View.INVISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "Emergency_contacts_Relationship", editString);
				editString = emergencyPhoneEdit.getText().toString();
				emergencyPhoneLabel.setText(editString);
				emergencyPhoneLabel.setVisibility(View.VISIBLE);
				emergencyPhoneEdit.setVisibility(View.INVISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "Emergency_contacts_Phone", editString);
				//    Weight
				String weightString = weightEdit.getText().toString();
				weightLabel.setText(weightString);
				weightLabel.setVisibility(View.VISIBLE);
				weightEdit.setVisibility(View.INVISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "Weight", weightString);
				//   Height
				String heightString = heightEdit.getText().toString();
				heightLabel.setText(heightString);
				heightLabel.setVisibility(View.VISIBLE);
				heightEdit.setVisibility(View.INVISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "Height", heightString);
				//   BMI
				String bmiString = "";
				if( !heightString.isEmpty() && !weightString.isEmpty() ){
					float height_f = Float.parseFloat(heightString);
					float weight_f = Float.parseFloat(weightString);
					float bmi_f = (float) (weight_f/(height_f/100.0*(height_f/100.0)));
					bmiString = String.format(Locale.getDefault(),"%.2f",bmi_f);
				}
				bmiLabel.setText(bmiString);
				//    BloodPressure
				String bloodPressureString = ""+bloodPressureLowEdit.getText().toString()+"/"+bloodPressureHighEdit.getText();
				bloodPressureLabel.setText(bloodPressureString);
				bloodPressureLabel.setVisibility(View.VISIBLE);
				bloodPressureSeparatorLabel.setVisibility(View.INVISIBLE);
				bloodPressureLowEdit.setVisibility(View.INVISIBLE);
				bloodPressureHighEdit.setVisibility(View.INVISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "BloodPressure", bloodPressureString);
				//      BloodGlucose
				String bloodGlucoseString = ""+bloodGlucoseLowEdit.getText().toString()+"/"+bloodGlucoseHighEdit.getText();
				bloodGlucoseLabel.setText(bloodGlucoseString);
				bloodGlucoseLabel.setVisibility(View.VISIBLE);
				bloodGlucoseSeparatorLabel.setVisibility(View.INVISIBLE);
				bloodGlucoseLowEdit.setVisibility(View.INVISIBLE);
				bloodGlucoseHighEdit.setVisibility(View.INVISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "BloodGlucose", bloodGlucoseString);
				//    Consciousness
				consciousnessLabel.setVisibility(View.VISIBLE);
				consciousnessSpinner.setVisibility(View.INVISIBLE);
				// The stored consciousness is the label text, which onItemSelected keeps in step
				// with the spinner.
				editString = consciousnessLabel.getText().toString();
				PatientRecord.setPatientField(appContext, patientId, "Consciousness", editString);
				//    Special Care
				specialCareBox0.setEnabled(Boolean.FALSE);
				specialCareBox1.setEnabled(Boolean.FALSE);
				specialCareBox2.setEnabled(Boolean.FALSE);
				specialCareBox3.setEnabled(Boolean.FALSE);
				specialCareBox4.setEnabled(Boolean.FALSE);
				specialCareBox5.setEnabled(Boolean.FALSE);
				specialCareBox6.setEnabled(Boolean.FALSE);
				specialCareBox7.setEnabled(Boolean.FALSE);
				specialCareBox999.setEnabled(Boolean.FALSE);
				//    Diet
				dietLabel.setVisibility(View.VISIBLE);
				dietSpinner.setVisibility(View.INVISIBLE);   
				editString = dietLabel.getText().toString();
				PatientRecord.setPatientField(appContext, patientId, "Diet", editString);
				//    Food take by
				takeFoodByGroup.setVisibility(View.INVISIBLE);
				takeFoodByLabel.setVisibility(View.VISIBLE);
				// Take food by is stored as the label's display text. updateViews compares stored
				// values with the codes Mouth, TubeFeeding and Others, so the stored text keeps
				// the label only when it equals one of those codes ignoring case.
				editString = takeFoodByLabel.getText().toString();
				PatientRecord.setPatientField(appContext, patientId, "Take_food_by", editString);
				//    Activity Index
				activityGroup.setVisibility(View.INVISIBLE);
				activityLabel.setVisibility(View.VISIBLE);
				//Patient Medication History
				editString = medicationHistoryEdit.getText().toString();
				medicationHistoryLabel.setText(editString);
				medicationHistoryLabel.setVisibility(View.VISIBLE);
				medicationHistoryEdit.setVisibility(View.INVISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "Medication_history_Record", editString);
				//Patient Medical History
				medicalHistoryBox0.setEnabled(Boolean.FALSE);
				medicalHistoryBox1.setEnabled(Boolean.FALSE);
				medicalHistoryBox2.setEnabled(Boolean.FALSE);
				medicalHistoryBox3.setEnabled(Boolean.FALSE);
				medicalHistoryBox4.setEnabled(Boolean.FALSE);
				medicalHistoryBox5.setEnabled(Boolean.FALSE);
				medicalHistoryBox6.setEnabled(Boolean.FALSE);
				medicalHistoryBox7.setEnabled(Boolean.FALSE);
				medicalHistoryBox8.setEnabled(Boolean.FALSE);
				medicalHistoryBox9.setEnabled(Boolean.FALSE);
				medicalHistoryBox10.setEnabled(Boolean.FALSE);
				medicalHistoryBox11.setEnabled(Boolean.FALSE);
				medicalHistoryBox12.setEnabled(Boolean.FALSE);
				medicalHistoryBox13.setEnabled(Boolean.FALSE);
				medicalHistoryBox14.setEnabled(Boolean.FALSE);
				medicalHistoryBox999.setEnabled(Boolean.FALSE);
				//Wound Date
				injuryDateLabel.setVisibility(View.VISIBLE);
				injuryDateButton.setVisibility(View.INVISIBLE);
				// The injury date comes from the label, which updateViews fills and which the date
				// set listener for dialog 999 is bound to update.
				editString = injuryDateLabel.getText().toString();
				PatientRecord.setPatientField(appContext, patientId, "Injury_date", editString);
				//Wound Type
				woundTypeLabel.setVisibility(View.VISIBLE);
				woundTypeSpinner.setVisibility(View.INVISIBLE);
				//Wound Location
				woundLocationLabel.setVisibility(View.VISIBLE);
				woundLocationSpinner.setVisibility(View.INVISIBLE);
				//Wound Size
				editString = woundHeightEdit.getText().toString();
				woundHeightEdit.setVisibility(View.INVISIBLE);
				woundHeightLabel.setVisibility( View.VISIBLE);
				woundHeightLabel.setText(editString);
				PatientRecord.setPatientField(appContext, patientId, "Wound_size_Height", editString);
				editString = woundWidthEdit.getText().toString();
				woundWidthEdit.setVisibility(View.INVISIBLE);
				woundWidthLabel.setVisibility( View.VISIBLE);
				woundWidthLabel.setText(editString);
				// The column name must keep this exact spelling, lowercase w, to match the read in
				// updateViews.
				PatientRecord.setPatientField(appContext, patientId, "wound_size_Width", editString);
				editString = woundDepthEdit.getText().toString();
				woundDepthEdit.setVisibility(View.INVISIBLE);
				woundDepthLabel.setVisibility( View.VISIBLE);
				woundDepthLabel.setText(editString);
				PatientRecord.setPatientField(appContext, patientId, "Wound_size_Depth", editString);
				//Patient Wound
				exudateSpinner.setVisibility(View.INVISIBLE);
				exudateLabel.setVisibility( View.VISIBLE);
				// Exudate, exposure and moisture are stored as their labels' display text, so
				// whatever sets those labels decides the stored value.
				editString = exudateLabel.getText().toString();
				PatientRecord.setPatientField(appContext, patientId, "Exudate", editString);
				//Wound Characteristics
				bleedGroup.setVisibility(View.INVISIBLE);
				bleedLabel.setVisibility(View.VISIBLE);
				fistulaGroup.setVisibility(View.INVISIBLE);
				fistulaLabel.setVisibility(View.VISIBLE);
				badTissueGroup.setVisibility(View.INVISIBLE);
				badTissueLabel.setVisibility(View.VISIBLE);
				woundExposeSpinner.setVisibility(View.INVISIBLE);
				woundExposeLabel.setVisibility(View.VISIBLE);
				editString = woundExposeLabel.getText().toString();
				PatientRecord.setPatientField(appContext, patientId, "Expose", editString);
				//Near skin
				skinMoistureSpinner.setVisibility(View.INVISIBLE);
				skinMoistureLabel.setVisibility(View.VISIBLE);
				editString = skinMoistureLabel.getText().toString();
				PatientRecord.setPatientField(appContext, patientId, "Near_skin_Wettability", editString);
				skinColorEdit.setVisibility(View.INVISIBLE);
				editString = skinColorEdit.getText().toString();
				skinColorLabel.setText(editString);
				skinColorLabel.setVisibility(View.VISIBLE);
				PatientRecord.setPatientField(appContext, patientId, "Near_skin_Color", editString);
				skinRashGroup.setVisibility(View.INVISIBLE);
				skinRashLabel.setVisibility(View.VISIBLE);
				cellulitisGroup.setVisibility(View.INVISIBLE);
				cellulitisLabel.setVisibility(View.VISIBLE);
				// The pain index is stored as the bar's integer progress, "0" to "10", which
				// updateViews parses back with parseInt.
				painSeekBar.setEnabled(Boolean.FALSE);
				editString = Integer.toString(painSeekBar.getProgress()); 
				PatientRecord.setPatientField(appContext, patientId, "Pain_index", editString);
			}
		}
		// True only when both name checks pass and every field after them has been written.
		return isSaved;
	}

	/**
	 * Input check; every input is currently accepted
	 */
	private boolean isInputValid() {
		// Always true, so the Submit branch always goes on to saveEditedFields and never reaches
		// its else branch.
		boolean valid = true;
		return valid;
	}

	/**
	 * Hides the soft keyboard
	 */
	private void hideKeyboard(){
		// Only when a view has focus
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow( 
					view.getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS );
		}
	}

	/**
	 * Lets the user pick an image from the gallery
	 */
	public void pickImage(View view){
		Intent pickImageIntent = new Intent();
		pickImageIntent.setType("image/*");
		pickImageIntent.setAction(Intent.ACTION_GET_CONTENT);
		pickImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(pickImageIntent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the gallery result from pickImage: it decodes the picked image, turns it
		// upright, shows it, saves it and starts the upload thread once the patient is on the
		// server (a new patient's portrait goes up after the create, see PatientCreateHandler).
		InputStream imageInputStream = null;
		// Only the request code 1 from pickImage with RESULT_OK is handled. A cancel or any other
		// code leaves the portrait unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			try{
				imageInputStream = getContentResolver().openInputStream(data.getData());
				Bitmap pickedBitmap = BitmapFactory.decodeStream(imageInputStream);
				// A file that is no image decodes to null: the current portrait stays, as on a cancel.
				if( pickedBitmap == null ) return;
				/**
				 * Before open new bitmap, ensure previous one is recycled
				 */
				if( portraitBitmap != null ){
					portraitBitmap.recycle();
				}
				// The decoded bitmap becomes the current portrait only after the old one has been
				// recycled. The rotated copy made below then replaces the reference.
				portraitBitmap = pickedBitmap;

				/**
				 * Rotate according to the orientation of the picked image
				 */
				int rotate = ImageOrientation.getRotation(appContext, data.getData());
				Matrix matrix = new Matrix();
				matrix.postRotate(rotate);
				// createBitmap applies the rotation from ImageOrientation to the whole image. With
				// a rotation of 90, a 400×300 picture becomes 300×400.
				portraitBitmap = Bitmap.createBitmap(portraitBitmap, 0, 0, portraitBitmap.getWidth(), portraitBitmap.getHeight(), matrix, true);
				Logger.debug("PCA", "PCA<--- onActivityResult photo get rotation = "+rotate);

				portraitView.setImageBitmap(portraitBitmap);
				try {
					// savePortrait can fail with an IOException, which is only printed. The upload
					// below can still start and reads whatever the save left behind.
					BocaFileUtils.savePortrait(appContext, portraitBitmap, 2);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A null Patient_id column means the patient is not yet on the server, so the
				// upload waits for the create request.
				if (PatientRecord.getProcessingColumn(appContext, "Patient_id") != null) startPortraitUpload();
				Logger.debug("PCA", "PCA<--- upload patient portrait to Dr. Wounds Web service");
			}catch (FileNotFoundException e){
				e.printStackTrace();
			}finally{
				if (imageInputStream != null){
					try {
						imageInputStream.close();
					} catch (IOException e){
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Handles the menu inflated in onCreateOptionsMenu. Home and Camera start other activities,
	 * Edit calls switchToEditMode, Submit saves and sends the record, and Exit leaves through
	 * MainActivity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Home opens PatientListActivity without finishing this activity.
		case android.R.id.home:
			Logger.debug("PCA", "PCA<---onOptionsItemSelected....home_key");
			Intent intent = new Intent(getApplicationContext(), PatientListActivity.class);
			startActivity(intent);
			break;
		case R.id.action_PatientCreate_Edit:
			switchToEditMode();
			break;
		case R.id.action_PatientCreate_Camera:
			Intent intentCamera = new Intent( this, TakePictureActivity.class);
			startActivity(intentCamera);
			break;
		case R.id.action_PatientCreate_Submit:
			Logger.debug("PCA", "PCA<----- action_PatientCreate_Submit clicked ");
			// Submit order matters: validate, save the edits, hide the keyboard, stamp the time,
			// and only then start the request thread so it reads the saved fields.
			if( isInputValid() ){
				if( saveEditedFields() ){
					hideKeyboard();
					// The 14-digit yyyyMMddHHmmss timestamp serves as both the event id and the
					// event time, and it is upserted into the Time column rather than set like the
					// other fields.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss"); 
					String currentDateTime = sdf.format(new Date()); 
					Logger.debug("PCA", "PCA<----- currentDateTime = " + currentDateTime);
					MainActivity.patientManager.setEventId(currentDateTime);
					MainActivity.patientManager.setTime(currentDateTime); 
					PatientRecord.upsertPatientField(appContext, patientId, "Time", currentDateTime);
					// Any earlier submit thread is interrupted and dropped first, so at most one
					// submit thread is tracked by submitThread.
					stopSubmit();
					submitThread = new PatientCreateRequestThread(this);
					submitRunning = true;
					submitThread.start();
					// The dialog is shown after the thread has started. Its cancel handlers are
					// bound to this activity.
					progressDialog.show();	  
				}else{
					Logger.debug("PCA", "PCA<----input field check error!");
					// A failed save returns to edit mode so the user can correct the names, and
					// returns false without calling the superclass.
					switchToEditMode();
					return false;
				}
			}else{ // Follow up with limitation error handling in ActionBar
				actionBarMessageLabel.setText(R.string.PatientCreate_StatusMsg_FullfillForms);
				actionBarMessageLabel.setTextColor(getResources().getColor(R.color.ANCS_Error_String));
			}
			// Both the successful submit and the invalid-input path end with the superclass
			// result.
			result = super.onOptionsItemSelected(item);
			break;
		case R.id.action_PatientCreate_Exit:
			// CLEAR_TOP together with the ExitBoca extra sends MainActivity the request to exit,
			// and finish closes this screen.
			final Intent finalIntent = new Intent(getApplicationContext(), MainActivity.class);
			finalIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finalIntent.putExtra("ExitBoca", true);
			startActivity(finalIntent);
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Starts the upload of the saved portrait
	 */
	void startPortraitUpload(){
		// Called from onActivityResult once the patient has a Patient_id. uploadRunning marks the
		// thread so stopPortraitUpload will interrupt it.
		portraitUploadThread = new PatientPortraitUploadThread(this);
		uploadRunning = true;
		portraitUploadThread.start();
	}

	/**
	 * Stop Upload thread for patient's portrait
	 */
	private void stopPortraitUpload(){
		// interrupt only requests a stop; the upload thread's own code decides how it reacts. The
		// reference is dropped so a later call does nothing.
		if( uploadRunning ){
			uploadRunning = false;
			portraitUploadThread.interrupt();
			portraitUploadThread = null;
		}
	}

	/**
	 * Stops the running submit thread
	 */
	private void stopSubmit(){
		// Same pattern as the upload stop: interrupt the thread only when the flag says it is
		// running, then clear the flag and the reference.
		if( submitRunning ){
			submitRunning = false;
			submitThread.interrupt();
			submitThread = null;
		}
	}

	/**
	 * Stops the running threads
	 */
	@Override
	protected void onDestroy() {
		// Both background threads are asked to stop before the activity is torn down.
		stopSubmit();
		stopPortraitUpload();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The locator's position updates stop here; updateViews asks for them again on resume.
		((LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(MainActivity.gpsLocator);
		super.onPause();
	}

	@Override 
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Refreshes every field from the stored patient record
	 */
	@Override
	protected void onResume() {
		// Assigned before updateViews, which reads the GPS location through
		// MainActivity.gpsLocator.
		MainActivity.gpsLocator = GpsLocator.getInstance();
		updateViews();
		super.onResume();
	}

	/**
	 * Runs after onCreate and before onResume, so the row prepared here is the one updateViews
	 * reads.
	 */
	@Override
	protected void onStart() {
		// The PatientProcessingId extra names the patient to work on. Without it the id comes from
		// the row already in the table.
		Intent intent = getIntent();
		patientId = intent.getStringExtra("PatientProcessingId");
		Logger.debug("PCA", "PCA<--onStart incoming patient = ["+patientId+"]");
		if( patientId != null ){
			String pid = patientId;
			// deleteAllRows runs before addPatient, so the local table then holds only this
			// patient's row. This is why later reads can use getProcessingColumn without an id.
			PatientRecord.deleteAllRows();
			PatientRecord.addPatient(appContext, pid);
			// Only once: a later onStart, e.g. back from the image picker, keeps the edits.
			intent.removeExtra("PatientProcessingId");
		}else{
			patientId = PatientRecord.getProcessingCardId(appContext);
		}
		super.onStart();
	}

	/** List item selected all the spinner in viewpager   */
	@Override
	public void onItemSelected(AdapterView<?> parent, 
			View view, int spinnerPosition, long id) {
		// The selected item's text is used for every spinner. The switch below tells the four XML
		// spinners apart by their view id.
		String selected = parent.getItemAtPosition( spinnerPosition ).toString();
		switch (parent.getId() ) { 
		case R.id.sp_PatientCreate_SocialSecurity_Value:
			socialSecurityLabel.setText( selected );
			String code = null;
			// The selected label is mapped back to G, ML or L by comparing it with the three
			// resource strings ignoring case. Any other text stores G.
			if( selected.equalsIgnoreCase( getResources().getString(R.string.Patient_SocialSecurity_G) ) ) code = "G";
			else if( selected.equalsIgnoreCase( getResources().getString(R.string.Patient_SocialSecurity_ML)) ) code ="ML";
			else if( selected.equalsIgnoreCase( getResources().getString(R.string.Patient_SocialSecurity_L)) ) code ="L";
			else code ="G";
			PatientRecord.setPatientField(appContext, patientId, "Social_security", code);
			break;
		case R.id.sp_PatientCreate_Consciousness_Value:
			Logger.debug("PCA", "PCA<--- onItemSelected Consciousness=("+spinnerPosition+") "+ selected);
			consciousnessLabel.setText( selected );
			PatientRecord.setPatientField(appContext, patientId, "Consciousness", selected );
			break;
		case R.id.sp_PatientCreate_Diet_Value:
			Logger.debug("PCA", "PCA<--- onItemSelected Diet=("+spinnerPosition+") "+ selected);
			dietLabel.setText( selected );
			PatientRecord.setPatientField(appContext, patientId, "Diet", selected);
			break;
		case R.id.sp_PatientCreate_WoundLocation_Value:
			woundLocationLabel.setText( selected );
			// Only the part before the first colon is stored: an item "F1: ..." stores F1. An item
			// with no colon stores its whole text.
			String[] locationArray = selected.split(":");
			PatientRecord.setPatientField(appContext, patientId, "Wound_location", locationArray[0]);
			break;
		default:
			Logger.debug("PCA", "PCA<-- onItemSelected = WRONG WAY, do nothing");
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Logger.debug("PCA", "PCA<----onNothingSelected");
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	////////////////		For DatePicker Dialog Patient DOB && Injury Date
	/////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected Dialog onCreateDialog(int id){
		// Id 998 builds the DOB dialog and 999 the injury date dialog. Any other id returns null.
		Dialog dialog=null;
		switch (id) {
		case 998: // Date Picker for Patient DOB field
			// The dialog takes a zero-based month, so a stored month 3 opens on index 2.
			dialog = new DatePickerDialog(this, dobDateListener, dobYear, dobMonth-1, dobDay);
			break;
		case 999: // Date Picker for Patient Injury Date
			dialog = new DatePickerDialog(this, injuryDateListener, injuryYear, injuryMonth-1, injuryDay);
			break;
		}
		return dialog;
	}

	/**
	 * Date set listeners for the DOB and injury date dialogs
	 */
	private DatePickerDialog.OnDateSetListener dobDateListener = new PatientDateSetListener(this);

	/**
	 * Both date listeners are built when the activity object is constructed, before onCreate, and
	 * are bound to this instance.
	 */
	private DatePickerDialog.OnDateSetListener injuryDateListener = new InjuryDateSetListener(this);

	/**
	 * The inflated menu supplies the Edit, Camera, Submit and Exit items that
	 * onOptionsItemSelected handles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_patient_create, menu);
		return true;
	}
}
