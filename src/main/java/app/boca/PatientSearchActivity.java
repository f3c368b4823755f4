/*
 * Search screen that lists stored patients in the same row format as the patient list. It has
 * inputs for card id, last name and first name, plus a submit button handled by
 * PatientSearchClickListener. onCreate builds the action bar, the progress dialog and the views.
 * The list is filled by refreshSearchList or reloadSearchResults, not by the lifecycle methods;
 * each load reads every card id from PatientRecord and sorts with LastModifiedDescComparator. The
 * result rows, their ListView and appContext are static, so onCreate must have run before the
 * static reload is used. A barcode result for request code 1 adds the patient, creates its folder
 * and opens PatientCreateActivity.
 */
package app.boca;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientSearchActivity extends Activity {

	/* Global Variables. */
	static Context appContext = null;

	/**
	 * Row maps with "Patients", "Name" and "lastModified" keys. They are static, shared by every
	 * instance, and cleared on every load.
	 */
	private static List<Map<String, Object>> searchResults = new ArrayList<Map<String, Object>>();
	private static ListView searchResultList = null;
	private static File[] patientDirectories = null;
	public static String lastSearchId = null;
	private static String cardId = null;

	/* Self-defined job handler. */
	ProgressDialog progressDialog = null;
	/**
	 * stopSearch only interrupts when this is true, so whatever starts searchThread must also set
	 * it.
	 */
	boolean running = false;
	SearchRequestThread searchThread = null;
	SearchResultHandler pendingTask = null;

	private Button backButton = null;
	private Button submitButton = null;
	private ActionBar actionBar = null;
	private TextView actionBarMessage = null;

	TextView subjectView = null;
	EditText cardIdInput = null;
	EditText lastNameInput = null;
	EditText firstNameInput = null;

	/**
	 * Stop the background search thread
	 */
	final void stopSearch() {
		// interrupt() only flags the thread; the reference is cleared so a later search starts a
		// new one.
		if (running) {
			running = false;
			searchThread.interrupt();
			searchThread = null;
		}
	}

	/**
	 * Wrapper function to reload patient entries.
	 * 
	 * @param no
	 *            parameters
	 */
	static void reloadSearchResults() {
		loadSearchResults();
	}

	/**
	 * Load the patient entries, sort them and bind them to the search list.
	 * 
	 * @param no
	 *            parameters
	 */
	private static void loadSearchResults() {

		String localPatientName = null;
		String lastModified = null;
		// Loads every stored card id without using the input fields. An empty array leaves an
		// empty list that is still bound, so the view clears.
		String[] idCardNrs = PatientRecord.getColumnValues(appContext, "Card_id");
		Logger.info("PSA", "PSA<-- idCardNrs length = " + idCardNrs.length);

		searchResults.clear();
		for (int i = 0; i < idCardNrs.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			String idCardNr = idCardNrs[i];
			item.put("Patients", idCardNr);
			localPatientName = PatientRecord.getPatientName(appContext, idCardNr);
			// Null, empty or one-character names are replaced by a fixed placeholder label.
			if (localPatientName == null || (localPatientName.length() <= 1)) {
				localPatientName = ">>新患者未建檔<<";
			}
			lastModified = PatientRecord.getPatientField(appContext, "Time", idCardNr);
			// A missing Time field falls back to today's date as yyyyMMdd: the zero-based month
			// gets +1 and %02d pads single digits, so month index 0 and day 5 give "01" and "05".
			if (lastModified == null) {
				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH) + 1;
				int day = cal.get(Calendar.DAY_OF_MONTH);
				lastModified = String.format("%04d%02d%02d", year, month, day);
			}
			// Logs one line per row with its index, the total, the name, the card id and the date.
			Logger.info("PSA", "PSA<--[" + i + "/" + idCardNrs.length + "]" + " name=" + localPatientName + ", idcardnr="
					+ idCardNr + ", lastModified=" + lastModified);
			item.put("Name", localPatientName);
			item.put("lastModified", lastModified);
			searchResults.add(item);
		}
		// Ordered with LastModifiedDescComparator; sorting is skipped for an empty list.
		if (!searchResults.isEmpty()) {
			Collections.sort(searchResults, new LastModifiedDescComparator());
		}
		bindSearchList(appContext);
	}

	/**
	 * Display the list of searched patients.
	 * 
	 * @param context,
	 *            application context.
	 */
	private static void bindSearchList(Context context) {

		// from[i] fills to[i], so each row's card id, name and date land in the three TextViews of
		// the shared row layout.
		final SimpleAdapter adptr = new SimpleAdapter(context, searchResults, R.layout.activity_patientlist_listview,
				new String[] { "Patients", "Name", "lastModified" },
				new int[] { R.id.tv_patient_idCardNr, R.id.tv_patient_Name, R.id.tv_patient_lastModified });

		// searchResultList is set in initViews, so this needs onCreate to have run first.
		searchResultList.setAdapter(adptr);
	}

	/**
	 * Initialize the call-back listener for GUI components.
	 * 
	 * @param no
	 *            parameters.
	 */
	private void initViews() {

		// Set up page-flow subject title.
		subjectView = (TextView) findViewById(R.id.tv_PatientSearch_Subject);
		subjectView.setTextColor(getResources().getColor(R.color.ANCS_Welcome_String));
		// Read into the static cardId; the subject view is only recolored here, and its text is
		// not set.
		cardId = PatientRecord.getProcessingColumn(appContext, "Card_id");

		// Set up actionBar tittle message, note that the actionBar_BACK button
		// is set below.
		actionBarMessage = (TextView) findViewById(R.id.tv_ActionBar_Message);
		actionBarMessage.setText(R.string.tab_PatientSearch_name);
		actionBarMessage.setSelected(true);
		actionBarMessage.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));

		/* Setup input field of patient id card number. */
		cardIdInput = (EditText) findViewById(R.id.et_PatientSearch_PatientCardId_Input);
		// In debug mode the card id field is prefilled with a fixed test value.
		if (PwtConfig.isDebugMode()) {
			cardIdInput.setText("A887654321");
		}
		lastNameInput = (EditText) findViewById(R.id.et_PatientSearch_PatientLastname_Input);
		firstNameInput = (EditText) findViewById(R.id.et_PatientSearch_PatientFirstname_Input);
		submitButton = (Button) findViewById(R.id.btn_PatientSearch_Submit);
		// Submit is handled by PatientSearchClickListener, which receives this activity.
		submitButton.setOnClickListener(new PatientSearchClickListener(this));
		/* Setup related searched patient search list. */
		searchResultList = (ListView) findViewById(R.id.lv_PatientSearched);
	}

	/**
	 * Refresh the search list and its item listeners.
	 * 
	 * @param no
	 *            parameters.
	 */
	final void refreshSearchList() {
		// Rebuilds the rows from PatientRecord, then re-attaches the item listeners to the search
		// list.
		reloadSearchResults();
		setListItemListeners(appContext);
	}

	/**
	 * Setup running progress dialog callback listener.
	 * 
	 * @param no
	 *            parameters.
	 */
	private void initProgressDialog() {
		int max = 100;
		progressDialog = new ProgressDialog(this);
		// The negative Cancel button and the cancel listener each get a handler bound to this
		// activity; setCancelable(true) lets the back key reach the cancel listener.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new PatientSearchNegativeListener(this));
		progressDialog.setOnCancelListener(new PatientSearchCancelListener(this));
		progressDialog.setTitle(R.string.PatientList_StatusMsg_DownloadingList);
		progressDialog.setMessage(getResources().getString(R.string.StatusMsg_Network_LoggingServer));
		progressDialog.setIcon(R.drawable.ic_backup_white_48dp);
		progressDialog.setCancelable(true);
		progressDialog.setMax(max);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
	}

	/**
	 * Setup patient list item listeners.
	 * 
	 * @param context,
	 *            application context.
	 */
	public void setListItemListeners(Context context) {
		// Both listeners receive this activity; the long-click listener also receives the passed
		// context.
		searchResultList.setOnItemClickListener(new SearchResultClickListener(this));
		searchResultList.setOnItemLongClickListener(new SearchResultLongClickListener(this, context));
	}

	/**
	 * BarCode-Scanner scanning result handler.
	 * 
	 * @param requestCode,
	 *            activity request code.
	 * @param resultCode,
	 *            activity return code.
	 * @param intent,
	 *            interactive Intent of current activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Logger.debug("PSA", "PSA<--onActivityResult requestCode= " + requestCode + ", resultCode=" + resultCode);
		// Request code 1 with RESULT_OK is treated as a barcode scan; any other combination only
		// produces the log line.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String result = intent.getStringExtra("SCAN_RESULT");
				Logger.debug("PSA", "PSA<--- onActivityResult result= " + result);
				// The scanned text becomes the card id and the folder name under appPath plus
				// "Patients".
				PatientRecord.addPatient(appContext, result);
				String subPathDirectory = MainActivity.appPath + "Patients" + File.separator + result;
				Logger.debug("PSA", "PSA<--Path: " + subPathDirectory);
				File dir = new File(subPathDirectory);
				if (dir.exists()) {
					Logger.debug("PSA", "PSA<--exist dir=[" + dir.getPath() + "]");
				} else {
					dir.mkdirs();
					Logger.debug("PSA", "PSAPLA<--mkdir:[" + dir.getPath() + "]");
				}
				// The list is rebuilt first, so the new patient appears when the user returns
				// here.
				reloadSearchResults();
				setListItemListeners(appContext);
				Logger.debug("PSA", "PSAPLA<--new Patient [" + result + "], go patientCreateActivity.");
				Intent createPatient = new Intent(getApplicationContext(), PatientCreateActivity.class);
				startActivity(createPatient);
			}
		}
	}

	/**
	 * Create this activity.
	 * 
	 * @param savedInstanceState,
	 *            saved instance state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patientsearch);
		// Set before initViews, which reads appContext through PatientRecord.
		appContext = this;
		/* setup ActionBar ... */
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
		actionBar.setHomeButtonEnabled(false);
		ViewGroup container = (ViewGroup) findViewById(R.id.fl_PatientSearch_Container);
		final LayoutInflater inflater = getLayoutInflater();
		// Inflated with the container supplying layout parameters but not attached to it (false),
		// since the action bar hosts the view.
		final View actionBarView = inflater.inflate(R.layout.actionbar_boca, container, false);
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Found through the activity window after setCustomView, which is where the custom action
		// bar layout holding the back button lives.
		backButton = (Button) findViewById(R.id.btn_ActionBar_BACK);
		backButton.setOnClickListener(new BackButtonClickListener(this));
		actionBar.setTitle(R.string.tab_patientlist_name);
		actionBar.setSubtitle(R.string.PatientSearch_actionBar_Subtitle);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
		// getIdentifier returns 0 for an unknown id, and the view can still be null, so both are
		// checked before the title is recolored.
		int action_bar_title = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (action_bar_title > 0) {
			TextView action_bar_title_textview = (TextView) findViewById(action_bar_title);
			if (action_bar_title_textview != null) {
				action_bar_title_textview.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
			}
		}
		// The dialog and views must be ready before later lifecycle calls and listeners use them.
		initProgressDialog();
		initViews();
	}

	/**
	 * Create the options menu.
	 * 
	 * @param menu,
	 *            menu resource.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_patient_search, menu);
		return true;
	}

	/**
	 * Destroy this activity.
	 */
	@Override
	protected void onDestroy() {
		// No thread is stopped here; stopSearch is called only from onStart in this class.
		super.onDestroy();
	}

	/**
	 * Update activity views on menu selection change
	 * 
	 * @param item,
	 *            selected menu item information.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		// Exit returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and ExitBoca set; this
		// activity does not call finish itself.
		case R.id.action_PatientSearch_Exit:
			Intent exit = new Intent(getApplicationContext(), MainActivity.class);
			exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			exit.putExtra("ExitBoca", true);
			startActivity(exit);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Restart after it backs from another activity.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Resume this activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Start this activity.
	 */
	@Override
	protected void onStart() {
		// Clears any search thread left over from an earlier start; no new search is started here.
		stopSearch();
		super.onStart();
	}

}
