/*
 * Reuses PatientCreateActivity's form code for an existing patient. It swaps in its own layout,
 * remaps view lookups from PatientCreate ids to PatientData ids, and then replaces the shared
 * listeners with this screen's classes. onCreate starts a PatientSearchThread for the current
 * patientId. refreshPatientData redraws the fields and the downloaded portrait. Submit saves the
 * edited fields, stamps the record's Time field and starts a PatientUpdateThread behind the
 * progress dialog. The running flags are set just before each background thread starts.
 */
package app.boca;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import nds.boca.util.PatientRecord;

/**
 * Patient Data screen: shows the patient being processed, refreshes it from the server, and
 * submits its changes and its portrait. The form and its code are shared with
 * PatientCreateActivity; this screen's layout carries the same views under PatientData ids.
 */
public class PatientDataActivity extends PatientCreateActivity {
	/**
	 * Card id of the patient shown, the same as patientId; some listeners write under this name.
	 */
	static String recordName;
	/**
	 * Static so PainScaleListener can write to it without an instance. Each onCreate points it at
	 * the newest screen's label.
	 */
	static TextView painScaleText;
	Handler updateHandler;
	/**
	 * These are aliases that onCreate points at views the shared form already found, not separate
	 * views.
	 */
	TextView statusText, lastUpdateText, dobText, dobField, locationText, disabilityText,
			activityText, takeFoodByText, bleedText, fistulaText, badTissueText, skinRashText,
			skinCellulitisText, skinWettabilityText, exudateText, woundExposeText, woundTypeText;
	/**
	 * Assigned in onCreate to the shared contentLayout, addressLayout and portraitView.
	 */
	View genderBarTop, genderBarMid, genderBarBottom;
	int birthYear, birthMonth, birthDay;
	/**
	 * Each flag is set true immediately before its thread's start() call.
	 */
	boolean updateRunning, searchRunning, portraitUploadRunning, portraitDownloadRunning;
	PortraitDownloadThread portraitDownloadThread;

