/*
 * Runs the patient screens end to end against StubServer. The tests also post to the server
 * directly, to seed patients and to read back what the app uploaded. Before each test,
 * PatientRecord's static databaseHelper is cleared, and the app is signed in by creating the
 * server account and saving the practitioner locally. Screens are opened by clicking and then
 * built from the intent the shadow recorded. Background threads reach the views through the main
 * looper, so await polls a value while idling that looper, and tests join the screens' threads
 * before they end. PatientRecord's processing row, the patient chosen now, is the state the list,
 * search, create and data screens share.
 */
package app.boca;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import boca.stub.StubServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;
import javax.imageio.ImageIO;

import nds.boca.util.PatientRecord;
import nds.boca.util.PractitionerRecords;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Issue 5: the patient jobs, run from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PatientJobsTest {
	/**
	 * One account and password serve the server account, the local practitioner record and every
	 * request body built by request.
	 */
	static final String ACCOUNT = "nurse@mail.example", PASS = "Nurse1";
	MainActivity main;

	@Before
	public void startAppSignedIn() throws Exception {
		// the patients helper is set once per process; each test has a new app folder
		ReflectionHelpers.setStaticField(PatientRecord.class, "databaseHelper", null);
		// signIn runs after the reset, so this test's new app folder gets its own patients helper.
		main = signIn();
	}

	/** Starts the stand-in and the app, with the account saved as after a login. */
	static MainActivity signIn() throws Exception {
		// The server must be running before the account is created. create_account takes the
		// credentials in the query and sends an empty body.
		StubServer.start();
		post("create_account", "account=" + ACCOUNT + "&pass=" + PASS, "");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The practitioner singleton is marked active and saved with addUser, the state a login
		// leaves, without going through the login screen.
		PractitionerRecords user = PractitionerRecords.getInstance();
		user.setActive("true");
		user.setAccount(ACCOUNT);
		user.setPassword(PASS);
		user.addUser(main);
		return main;
	}

	@Test
	public void patientListSyncsWithServer() throws Exception {
		seed("B200000001", "Chen", "Bo");
		PatientListActivity list = open(main, R.id.btn_goPatientList, PatientListActivity.class);
		// The status shows the sync-OK text only once the list has loaded from the server.
		await(() -> list.subjectText.getText().toString(), list.getString(R.string.PatientList_StatusMsg_SyncListOK));
		assertTrue(cards(list).contains("B200000001"));
		// The loader thread is read by reflection and joined, so it cannot still be running when
		// the next test starts.
		Thread sync = ReflectionHelpers.getField(list, "loaderThread");
		sync.join(5000);
		assertFalse(sync.isAlive());
	}

	@Test
	public void addPatientByTypingChecksTheCardId() throws Exception {
		PatientListActivity list = open(main, R.id.btn_goPatientList, PatientListActivity.class);
		list.findViewById(R.id.btn_PatientList_addPatient).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
		// The dialog's first child is a row holding the letter and digits fields, and its second
		// child is the hint text.
		EditText letter = (EditText) ((LinearLayout) layout.getChildAt(0)).getChildAt(0);
		EditText digits = (EditText) ((LinearLayout) layout.getChildAt(0)).getChildAt(1);
		// The letter field refuses a digit and stays empty.
		letter.setText("7");
		assertEquals("", letter.getText().toString());
		digits.setText("12345");
		// Five of the nine digits are typed, so the hint asks for the other four, and OK stays
		// disabled.
		assertEquals("請填入9位數字, 尚需4位數", ((TextView) layout.getChildAt(1)).getText().toString());
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		digits.setText("123456789");
		// All nine digits with no letter: the click starts nothing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // no letter: refused
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(list).getNextStartedActivity());
		// The processing card stays Z000000000, the same card the data test below uses when no
		// patient is chosen.
		assertEquals("Z000000000", PatientRecord.getProcessingCardId(list));

		// A lowercase c is stored as the upper-case card C123456789.
		Intent create = addByTyping(list, "c", "123456789");
		assertEquals("C123456789", create.getStringExtra("PatientProcessingId"));
		assertTrue(cards(list).contains("C123456789"));
		assertTrue(new File(MainActivity.appPath + "Patients/C123456789").isDirectory());
		// The screen is built without an intent while the patient exists only locally. After its
		// search ends, no row may have a blank Card_id.
		PatientDataActivity data = Robolectric.buildActivity(PatientDataActivity.class).setup().get(); // not on the server yet
		await(() -> data.searchRunning, false);
		assertFalse(Arrays.asList(PatientRecord.getColumnValues(data, "Card_id")).contains("")); // no blank row
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addPatientByBarcode() throws Exception {
		PatientListActivity list = open(main, R.id.btn_goPatientList, PatientListActivity.class);
		// The Code 128 matrix is copied pixel by pixel into black and white. NATIVE graphics keeps
		// those pixels real through the PNG compression in scan.
		BitMatrix code = new Code128Writer().encode("D123456789", BarcodeFormat.CODE_128, 400, 120);
		Bitmap picture = Bitmap.createBitmap(400, 120, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 120; y++)
				picture.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
		// A blank picture holds no code, so the scanner cancels and the list starts nothing.
		assertEquals(Activity.RESULT_CANCELED, scan(list, Bitmap.createBitmap(400, 120, Bitmap.Config.ARGB_8888)));
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, scan(list, picture));
		Intent create = shadowOf(list).getNextStartedActivity();
		assertEquals(PatientCreateActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("D123456789", create.getStringExtra("PatientProcessingId"));
		assertTrue(cards(list).contains("D123456789"));
	}

	@Test
	public void choosePatientByTapAndMenu() throws Exception {
		seed("E123456789", "Wu", "Li");
		PatientListActivity list = open(main, R.id.btn_goPatientList, PatientListActivity.class);
		await(() -> cards(list).contains("E123456789"), true);
		ListView rows = list.findViewById(R.id.lv_patientList);
		PwtConfig.setEngineeringMode(true);
		// Tapping row 0 opens the data screen and makes that card the processing one.
		rows.performItemClick(null, 0, 0);
		assertEquals(PatientDataActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals("E123456789", PatientRecord.getProcessingCardId(list));
		// Long-press menu items map to screens: 0 opens patient data, 1 opens the camera screen,
		// and 2 starts nothing.
		String[] screens = { PatientDataActivity.class.getName(), TakePictureActivity.class.getName(), null };
		for (int item = 0; item < 3; item++) {
			rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
			// Each long press opens a new dialog, so the latest one is the one clicked.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			Intent next = shadowOf(list).getNextStartedActivity();
			assertEquals(screens[item], next == null ? null : next.getComponent().getClassName());
		}
	}

	@Test
	public void searchByCardIdAndNames() throws Exception {
		seed("F123456789", "Huang", "Mei");
		seed("F223456789", "Huang", "Lan");
		PatientListActivity list = open(main, R.id.btn_goPatientList, PatientListActivity.class);
		shadowOf(list).clickMenuItem(R.id.action_PatientList_Search);
		PatientSearchActivity search = next(list, PatientSearchActivity.class);
		String ok = search.getString(R.string.StatusMsg_Network_SyncBocaOK);
		// The three searches are by card id alone, by last then first name, and with the names
		// swapped.
		String[][] inputs = { { "F123456789", "", "" }, { "", "Huang", "Mei" }, { "", "Mei", "Huang" } };
		for (String[] in : inputs) {
			// The subject is cleared before each submit, so await waits for this search's own
			// message.
			search.subjectView.setText("");
			search.cardIdInput.setText(in[0]);
			search.lastNameInput.setText(in[1]);
			search.firstNameInput.setText(in[2]);
			search.findViewById(R.id.btn_PatientSearch_Submit).performClick();
			await(() -> search.subjectView.getText().length() > 0, true);
		}
		// the last search, with the names swapped, matches nobody: the earlier result goes, with no error
		assertEquals(ok, search.subjectView.getText().toString());
		ListView results = search.findViewById(R.id.lv_PatientSearched);
		// After the swapped-name search, the list holds no rows.
		assertEquals(0, results.getCount());
		search.subjectView.setText("");
		search.lastNameInput.setText("Huang");
		search.firstNameInput.setText("Mei");
		search.findViewById(R.id.btn_PatientSearch_Submit).performClick();
		await(() -> search.subjectView.getText().toString(), ok);
		assertEquals(1, results.getCount());
		PwtConfig.setEngineeringMode(true);
		results.performItemClick(null, 0, 0);
		assertEquals(PatientDataActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		// both Huangs found; a long press on each leaves only the last one processing
		search.subjectView.setText("");
		// Clearing the first name searches by last name only, which matches both seeded patients.
		search.firstNameInput.setText("");
		search.findViewById(R.id.btn_PatientSearch_Submit).performClick();
		await(() -> results.getCount(), 2);
		for (int row = 0; row < 2; row++)
			results.getOnItemLongClickListener().onItemLongClick(results, null, row, row);
		// Exactly one row is processing, and it is row 1, the last one pressed.
		assertEquals(1, Arrays.stream(PatientRecord.getColumnValues(search, "IsProcessing")).filter("true"::equals).count());
		assertEquals(((Map<?, ?>) results.getItemAtPosition(1)).get("Patients"), PatientRecord.getProcessingCardId(search));
		// The search thread is joined so that none of its work runs into the next test.
		search.searchThread.join(5000);
		assertFalse(search.searchThread.isAlive());
	}

	@Test
	public void createPatientEditsAndSubmits() throws Exception {
		seed("K123456789", "Kao", "Ming");
		PatientListActivity list = open(main, R.id.btn_goPatientList, PatientListActivity.class);
		await(() -> cards(list).contains("K123456789"), true);
		ListView rows = list.findViewById(R.id.lv_patientList);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0); // another patient is chosen first
		ActivityController<PatientCreateActivity> controller =
				Robolectric.buildActivity(PatientCreateActivity.class, addByTyping(list, "G", "123456789")).setup();
		PatientCreateActivity create = controller.get();
		assertNull(PatientRecord.getProcessingColumn(create, "Patient_id")); // none until the server gives one
		shadowOf(create).clickMenuItem(R.id.action_PatientCreate_Edit);
		// Each click stores a coded value in the processing row; the codes are checked below.
		int[] clicks = { R.id.rb_PatientCreate_Male, R.id.rb_PatientCreate_DisabilityCard_Yes, R.id.rb_PatientCreate_Bleed_Yes,
				R.id.rb_PatientCreate_SkinRash_Yes, R.id.rb_PatientCreate_TakeFoodBy_TubeFeeding,
				R.id.rb_PatientCreate_Activity_2, R.id.cb_PatientCreate_MedicalHistory_4, R.id.cb_PatientCreate_SpecialCareRecord_0 };
		for (int id : clicks)
			create.findViewById(id).performClick();
		create.findViewById(R.id.btn_PatientCreate_DOB_Value).performClick();
		DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 1980, 4, 6 is 6 May 1980 and is stored as
		// "19800506".
		dob.updateDate(1980, 4, 6);
		dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Radio choices are stored as codes: Activity_2 becomes PA_002, and history box 4 adds
		// PMH_004 to the history record.
		String[][] stored = { { "Gender", "M" }, { "Disability", "Y" }, { "Bleed", "Yes" }, { "Near_skin_Rash", "Yes" },
				{ "Take_food_by", "TubeFeeding" }, { "Activity", "PA_002" }, { "DOB", "19800506" } };
		for (String[] field : stored)
			assertEquals(field[0], field[1], PatientRecord.getProcessingColumn(create, field[0]));
		assertTrue(PatientRecord.getProcessingColumn(create, "Medical_history_Record").contains("PMH_004"));

		// back from the image picker the edits stay; positioning stops meanwhile
		LocationManager locations = create.getSystemService(LocationManager.class);
		// Requests are summed over all providers, so a request on any provider counts.
		Supplier<Integer> requests = () -> locations.getAllProviders().stream().mapToInt(p -> shadowOf(locations).getLocationRequests(p).size()).sum();
		controller.pause().stop();
		assertEquals(0, (int) requests.get());
		pickPortrait(create);
		Bitmap shown = create.portraitBitmap;
		// By default Robolectric's BitmapFactory makes a bitmap from any bytes. Turning that off
		// makes the "no image" bytes fail to decode.
		org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
		pickPortrait(create, "no image".getBytes(StandardCharsets.UTF_8)); // the portrait stays
		assertSame(shown, create.portraitBitmap);
		assertFalse(shown.isRecycled());
		// saved before with one blood pressure reading, and a glucose reading from elsewhere
		PatientRecord.setPatientField(create, "G123456789", "BloodPressure", "120/");
		PatientRecord.setPatientField(create, "G123456789", "BloodGlucose", "110");
		// After restart and resume, positioning runs again and the gender edit is still stored.
		controller.restart().resume();
		assertTrue(requests.get() > 0);
		assertEquals("M", PatientRecord.getProcessingColumn(create, "Gender"));
		((EditText) create.findViewById(R.id.et_PatientCreate_Lastname_Value)).setText("Tsai");
		((EditText) create.findViewById(R.id.et_PatientCreate_Firstname_Value)).setText("Yu");

		// After submit, BloodPressure "120/" is kept, and the glucose reading "110" comes back as
		// "110/".
		shadowOf(create).clickMenuItem(R.id.action_PatientCreate_Submit);
		assertEquals("120/", PatientRecord.getProcessingColumn(create, "BloodPressure"));
		assertEquals("110/", PatientRecord.getProcessingColumn(create, "BloodGlucose"));
		// Patient_id is filled in only once the server's reply is stored.
		await(() -> PatientRecord.getProcessingColumn(create, "Patient_id") != null, true);
		Thread submit = ReflectionHelpers.getField(create, "submitThread");
		submit.join(5000);
		assertFalse(submit.isAlive());
		// The server's record, found by card id, must show the new id, the typed last name and the
		// gender.
		String onServer = post("search_patient2", "", request("search patient", "<card_id>G123456789</card_id>"));
		assertTrue(onServer, onServer.contains("<patient_id>" + PatientRecord.getProcessingColumn(create, "Patient_id") + "</patient_id>"));
		assertTrue(onServer, onServer.contains("<last_name>Tsai</last_name>") && onServer.contains("<gender>M</gender>"));
		// The portrait is fetched by account, password, image type and the server-given
		// patient_id.
		String portrait = "account=" + ACCOUNT + "&pass=" + PASS + "&type=patient_portrait&patient_id=" + PatientRecord.getProcessingColumn(create, "Patient_id");
		// The upload may end after the submit thread does. A failed request counts as not yet
		// uploaded.
		await(() -> { try { return post("download_image", portrait, "").length() > 0; } catch (Exception e) { return false; } }, true);
	}

	@Test
	public void createKnownCardOpensPatientData() throws Exception {
		seed("H123456789", "Lee", "An");
		PatientListActivity list = open(main, R.id.btn_goPatientList, PatientListActivity.class);
		// Card H123456789 is already on the server. Submit fails with the server's error appended
		// to the CreateFail text, and the screen then opens patient data.
		PatientCreateActivity create = Robolectric.buildActivity(PatientCreateActivity.class,
				addByTyping(list, "H", "123456789")).setup().get();
		shadowOf(create).clickMenuItem(R.id.action_PatientCreate_Edit);
		((EditText) create.findViewById(R.id.et_PatientCreate_Lastname_Value)).setText("Lee");
		((EditText) create.findViewById(R.id.et_PatientCreate_Firstname_Value)).setText("An");
		shadowOf(create).clickMenuItem(R.id.action_PatientCreate_Submit);
		await(() -> create.actionBarMessageLabel.getText().toString(),
				create.getString(R.string.PatientCreate_StatusMsg_CreateFail) + "Error:This patient already exists");
		assertEquals(PatientDataActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void patientDataRefreshesEditsAndUpdates() throws Exception {
		// No patient is chosen yet, so the screen shows its no-patient frame.
		PatientDataActivity none = open(main, R.id.btn_goPatientData, PatientDataActivity.class); // no patient chosen yet
		assertEquals(View.VISIBLE, none.findViewById(R.id.fl_PatientData_NoPatientInDB).getVisibility());
		PatientRecord.setSpecialCareRecord(none, "Z000000000", "PSC_000", false); // nothing stored: nothing to remove
		PatientRecord.setMedicalHistoryRecord(none, "Z000000000", "PMH_004", false);
		// The Card_id column is still empty, so the two removals added no rows.
		assertEquals("", String.join("|", PatientRecord.getColumnValues(none, "Card_id")));
		// made elsewhere: a wound record with no bleed or bad tissue
		String pid = seed("J123456789", "Lin", "Amy", "<medical_records><event><case><desc><fistula>No</fistula></desc></case></event></medical_records>");
		PatientListActivity list = open(main, R.id.btn_goPatientList, PatientListActivity.class);
		await(() -> cards(list).contains("J123456789"), true);
		assertEquals(none.getString(R.string.tab_PatientCreate_Name), none.statusText.getText().toString()); // nothing to refresh
		ListView rows = list.findViewById(R.id.lv_patientList);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // "Back to list", the patient chosen
		LocationManager locations = main.getSystemService(LocationManager.class);
		// With every provider off, the map has no fix and its fields stay empty.
		for (String provider : locations.getAllProviders())
			shadowOf(locations).setProviderEnabled(provider, false);
		GPSLocation noFix = open(main, R.id.btn_main_goMap, GPSLocation.class); // no position: empty fields
		// Going home from the map with empty fields must leave patientManager's GPS unchanged.
		String home = MainActivity.patientManager.getGps();
		shadowOf(noFix).clickMenuItem(android.R.id.home);
		assertEquals(home, MainActivity.patientManager.getGps());
		PatientDataActivity before = next(noFix, PatientDataActivity.class);
		String ok = before.getString(R.string.PatientData_Msg_Update_OK);
		// The data screen reached from the map refreshes from the server, then shows the update-OK
		// text. Its location label shows the service-not-available text.
		await(() -> before.statusText.getText().toString(), ok);
		assertEquals(before.getString(R.string.GpsLocation_ServiceNotAvailable),
				((TextView) before.findViewById(R.id.btn_PatientData_Location_Value)).getText().toString());
		GPSLocation map = open(main, R.id.btn_main_goMap, GPSLocation.class);
		// The typed position goes home with the screen and is later sent as "23.0001, 120.213".
		map.latitudeField.setText("23.0001");
		map.longitudeField.setText("120.213");
		shadowOf(map).clickMenuItem(android.R.id.home);
		PatientDataActivity data = next(map, PatientDataActivity.class);
		await(() -> data.statusText.getText().toString(), ok);
		// The id matches the one seed parsed from the server's reply.
		assertEquals(pid, PatientRecord.getProcessingColumn(data, "Patient_id"));
		assertEquals("Lin", ((TextView) data.findViewById(R.id.tv_PatientData_Lastname_Value)).getText().toString());

		shadowOf(data).clickMenuItem(R.id.action_PatientCreate_Edit);
		int[] clicks = { R.id.rb_PatientData_Female, R.id.rb_PatientData_SkinRash_Yes, R.id.rb_PatientData_Fistula_No,
				R.id.rb_PatientData_EventType_Modify, R.id.cb_PatientData_MedicalHistory_12 };
		for (int id : clicks)
			data.findViewById(id).performClick();
		// Female is stored as F, Fistula_No as "No" and the Modify event type as "2".
		String[][] stored = { { "Gender", "F" }, { "Near_skin_Rash", "Yes" }, { "Fistula", "No" }, { "Event_Type", "2" } };
		for (String[] field : stored)
			assertEquals(field[0], field[1], PatientRecord.getProcessingColumn(data, field[0]));
		// The status is cleared, so the await waits for this submit's message and not the earlier
		// refresh.
		data.statusText.setText("");
		shadowOf(data).clickMenuItem(R.id.action_PatientCreate_Submit);
		await(() -> data.statusText.getText().toString(), ok);
		String onServer = post("search_patient2", "", request("search patient", "<card_id>J123456789</card_id>"));
		assertTrue(onServer, onServer.contains("<gender>F</gender>") && onServer.contains("<patient_id>" + pid + "</patient_id>"));
		// Besides gender, id and GPS, the server record must not have bleed or bad_tissue set to
		// Yes.
		assertTrue(onServer, onServer.contains("<GPS>23.0001, 120.213</GPS>") && !onServer.matches(".*<(bleed|bad_tissue)>Yes<.*"));

		File downloaded = data.getFileStreamPath("patient_portrait_download.png");
		// The download file is removed first, so it exists again only after this pick's upload and
		// download.
		downloaded.delete();
		// pickPortrait takes a PatientCreateActivity, so PatientDataActivity must extend it.
		pickPortrait(data);
		await(downloaded::exists, true);
		assertTrue(downloaded.length() > 0);
		// the thread's last message is handled here, not in the next test's start-up
		data.portraitDownloadThread.join(5000);
		// The looper is idled so the download thread's last message is handled inside this test.
		ShadowLooper.idleMainLooper();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void patientTabsOpenAndSwitch() throws Exception {
		// The tab screen is reached from the wound scan screen, set up with MeasurementTest's
		// photo. That photo is why this test needs NATIVE graphics.
		WoundScanActivity scan = MeasurementTest.scan(MeasurementTest.photo(80, 80, 128, 96));
		scan.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_WoundScan_GoTabs));
		Intent intent = shadowOf(scan).getNextStartedActivity();
		assertEquals(PatientTabsActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<PatientTabsActivity> controller = Robolectric.buildActivity(PatientTabsActivity.class, intent).setup();
		PatientTabsActivity tabs = controller.get();
		android.widget.TabHost host = tabs.findViewById(android.R.id.tabhost);
		String[] tags = { "one", "two", "three", "four" };
		Class<?>[] fragments = { nds.boca.util.TabOneFragment.class, nds.boca.util.TabTwoFragment.class,
				nds.boca.util.TabThreeFragment.class, nds.boca.util.TabFourFragment.class };
		// Tabs are switched from four down to one. After each switch the looper is idled so the
		// fragment transaction commits before the fragment is looked up by tag.
		for (int i = 3; i >= 0; i--) {
			host.setCurrentTabByTag(tags[i]);
			ShadowLooper.idleMainLooper();
			assertEquals(fragments[i], tabs.getSupportFragmentManager().findFragmentByTag(tags[i]).getClass());
		}
		// only the chosen tab's fragment is shown, also when the screen is made again
		assertEquals(1, tabs.getSupportFragmentManager().getFragments().size());
		// recreate rebuilds the screen from its saved state, and still only one fragment may be
		// attached.
		controller.recreate();
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
	}

	// --- helpers ---

	/** Clicks a button of one screen and sets up the screen it starts. */
	static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		return next(from, screen);
	}

	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// The started intent is consumed here, so the next call sees only later starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Adds a patient through the list's dialog and returns the intent of the create screen. */
	static Intent addByTyping(PatientListActivity list, String letter, String digits) {
		list.findViewById(R.id.btn_PatientList_addPatient).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The first child of the dialog's view is the row holding the letter and digits fields.
		LinearLayout fields = (LinearLayout) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
		((EditText) fields.getChildAt(0)).setText(letter);
		((EditText) fields.getChildAt(1)).setText(digits);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is idled so the work posted by the OK click runs before the started intent is
		// read.
		ShadowLooper.idleMainLooper();
		Intent create = shadowOf(list).getNextStartedActivity();
		assertEquals(PatientCreateActivity.class.getName(), create.getComponent().getClassName());
		return create;
	}

	/** Runs the scanner on a picture and hands its result to the list; returns the result code. */
	static int scan(PatientListActivity list, Bitmap picture) throws Exception {
		// The picture is saved as PNG in the cache, and its path is passed to the scanner through
		// the boca.scan.image system property.
		File file = new File(list.getCacheDir(), "barcode.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty("boca.scan.image", file.getPath());
		list.findViewById(R.id.btn_PatientList_addPatientByScan).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The scanner screen is built from the list's intent. Its result code and data are then
		// handed back to the list as the activity result.
		Activity scanner = Robolectric.buildActivity(com.google.zxing.client.android.CaptureActivity.class, intent).setup().get();
		shadowOf(list).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		return shadowOf(scanner).getResultCode();
	}

	/** Picks a portrait through the screen's picker. */
	static void pickPortrait(PatientCreateActivity screen) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 x 8 RGB PNG made with ImageIO gives small image bytes that decode.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		pickPortrait(screen, png.toByteArray());
	}

	/** Picks a file of these bytes through the screen's picker. */
	static void pickPortrait(PatientCreateActivity screen, byte[] file) throws Exception {
		// The fixed content Uri is registered with the shadow ContentResolver, so opening it
		// yields these bytes.
		Uri image = Uri.parse("content://media/external/images/media/7");
		shadowOf(screen.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(file));
		screen.pickImage(null);
		// The picker's for-result intent is answered with RESULT_OK and the registered Uri.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(image));
	}

	static String cards(PatientListActivity list) {
		ListView rows = list.findViewById(R.id.lv_patientList);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++)
			s.append(((Map<?, ?>) rows.getItemAtPosition(i)).get("Patients")).append(' ');
		return s.toString();
	}

	/** Puts a patient on the server, as another device would; returns its patient id. */
	static String seed(String card, String lastname, String firstname, String... more) throws Exception {
		// The extra XML fragments in more are appended as-is after the names, inside the request
		// input.
		String reply = post("add_new_patient", "", request("add new patient",
				"<card_id>" + card + "</card_id><lastname>" + lastname + "</lastname><firstname>" + firstname + "</firstname>" + String.join("", more)));
		// If the reply has no numeric result, replaceAll returns it unchanged.
		return reply.replaceAll(".*<result>(\\d+)</result>.*", "$1");
	}

	static String request(String type, String input) {
		// Every request carries the login ahead of the type and input.
		return "<boca><request><login><account>" + ACCOUNT + "</account><pass>" + PASS + "</pass></login><type>" + type
				+ "</type><input>" + input + "</input></request></boca>";
	}

	static String post(String endpoint, String query, String body) throws Exception {
		// The body is sent as UTF-8 bytes.
		return AccountJobsTest.server(endpoint, query, body.getBytes(StandardCharsets.UTF_8));
	}

	static <T> void await(Supplier<T> value, T expected) throws InterruptedException {
		// The value is polled up to 200 times, 50 ms apart, about 10 seconds, with the main looper
		// idled each time. The final assertEquals reports the last value seen, and expected must
		// not be null.
		for (int i = 0; i < 200 && !expected.equals(value.get()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(expected, value.get());
	}
}
