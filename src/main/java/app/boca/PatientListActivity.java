/*
 * Shows the locally stored patients as a list ordered by LastModifiedDescComparator, and lets the
 * user add a patient by hand or by barcode scan, or open search. onCreate builds the action bar,
 * the progress dialog and the views. onStart starts a PatientListSyncThread behind the progress
 * dialog, and onResume rebuilds the list from PatientRecord and re-attaches the item listeners.
 * The list data, its ListView and appContext are static, so the static reload path can rebuild the
 * list without an instance once onCreate has set them. A scan result for request code 1 adds the
 * patient, creates its folder and opens PatientCreateActivity.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientListActivity extends Activity {
	
	// Global Variables.
	static Context appContext = null;
	
	/**
	 * Rows for the list adapter: each map holds "Patients" (card id), "Name" and "lastModified".
	 * It is cleared and refilled on every load, and because it is static it is shared by every
	 * instance of this activity.
	 */
	private static List<Map<String, Object>> patientList = new ArrayList<Map<String, Object>>();
	private static ListView patientListView = null;
	/**
	 * Card id of the patient currently being processed, read in initViews; null picks the "choose
	 * or create" subject text instead of the prefixed card id.
	 */
	private static String cardId = null;
	private static File[] patientDirectories = null;
	public static String selectedCardId = null;

	// Self-defined job handler.
	ProgressDialog progressDialog = null;
	/**
	 * Set true in onStart just before loaderThread starts and false in stopLoader; stopLoader
	 * tests it so it only interrupts a thread that onStart started.
	 */
	boolean running = false;
	private PatientListSyncThread loaderThread = null;
	PatientListHandler pendingTask = null;

	private Button backButton = null;
	private ActionBar actionBar = null;
	private TextView actionBarMessage = null;

	private Button addPatientButton = null;	
	private Button addPatientByScanButton = null;
	TextView subjectText = null;
	
	
	/**
	 * Save XML string to a local file. 
	 * @param XML_String, XML string.
	 */	
    void saveAddNewPatient(String XML_String) {
        // Save the result to an internal application file.
       	File file = appContext.getFileStreamPath("add_new_patient.xml");
       	// The existence check only chooses the log message; openFileOutput below opens the file
       	// whether or not it exists.
       	if(file.exists()) {        		
       		Logger.debug("PLA","PLA<-----file exist=["+file.getPath()+"]");
       	} else {
       		Logger.debug("PLA","PLA<-----file create=["+file.getPath()+"]");
       	}
        try {	        	
				// Writes into the app's private file storage under the same name getFileStreamPath
				// resolved above; MODE_PRIVATE without append replaces any earlier content.
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(appContext.openFileOutput("add_new_patient.xml", Context.MODE_PRIVATE));
				outputStreamWriter.write(XML_String);
				outputStreamWriter.close();	        	
	    }
	    catch (IOException e) {
	        // A write failure is only logged, and the caller gets no error back.
	        Logger.error("Exception", "File write failed: " + e.toString());
	    } 		        
    }
    
    
	/**
	 * Display the list of registered patients. 
	 * @param context, Android application local context.
	 */	
    private static void bindPatientList(Context context) {

		// from[i] fills to[i]: the card id, name and date keys of each row map go to the three
		// TextViews of the row layout. A new adapter is set on each call.
		final SimpleAdapter adptr = new SimpleAdapter(context, 
			patientList,
			R.layout.activity_patientlist_listview,
			new String[] {
				"Patients", 
				"Name",
				"lastModified"
		    },
			new int[] {
				R.id.tv_patient_idCardNr, 
				R.id.tv_patient_Name,
				R.id.tv_patient_lastModified
		    });			
		
		// Needs initViews to have set the static patientListView first.
		patientListView.setAdapter(adptr);
    }
	
	
	/**
	 * Stop the background loader thread
	 */
	private void stopLoader() {
		// Only acts when onStart left a thread running. interrupt() just sets the thread's
		// interrupt flag, so the loader itself must react to it; the reference is dropped so the
		// next onStart makes a fresh thread.
		if (running) {
			running = false;
			loaderThread.interrupt();
			loaderThread = null;
		}
	}	
	
	
	/**
	 * Initialize the call-back listener for GUI components. 
	 * @param no parameters.
	 */	
	private void initViews() {
		
		Resources res = getResources();
		subjectText = (TextView) findViewById(R.id.tv_PatientList_Subject);
		// Needs appContext, which onCreate sets before calling initViews.
		cardId = PatientRecord.getProcessingColumn(appContext, "Card_id");
		
		Logger.debug("PLA","PLA<--initViews patient ID Card Nr =["+cardId+"]");
		
		String subject;
		// With no processing patient the user is prompted to choose or create one; otherwise the
		// prefix text is followed by the card id.
		if (cardId==null) {
			subject = res.getString(R.string.PatientList_StatusMsg_ChooseCreatePatient);
		} else {
			subject = res.getString(R.string.PatientList_StatusMsg_PatientProcessingPrefix)+cardId;
		}
		subjectText.setText(subject);
		subjectText.setTextColor(getResources().getColor(R.color.ANCS_Welcome_String));

		// Set up actionBar tittle message, note that the actionBar_BACK button is set below.
		actionBarMessage = (TextView) findViewById(R.id.tv_ActionBar_Message);
		actionBarMessage.setText(R.string.tab_patientlist_name);
		actionBarMessage.setSelected(true);
		actionBarMessage.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));		
		addPatientButton = (Button) findViewById(R.id.btn_PatientList_addPatient);
		addPatientButton.setOnClickListener(new AddPatientClickListener(this));	
		addPatientByScanButton = (Button) findViewById(R.id.btn_PatientList_addPatientByScan);
		addPatientByScanButton.setOnClickListener(new ScanPatientClickListener(this));			
		// Must be found before any load, since bindPatientList and setListItemListeners both use
		// this static view.
		patientListView = (ListView) findViewById(R.id.lv_patientList);
	}
	
	
	/**
	 * Refresh the GUI components when the current activity is on resume. 
	 * @param no parameters.
	 */	
	final void refreshOnResume() {
		// Rows are rebuilt from PatientRecord on every resume, so changes made in other screens
		// show up here; the welcome toast also appears on every resume.
		reloadPatients();
		setListItemListeners(appContext);	
		Toast.makeText(appContext, getResources().getString(R.string.PatientList_Welcome_Toast_String), 
				Toast.LENGTH_LONG).show();
	}		
	
	
	/**
	 * Wrapper function to reload patient entries. 
	 * @param no parameters.
	 */	
	static void reloadPatients() {
		loadPatientEntries();
	}
	
		
	/**
	 * Load the patient entries, sort them and bind them to the list view. 
	 * @param no parameters.
	 */	
	private static void loadPatientEntries() {
		
		String lastModified = null;
        // One row per stored card id. An empty array gives an empty list, which is still bound so
        // the view clears.
        String[] idCardNrs = PatientRecord.getColumnValues(appContext, "Card_id");

		patientList.clear();
        for (int i = 0;i < idCardNrs.length; i++) {
        	Map<String, Object> item = new HashMap<String, Object>();
            String idCardNr = idCardNrs[i];
            item.put("Patients", idCardNr);
            String localPatientName = PatientRecord.getPatientName(appContext, idCardNr);
            // Null, empty or one-character names are replaced by a fixed placeholder label.
            if (localPatientName == null || (localPatientName.length() <= 1)) {
            	localPatientName = ">>新患者未建檔<<";
            }
      		lastModified = PatientRecord.getPatientField(appContext, "Time", idCardNr);
	  		// Records without a Time field get today's date as yyyyMMdd. Calendar.MONTH is
	  		// zero-based, so January (0) becomes 1, and %02d pads a day of 5 to "05", giving eight
	  		// digits in all.
	  		if (lastModified==null) {
	  			Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
	  			
	  			int month = cal.get(Calendar.MONTH) + 1;	  				
	  			int day = cal.get(Calendar.DAY_OF_MONTH);
	  			lastModified = String.format("%04d%02d%02d", year, month, day);
	  		}              
            item.put("Name", localPatientName);
            item.put("lastModified", lastModified);
            patientList.add(item);
        }
        // Ordered with LastModifiedDescComparator on the row maps; sorting is skipped for an empty
        // list.
        if (!patientList.isEmpty()) {
            Collections.sort(patientList, new LastModifiedDescComparator());
        }        
        bindPatientList(appContext);
	}
	
	
	/**
	 * Setup running progress dialog callback listener. 
	 * @param no parameters.
	 */	
	private void initProgressDialog() {
        // Spinner-style dialog with a max of 100. The negative Cancel button and the cancel
        // listener each get a handler bound to this activity; setCancelable(true) lets the back
        // key cancel the dialog and reach that cancel listener.
        int max = 100;
        progressDialog = new ProgressDialog(this);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new PatientListNegativeListener(this));
        progressDialog.setOnCancelListener(new PatientListCancelListener(this));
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
	 * @param context, application context.
	 */	
	public void setListItemListeners(Context context) {
		// Both listeners receive this activity; the long-click listener also receives the passed
		// context.
		patientListView.setOnItemClickListener(new PatientItemClickListener(this));
		patientListView.setOnItemLongClickListener(new PatientItemLongClickListener(this, context));
	}
	
	
	/**
	 * BarCode-Scanner scanning result handler. 
	 * @param requestCode, activity request code.
	 * @param resultCode, activity return code.
	 * @param intent, interactive Intent of current activity.
	 */	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d("PLA", "PLA<--- onActivityResult requestCode= " + requestCode
				+ ", resultCode=" + resultCode);
		// Request code 1 with RESULT_OK is treated as a barcode scan result; any other code or
		// result only produces the log line.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String result = intent.getStringExtra("SCAN_RESULT");
				Log.d("PLA", "PLA<--- onActivityResult result= " + result);
				// The scanned text is used unchanged as the card id, both for the record and as
				// the folder name under appPath plus "Patients".
				PatientRecord.addPatient(appContext, result);
				String subPathDirectory = MainActivity.appPath + "Patients"+File.separator+result;
				File dir = new File(subPathDirectory);
				if (dir.exists()) {
					Logger.debug("PLA", "PLA<---- exist dir=[" + dir.getPath()+"]");
				} else {
					// mkdirs also creates a missing "Patients" parent folder; an existing folder
					// is left as is.
					dir.mkdirs();
					Logger.debug("PLA", "PLA<---- mkdir:[" + dir.getPath()+"]");
				}
				// The list is rebuilt before leaving, so the new patient appears when this screen
				// returns. The card id travels to PatientCreateActivity as the PatientProcessingId
				// extra.
				reloadPatients();
				setListItemListeners(appContext);
				Logger.debug("PLA", "PLA<---new Patient ["
						+ result+"], go patientCreateActivity.");				
				Intent createPatient = new Intent(
						getApplicationContext(),
						PatientCreateActivity.class);
				createPatient.putExtra("PatientProcessingId", result);
				startActivity(createPatient);
			}
		}
	}
	
	
	/**
	 * Create this activity. 
	 * @param savedInstanceState, saved instance (tab/activity/...) state.
	 */	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_list);

		// Set first, since initViews and the static list code read appContext.
		appContext = this;
		/* setup ActionBar ... */
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
		actionBar.setHomeButtonEnabled(false);		
		final LayoutInflater inflater = getLayoutInflater();
		final View actionBarView = inflater.inflate(R.layout.actionbar_boca, null);
		actionBar.setCustomView(actionBarView);		
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Looked up through the activity window after setCustomView, which is how the back button
		// inside the custom action bar layout is found.
		backButton = (Button) findViewById(R.id.btn_ActionBar_BACK);
		backButton.setOnClickListener(new ActionBarBackClickListener(this));
		actionBar.setTitle(R.string.tab_patientlist_name);
		actionBar.setSubtitle(getResources().getString(R.string.PatientList_ActionBar_Subtitle));
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
        // getIdentifier returns 0 when the platform has no such id, and findViewById can still
        // return null, so both are checked before the title is recolored.
        int action_bar_title = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (action_bar_title > 0) {
			TextView action_bar_title_textview = (TextView) findViewById(action_bar_title);
            if (action_bar_title_textview != null) {
            	action_bar_title_textview.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));		            	
            }
        }				
		// The dialog must exist before onStart shows it, and the views must exist before onResume
		// loads the list into them.
		initProgressDialog();
		initViews();
	}
	
	
	/**
	 * Create the options menu. 
	 * @param menu, actionBar menu resource.
	 */	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_patient_list, menu);
		return true;
	}

	
	/**
	 * Destroy this activity. 
	 * @param no parameters.
	 */	
	@Override
	protected void onDestroy() {
		// Interrupts any loader still running before the activity is torn down.
		stopLoader();
		super.onDestroy();
	}
	

	/**
	 * ActionBar menu item selection handler 
	 * @param item, actionBar selected/clicked item.
	 */	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_PatientList_Search:
			Intent searchPatient = new Intent(
					getApplicationContext(),
					PatientSearchActivity.class);
			startActivity(searchPatient);
			Logger.debug("PLA", "PLA<---onOptionsItemSelected actionBar_PatientList_Search >>> ");			
			break;				
		// Exit returns to the MainActivity already in the task (FLAG_ACTIVITY_CLEAR_TOP closes the
		// activities above it) with ExitBoca set, and this activity finishes.
		case R.id.action_PatientList_Exit:
			Intent exit = new Intent(
					getApplicationContext(),					
					MainActivity.class);
			exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			exit.putExtra("ExitBoca", true);
			startActivity(exit);
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// true marks the item as handled; unknown items fall through to the superclass.
		return true;
	}

	
	/**
	 * Restart after it backs from another activity. 
	 * @param no parameters.
	 */	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	
	/**
	 * Resume this activity. 
	 * @param no parameters.
	 */		
	@Override	
	protected void onResume() {
		// The list is refreshed before super.onResume; this runs on every return to this screen.
		refreshOnResume();
		super.onResume();
	}
	

	/**
	 * Start this activity. 
	 * @param no parameters.
	 */		
	@Override
	protected void onStart() {
		// Any earlier loader is stopped first, so only one PatientListSyncThread is tracked at a
		// time. running is set before start so stopLoader can find the new thread.
		stopLoader();
		loaderThread = new PatientListSyncThread(this);
        running = true;
        loaderThread.start();
        progressDialog.show();			
		super.onStart();
	}
	
}