	/**
	 * The shared onCreate sets the create form; this screen shows its own layout instead.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// The argument is ignored, so every call, including the one in the shared onCreate, loads
		// activity_patient_data.
		super.setContentView(R.layout.activity_patient_data);
	}

	/**
	 * The shared code finds the form's views by their PatientCreate ids; on this screen the same
	 * views carry the PatientData ids.
	 */
	@Override
	public <T extends View> T findViewById(int id) {
		// The id is first looked up as given. Only when that finds nothing and the id lies in the
		// app's own resource package (top byte 0x7f, as in 0x7f0a0012) is its entry name
		// rewritten, with PatientCreate replaced by PatientData, and looked up again. The package
		// test keeps View.NO_ID (-1, top byte 0xff) away from getResourceEntryName, which throws
		// for ids it cannot resolve.
		T view = super.findViewById(id);
		if (view == null && (id >>> 24) == 0x7f) {
			String name = getResources().getResourceEntryName(id).replace("PatientCreate", "PatientData");
			// getIdentifier resolves the rewritten name at run time and returns 0 when the package
			// has no id of that name.
			view = super.findViewById(getResources().getIdentifier(name, "id", getPackageName()));
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The shared onCreate sets the content view and fills the shared view fields, so it must
		// run before the aliases below copy them.
		super.onCreate(savedInstanceState);
		statusText = actionBarMessageLabel;
		lastUpdateText = (TextView) findViewById(R.id.tv_PatientData_EventTime_Value);
		// dobText and dobField name the same view.
		dobText = dobField = dobLabel;
		locationText = gpsButton;
		disabilityText = disabilityLabel;
		activityText = activityLabel;
		takeFoodByText = takeFoodByLabel;
		bleedText = bleedLabel;
		fistulaText = fistulaLabel;
		badTissueText = badTissueLabel;
		skinRashText = skinRashLabel;
		skinCellulitisText = cellulitisLabel;
		skinWettabilityText = skinMoistureLabel;
		exudateText = exudateLabel;
		woundExposeText = woundExposeLabel;
		woundTypeText = woundTypeLabel;
		genderBarTop = contentLayout;
		genderBarMid = addressLayout;
		genderBarBottom = portraitView;
		painScaleText = painValueLabel;
		// This screen's first activity button stands for PA_000.
		activity0Button = findViewById(R.id.rb_PatientData_Activity_3);

		// This screen's own listeners take over the views from the shared ones.
		PatientDataClickListener clickListener = new PatientDataClickListener(this);
		// Every id in this list must exist in this layout; a null result throws
		// NullPointerException on setOnClickListener.
		for (int id : new int[] { R.id.btn_ActionBar_BACK, R.id.iv_PatientData_Portrait,
				R.id.btn_PatientData_DOB_Value, R.id.btn_PatientData_InjuryDate_Value,
				R.id.btn_PatientData_Location_Value, R.id.btn_PatientData_takePicture,
				R.id.btn_PatientData_goMain, R.id.btn_PatientData_noPatientInDB_goPatientList }) {
			findViewById(id).setOnClickListener(clickListener);
		}
		setGroupListener(R.id.rg_PatientData_Gender_Value, new GenderListener(this));
		setGroupListener(R.id.rg_PatientData_DisabilityCard_Value, new DisabilityCardListener(this));
		setGroupListener(R.id.rg_PatientData_TakeFoodBy_Value, new TakeFoodByListener(this));
		setGroupListener(R.id.rg_PatientData_Activity_Value, new ActivityListener(this));
		setGroupListener(R.id.rg_PatientData_Bleed_Value, new BleedListener(this));
		setGroupListener(R.id.rg_PatientData_Fistula_Value, new FistulaListener(this));
		setGroupListener(R.id.rg_PatientData_BadTissue_Value, new BadTissueListener(this));
		setGroupListener(R.id.rg_PatientData_SkinRash_Value, new SkinRashListener(this));
		setGroupListener(R.id.rg_PatientData_SkinCellulitis_Value, new SkinCellulitisListener(this));
		setGroupListener(R.id.rg_PatientData_EventType, new EventTypeListener(this));
		// Paired by index with careBoxes, so both arrays need the same length and order; entry 4,
		// PrivacyCheckListener, goes to SpecialCareRecord_4.
		View.OnClickListener[] careListeners = { new PscCheckBox000Listener(this),
				new PscCheckBox001Listener(this), new PscCheckBox002Listener(this),
				new PscCheckBox003Listener(this), new PrivacyCheckListener(this),
				new PscCheckBox005Listener(this), new PscCheckBox006Listener(this),
				new PscCheckBox007Listener(this), new PscCheckBox999Listener(this) };
		int[] careBoxes = { R.id.cb_PatientData_SpecialCareRecord_0, R.id.cb_PatientData_SpecialCareRecord_1,
				R.id.cb_PatientData_SpecialCareRecord_2, R.id.cb_PatientData_SpecialCareRecord_3,
				R.id.cb_PatientData_SpecialCareRecord_4, R.id.cb_PatientData_SpecialCareRecord_5,
				R.id.cb_PatientData_SpecialCareRecord_6, R.id.cb_PatientData_SpecialCareRecord_7,
				R.id.cb_PatientData_SpecialCareRecord_999 };
		for (int i = 0; i < careBoxes.length; i++) {
			findViewById(careBoxes[i]).setOnClickListener(careListeners[i]);
		}
		// Paired by index with historyBoxes, sixteen entries each, ending with the 999 box.
		View.OnClickListener[] historyListeners = { new PmhCheckBox000Listener(this),
				new PmhCheckBox001Listener(this), new PmhCheckBox002Listener(this),
				new PmhCheckBox003Listener(this), new PmhCheckBox004Listener(this),
				new PmhCheckBox005Listener(this), new PmhCheckBox006Listener(this),
				new PmhCheckBox007Listener(this), new PmhCheckBox008Listener(this),
				new PmhCheckBox009Listener(this), new PmhCheckBox010Listener(this),
				new PmhCheckBox011Listener(this), new PmhCheckBox012Listener(this),
				new PmhCheckBox013Listener(this), new PmhCheckBox014Listener(this),
				new PmhCheckBox999Listener(this) };
		int[] historyBoxes = { R.id.cb_PatientData_MedicalHistory_0, R.id.cb_PatientData_MedicalHistory_1,
				R.id.cb_PatientData_MedicalHistory_2, R.id.cb_PatientData_MedicalHistory_3,
				R.id.cb_PatientData_MedicalHistory_4, R.id.cb_PatientData_MedicalHistory_5,
				R.id.cb_PatientData_MedicalHistory_6, R.id.cb_PatientData_MedicalHistory_7,
				R.id.cb_PatientData_MedicalHistory_8, R.id.cb_PatientData_MedicalHistory_9,
				R.id.cb_PatientData_MedicalHistory_10, R.id.cb_PatientData_MedicalHistory_11,
				R.id.cb_PatientData_MedicalHistory_12, R.id.cb_PatientData_MedicalHistory_13,
				R.id.cb_PatientData_MedicalHistory_14, R.id.cb_PatientData_MedicalHistory_999 };
		for (int i = 0; i < historyBoxes.length; i++) {
			findViewById(historyBoxes[i]).setOnClickListener(historyListeners[i]);
		}
		// The spinner fields come from the shared onCreate; only their listeners are replaced
		// here.
		woundTypeSpinner.setOnItemSelectedListener(new WoundTypeSelectionListener(this));
		exudateSpinner.setOnItemSelectedListener(new ExudateSelectionListener(this));
		woundExposeSpinner.setOnItemSelectedListener(new WoundExposeSelectionListener(this));
		skinMoistureSpinner.setOnItemSelectedListener(new SkinWettabilitySelectionListener(this));
		((SeekBar) findViewById(R.id.sb_PatientData_PainIndex_value))
				.setOnSeekBarChangeListener(new PainScaleListener(this));
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogCancelClickListener(this));
		progressDialog.setOnCancelListener(new ProgressDialogCancelListener(this));

		// Refreshes the patient from the server; UpdateResultHandler then redraws the form.
		if (patientId.equals("Z000000000")) return; // no patient chosen: nothing to refresh
		// Set before start(), so the flag is already true when the thread begins.
		searchRunning = true;
		new PatientSearchThread(this).start();
	}

	/**
	 * Throws ClassCastException if the id is not a RadioGroup, and NullPointerException if the
	 * layout lacks it.
	 */
	private void setGroupListener(int groupId, RadioGroup.OnCheckedChangeListener listener) {
		((RadioGroup) findViewById(groupId)).setOnCheckedChangeListener(listener);
	}

	@Override
	protected void onResume() {
		// updateViews checks the radio buttons, whose listeners write under recordName.
		recordName = patientId;
		// The order matters: recordName must be set before super.onResume runs the radio button
		// updates.
		super.onResume();
	}

	/**
	 * Writes the request that the update and search threads post.
	 */
	void setRequestXml(String xml) {
		writePatientXml(xml);
	}

	/**
	 * Redraws the form from the stored record, with the portrait downloaded from the server.
	 */
	void refreshPatientData() {
		updateViews();
		recordName = patientId;
		// Only a portrait already saved under this fixed name is shown; when the file is missing
		// the current image stays. A file that cannot be decoded gives a null bitmap, which clears
		// the view.
		File portrait = getFileStreamPath("patient_portrait_download.png");
		if (portrait.exists()) {
			portraitView.setImageBitmap(BitmapFactory.decodeFile(portrait.getPath()));
		}
	}

	@Override
	void startPortraitUpload() {
		// The flag is true before the upload thread starts.
		portraitUploadRunning = true;
		new PortraitUploadThread(this).start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 998) {
			// Dialog id 998 opens the birth-date picker. dobMonth is one-based, so a value of 3 is
			// passed as 2, the picker's zero-based month.
			return new DatePickerDialog(this, new DobDateSetListener(this), dobYear, dobMonth - 1, dobDay);
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Submit sends the edited patient to the server as an update; the other items are shared.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item other than Submit goes to the shared handler unchanged.
		if (item.getItemId() != R.id.action_PatientCreate_Submit) {
			return super.onOptionsItemSelected(item);
		}
		// When saveEditedFields reports failure, the screen returns to edit mode, no update thread
		// starts and the item counts as unhandled.
		if (!saveEditedFields()) {
			switchToEditMode();
			return false;
		}
		// A fourteen-digit stamp, from year down to seconds, in the device's default time zone.
		String currentDateTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// The stamp is written to the stored record before the update thread starts.
		PatientRecord.upsertPatientField(context, patientId, "Time", currentDateTime);
		updateRunning = true;
		new PatientUpdateThread(this).start();
		// The dialog is shown after start(); its Cancel button and cancel listener are the ones
		// set in onCreate.
		progressDialog.show();
		return true;
	}
}
