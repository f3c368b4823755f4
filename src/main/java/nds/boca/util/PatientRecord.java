/*
 * Stores patients in the patients_data SQLite table and keeps a copy of one row, the one whose
 * IsProcessing column is 'true', in static fields. Most static methods build their own
 * PatientDbHelper, run one query or write, and close it before returning. initDatabase,
 * closeDatabase and deleteAllRows use a shared helper instead, so deleteAllRows needs initDatabase
 * first. loadProcessingPatient copies the processing row into the fields. The category setters
 * read an '&'-joined list from the processing row and write the result to the row for a given card
 * id. Z000000000 is the card id meaning no patient.
 */
package nds.boca.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.boca.PatientDbHelper;
import app.boca.R;

public class PatientRecord {
	/**
	 * Every record field is static, so the singleton and all static methods share one copy;
	 * loadProcessingPatient overwrites them from the database and resetToDefaults clears them.
	 */
	private static String patientId;
	private static String phone = "";
	private static String lastName = "";
	private static String firstName = "";
	private static String middleName = "Middlename";
	private static String suffix = "Suffix";
	private static String gender = "";
	private static String dob = "";
	private static String street2 = "";
	private static String street = "";
	private static String city = "";
	private static String district = "";
	private static String county = "";
	private static String state = "";
	private static String zip = "";
	private static String country = "";
	private static String socialSecurity = "G";
	private static String veteran = "";
	private static String disability = "";
	private static String eventId = "";
	private static String eventType = "2";
	private static String recorderAccount;
	private static String hospitalId = "";
	private static String time = "20500908T110108+08";
	private static String facility;
	private static String reportToAccount;
	private static String cardId;
	private static String gps = "0.0000, 0.0000";
	private static String emergencyName;
	private static String emergencyRelationship;
	private static String emergencyPhone;
	private static String reserve;
	private static String height = "";
	private static String weight = "";
	private static String consciousness = "";
	private static String processing = "true";
	private static String specialCareRecord = "";
	private static String diet = "";
	private static String takeFoodBy = "";
	private static String activity = "";
	private static String complicationRecord;
	private static String medicalHistoryRecord = "";
	private static String medicationHistoryRecord = "";
	private static String woundType;
	private static String woundLocation = "F1";
	private static String injuryDate = "";
	private static String woundSizeHeight;
	private static String woundSizeWidth;
	private static String woundSizeDepth;
	private static String exudate;
	private static String bleed = "";
	private static String fistula = "";
	private static String badTissue = "";
	private static String expose;
	private static String painIndex = "10";
	private static String nearSkinWettability;
	private static String nearSkinColor;
	private static String nearSkinRash;
	private static String nearSkinCellulitis;
	private static String bloodPressure;
	private static String bloodGlucose;
	private static String medEventCaseId = "0";
	/**
	 * Created lazily by getInstance; since the fields are static, the instance holds no state of
	 * its own.
	 */
	private static PatientRecord instance;

	/**
	 * Shared helper set by initDatabase and used only by closeDatabase and deleteAllRows; the
	 * other methods build a helper for each call.
	 */
	private static PatientDbHelper databaseHelper = null;

	private PatientRecord() {

	}
	
	/**
	 * Builds the values for a new row: Card_id, IsProcessing 'true', and most columns from the
	 * static fields, while name, gender, DOB and disability get fixed values written here. Because
	 * IsProcessing is 'true', the new row matches the processing queries. Fields never assigned,
	 * such as emergencyName before a load or reset, are put as null. Returns the same
	 * ContentValues it received.
	 */
	private static ContentValues fillValues(ContentValues t_values, String card_id){
		t_values.put("Card_id", card_id);
		t_values.put("IsProcessing", "true");
		t_values.put("Phone", phone);
		t_values.put("Lastname", "LASTNAME");
		t_values.put("Firstname", "FIRSTNAME");
		t_values.put("Gender", "F");
		t_values.put("DOB","19850101");
		t_values.put("Hospital_id", hospitalId);
		t_values.put("Phone", phone);
		t_values.put("Street2", street2);
		t_values.put("Street", street);
		t_values.put("GPS", gps);
		t_values.put("Social_security", socialSecurity);
		t_values.put("Disability", "N");
		t_values.put("Emergency_contacts_Name", emergencyName);
		t_values.put("Emergency_contacts_Relationship", emergencyRelationship);
		t_values.put("Emergency_contacts_Phone", emergencyPhone);

		t_values.put("Event_Type", eventType);
		t_values.put("Consciousness", consciousness);
		t_values.put("Special_care_Record", specialCareRecord);
		t_values.put("Diet", diet);
		t_values.put("Take_food_by", takeFoodBy);
		t_values.put("Weight", weight);
		t_values.put("Height", height);
		t_values.put("Activity", activity);
		t_values.put("BloodPressure", bloodPressure);
		t_values.put("BloodGlucose", bloodGlucose);
		t_values.put("Medication_history_Record", medicationHistoryRecord);
		t_values.put("Medical_history_Record", medicalHistoryRecord);

		t_values.put("Wound_type", woundType);
		t_values.put("Wound_location", woundLocation);
		t_values.put("Exudate", exudate);
		t_values.put("Pain_index", painIndex);
		
		return t_values;
	}
	
	/**
	 * Returns one column of the first row whose Card_id equals card_id, or null when no row
	 * matches or the stored value is NULL. id_name goes into the projection as a column name, so
	 * it must name a column of patients_data.
	 */
	public static String getPatientField(Context context, String id_name,String card_id){
		PatientDbHelper t_databaseHelper = null;
		String value = null;
		int rowId;
		
		t_databaseHelper = new PatientDbHelper(context);
		SQLiteDatabase t_database = t_databaseHelper.getReadableDatabase();

		// String.valueOf turns a null card_id into the text "null" instead of binding null.
		Cursor cur = t_database.query("patients_data", new String[] {"_id",
		id_name}, "Card_id=?", new String[] { String.valueOf(card_id) }, null,null, null);

		if (cur != null) {
			boolean hasContent = cur.moveToFirst();

			if(hasContent == true){
				rowId = cur.getInt(0);
				value = cur.getString(1);
			}
			cur.close();
		}
		t_database.close();
		t_databaseHelper.close();
		
		return value;
	}
	
	/**
	 * synchronized so two threads calling at once cannot create two instances.
	 */
	public static synchronized PatientRecord getInstance(){
		if (instance == null) {
			instance = new PatientRecord();
		} 
		return instance;
	}
	
	/**
	 * Adds sc_category to the Special_care_Record list, or removes it when status is false; the
	 * list is a string of categories each followed by '&'. It is read from the processing row but
	 * written to the row for card_id, so both are expected to be the same patient. Example: stored
	 * "A&" plus "B" gives "A&B&", and removing "A" from "A&B&" gives "B&".
	 */
	public static void setSpecialCareRecord(Context context, String card_id, String sc_category, boolean status){
		String db_specialcarerecord = getProcessingColumn(context, "Special_care_Record");
		String post_specialcarerecord = "";

		Logger.debug("PD","PD<-- db_setSpecialCare_Record=["+db_specialcarerecord+"],  input="+sc_category); 
		if (status) {
			if(db_specialcarerecord==null){
				db_specialcarerecord = "";
			}

			// This is a substring test: with "AB&" stored, adding "A" leaves the list unchanged.
			if(db_specialcarerecord.contains(sc_category)){   //already in db
				post_specialcarerecord = db_specialcarerecord;
			}else{  //not yet in db
				db_specialcarerecord = db_specialcarerecord+sc_category+"&";
				post_specialcarerecord = db_specialcarerecord;
			}
		} else {
			if(db_specialcarerecord==null){ // nothing stored: nothing to remove
				db_specialcarerecord = "";
			}
			// replaceAll treats sc_category+"&" as a regular expression, so regex metacharacters
			// in a category match as a pattern, not literally.
			post_specialcarerecord = db_specialcarerecord.replaceAll(sc_category+"&", "");
		}

		if(post_specialcarerecord.contains("&&")){
			Logger.debug("PD","PD<-- db_setSpecialCare_Record contains &&: "+sc_category);
		}
		// Collapses doubled separators and drops any "null" text; for example "A&&nullB&" becomes
		// "A&B&".
		post_specialcarerecord = post_specialcarerecord.replaceAll("&&", "&").replaceAll("null", "");
		Logger.debug("PD","PD<----db_setSpecialCare_Record update ="+post_specialcarerecord);

		// Goes through upsertPatientField, so a card_id with no row gets a new row that holds only
		// this column.
		setPatientField(context, card_id, "Special_care_Record", post_specialcarerecord);
	}

	/**
	 * Inserts a row for card_id built by fillValues and returns true. When a row already has that
	 * Card_id it returns false and inserts nothing. The duplicate check scans the Card_id of every
	 * row rather than filtering in the query.
	 */
	public static boolean addPatient(Context context, String card_id){
		
		PatientDbHelper t_databaseHelper = null;	
		
		t_databaseHelper = new PatientDbHelper(context);
		SQLiteDatabase t_database = t_databaseHelper.getWritableDatabase();
		Cursor cur = null;
		
		cur = t_database.query("patients_data",
				new String[] { "_id", "Card_id", "Phone" }, null, null, null, null, null);

		// card_id must be non-null here; a row whose Card_id is NULL just doesn't match.
		while (cur.moveToNext()) {
			if (card_id.equals(cur.getString(1))) {
				Logger.debug("PD","PD<--db_addPatient: ["+card_id+"] is exist in DB.");
				t_database.close();
				return false;
			}
		}
		cur.close();
		
		ContentValues values = new ContentValues();
		values = fillValues(values, card_id);
		t_database.insert("patients_data", null, values);
		
		Logger.info("PD","PD<--["+card_id+"] is created in DB.");
		
		t_database.close();
		t_databaseHelper.close();

		return true;
	}
	
	/**
	 * Delegates to upsertPatientField, so it inserts when no row matches and always returns true.
	 */
	public static boolean setPatientField(Context context, String card_id, String idName, String setValue){
		return upsertPatientField(context, card_id, idName, setValue);
	}
	
	/**
	 * Returns the last name and first name joined by one space for the row with card_id, or the
	 * fixed text "FIRSTNAME LASTNAME" when no row matches. Only projection indices 3 and 4 are
	 * read. A NULL name column is concatenated as "null"; for example, a missing first name gives
	 * a result ending in " null". The fallback text puts FIRSTNAME first, while a found row puts
	 * the last name first.
	 */
	public static String getPatientName(Context context, String card_id){
		PatientDbHelper t_databaseHelper = null;
		String return_value = null;
		
		t_databaseHelper = new PatientDbHelper(context);
		SQLiteDatabase t_database = t_databaseHelper.getReadableDatabase();
		
	    Cursor cur = t_database.query("patients_data", new String[] { 
				"_id",
				"Card_id",
				"Phone",
				"Lastname",
				"Firstname",
				"Middlename",
				"Suffix",
				"Gender",
				"DOB",
				"Hospital_id",
				"GPS",
				"Street",
				"City",
				"District",
				"County",
				"State",
				"Zip",
				"Country",
				"Social_security",
				"Veteran",
				"Disability",
				"Emergency_contacts_Name",
				"Emergency_contacts_Phone",
				"Emergency_contacts_Relationship",
				}, 
				"Card_id=?", new String[] { String.valueOf(card_id) }, null, null, null);
		
		if (cur != null) {
			boolean hasContent = cur.moveToFirst();

			if(hasContent == true){
				String ans1 = cur.getString(3);//"Lastname",
				String ans2 = cur.getString(4);//"Firstname",
				return_value = ans1+" "+ans2;
			}else{
				return_value = "FIRSTNAME LASTNAME";
			}
			cur.close();
		}else{
			return_value = "FIRSTNAME LASTNAME";
		}
		t_database.close();
		t_databaseHelper.close();
		
		return return_value;
	}

	/**
	 * Same add and remove logic as setSpecialCareRecord, applied to Medical_history_Record: the
	 * list is read from the processing row and the result is written to card_id's row.
	 */
	public static void setMedicalHistoryRecord(Context context, String card_id, String mh_category, boolean status){
		String db_medicalhistoryrecord = getProcessingColumn(context, "Medical_history_Record");
		String post_medicalhistoryrecord = "";

		if (status) {
			if(db_medicalhistoryrecord==null){
				db_medicalhistoryrecord = "";
			}
			if(db_medicalhistoryrecord.contains(mh_category)){   //already in db
				post_medicalhistoryrecord = db_medicalhistoryrecord;
			}else{ //not yet in db
				db_medicalhistoryrecord = db_medicalhistoryrecord+mh_category+"&";
				post_medicalhistoryrecord = db_medicalhistoryrecord;
			}
		} else {
			if(db_medicalhistoryrecord==null){ // nothing stored: nothing to remove
				db_medicalhistoryrecord = "";
			}
			post_medicalhistoryrecord = db_medicalhistoryrecord.replaceAll(mh_category+"&", "");
		}
	
		if(post_medicalhistoryrecord.contains("&&")==true){
			Logger.debug("PD","PD<----db_setMedicalHistoryRecord contains && like:"+mh_category);
		}
		post_medicalhistoryrecord = post_medicalhistoryrecord.replaceAll("&&", "&").replaceAll("null", "");
		Logger.debug("PD","PD<----db_setMedicalHistoryRecord update DB="+post_medicalhistoryrecord);

		setPatientField(context, card_id, "Medical_history_Record", post_medicalhistoryrecord);
	}
	
	/**
	 * Sets column idName to setValue on the first row whose Card_id equals card_id. When no row
	 * matches, it inserts a row holding only Card_id and that column, except for Z000000000, the
	 * id of no patient. Every other column of a new row takes the table's default.
	 */
	public static boolean upsertPatientField(Context context, String card_id, String idName, String setValue){
		
		PatientDbHelper t_databaseHelper = null;	
		int goThroughRowId = -1;
		boolean updateDB = false;

		t_databaseHelper = new PatientDbHelper(context);
		SQLiteDatabase t_database = t_databaseHelper.getReadableDatabase();
		Cursor cur = null;

		cur = t_database.query("patients_data",
				new String[] { "_id", "Card_id" }, null, null, null, null, null);

		ContentValues t_value = new ContentValues();
		
		// Stops after the first matching Card_id, so when card ids repeat only the earliest row
		// returned is updated.
		while (!updateDB && cur.moveToNext()) {
			goThroughRowId = cur.getInt(0);
			String goThroughcardId = cur.getString(1);
			t_value.clear();
			
			if (goThroughcardId.equals(card_id)) {
				updateDB = true;
				t_value.put(idName, setValue);
				// The row is addressed by its _id, so exactly that one row changes.
				t_database.update("patients_data", t_value, "_id=" + goThroughRowId, null);
			}					
		}

		if (!updateDB && !"Z000000000".equals(card_id)) {//not add this patient yet, insert (Z000000000 stands for no patient)
			t_value.clear();
			t_value.put("Card_id", card_id);
			t_value.put(idName, setValue);
			t_database.insert("patients_data", null, t_value);
		}
		
		cur.close();
		t_database.close();
		t_databaseHelper.close();
		return true; // always returns true, update OK or insert OK
	}
	
	
	/**
	 * Creates the shared helper once; later calls keep the helper built from the first context.
	 * Must run before deleteAllRows.
	 */
	public void initDatabase(Context context) {
		if (databaseHelper == null) {
			databaseHelper = new PatientDbHelper(context);
		}
	}
	
	/**
	 * Returns the processing row's card id, or Z000000000 when there is none; as a side effect it
	 * reloads every static field from that row.
	 */
	public static String getProcessingCardId(Context context){
		return loadProcessingPatient(context);
	}
	
	/**
	 * Changes only the in-memory card id; nothing is written to the database.
	 */
	public void setCardId(String id) {
		cardId = id;
	}
	
	public String getCardId() {
		Logger.debug("PD","PD<---Patient getCard_id = "+cardId);
		return cardId;
	}
	
	/**
	 * Closes the shared helper but keeps the reference, so a later initDatabase keeps this same
	 * helper.
	 */
	public void closeDatabase(){
		if(databaseHelper!=null){
			databaseHelper.close();
		}
	}

	/**
	 * Resets the static fields for a fresh record in memory only; no database row changes. gender
	 * comes from a string resource, which is why a Context is needed.
	 */
	public void resetToDefaults(Context context) {
		processing = "true";
		cardId = "";
		phone = "";
		lastName = "";
		firstName = "";
		middleName = "";
		suffix = "";
		gender = context.getString(R.string.Gender_Female);
		dob = "";
		hospitalId = "";
		gps = "0.0000, 0.0000";
		street2 = "";
		street = "";
		city = "";
		district = "";
		county = "";
		state = "";
		zip = "";
		country = "台灣";
		socialSecurity = "G";
		veteran = "";
		disability = "N";
		emergencyName = "";
		emergencyPhone = "";
		emergencyRelationship = "";
		eventId = "";
		eventType = "2";
		recorderAccount = "";
		time = "";
		height = "";
		weight = "";
		consciousness = "清醒";
		specialCareRecord = "";
		diet = "";
		takeFoodBy = "";
		activity = "";
		medicalHistoryRecord = "";
		medicationHistoryRecord = "";
		woundType = "";
		woundLocation = "F1";
		injuryDate = "";
		woundSizeHeight = "";
		woundSizeWidth = "";
		woundSizeDepth = "";
		painIndex = "10";
		nearSkinWettability = "";
		nearSkinColor = "";
		nearSkinRash = "";
		nearSkinCellulitis = "";
		bloodPressure = "";
		bloodGlucose = "";
		medEventCaseId = "0";
	}

	/**
	 * Deletes every row of patients_data through the shared helper, so initDatabase must have run
	 * first. "1" as the where clause matches all rows, and delete returns how many were removed.
	 */
	public static void deleteAllRows() {
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		int totalRows = database.delete("patients_data", "1", null);
		Logger.info("PD","PD<--db_delAllRows in total = " + totalRows);
		database.close();
	}
	
	/**
	 * Returns columnName's value for every row in query order, NULLs included; an empty table
	 * gives an empty array.
	 */
	public static String[] getColumnValues(Context context, String columnName){
		PatientDbHelper t_databaseHelper = null;
		String value = null;
		int rowId, totalRows;
		
		t_databaseHelper = new PatientDbHelper(context);
		SQLiteDatabase t_database = t_databaseHelper.getReadableDatabase();

		Cursor cur = t_database.query("patients_data", new String[] {"_id",
		columnName}, null, null, null,null, null);
		totalRows = cur.getCount();
		List<String>  list = new ArrayList<String>();
		
		if (cur != null) {
            boolean hasContent = cur.moveToFirst();

            if(hasContent) {
            	// The do/while after moveToFirst reads the first row before advancing, so no row
            	// is skipped.
            	do {
	        		rowId = cur.getInt(0);
	        		value = cur.getString(1);
	        		list.add(value);
            	} while (cur.moveToNext());
            }
            cur.close();
		}
		t_database.close();
		t_databaseHelper.close();
		String[] results = new String[list.size()];
		list.toArray(results);
		
		return results;
	} // getColumnValues
	
	/**
	 * Copies the first row whose IsProcessing is 'true' into the static fields and returns its
	 * Card_id, or Z000000000 when no such row exists. When several rows are marked, only the first
	 * is used.
	 */
	public static String loadProcessingPatient(Context context){
		PatientDbHelper t_databaseHelper;
		int totalRows;
		String expected_cardId;
		
		t_databaseHelper = new PatientDbHelper(context);
		SQLiteDatabase t_database = t_databaseHelper.getReadableDatabase();
		
	    // The getString indices below follow this projection order from _id at 0 to Reserve at 62,
	    // so adding or moving a column here shifts every index after it.
	    Cursor cur = t_database.query("patients_data", new String[] { 
				"_id",
				"IsProcessing",
				"Patient_id",
				"Card_id",
				"Phone",
				"Lastname",
				"Firstname",
				"Middlename",
				"Suffix",
				"Gender",
				"DOB",
				"Hospital_id",
				"GPS",
				"Street2",
				"Street",
				"City",
				"District",
				"County",
				"State",
				"Zip",
				"Country",
				"Social_security",
				"Veteran",
				"Disability",
				"Emergency_contacts_Name",
				"Emergency_contacts_Phone",
				"Emergency_contacts_Relationship",
				"Event_id",
				"Event_Type",
				"Recorder_Account",
				"Time",
				"Facility",
				"Report_to_Account",
				"Height",
				"Weight",
				"Consciousness",
				"Special_care_Record",
				"Diet",
				"Take_food_by",
				"Activity",
				"Complication_Record",
				"Medical_history_Record",
				"Medication_history_Record",
				"Wound_type",
				"Wound_location",
				"Injury_date",
				"Wound_size_Height",
				"wound_size_Width",
				"Wound_size_Depth",
				"Exudate",
				"Bleed",
				"Fistula",
				"Bad_tissue",
				"Expose",
				"Pain_index",
				"Near_skin_Wettability",
				"Near_skin_Color",
				"Near_skin_Rash",
				"Near_skin_Cellulitis",
				"BloodPressure",
				"BloodGlucose",
				"Med_Event_CaseId",
				"Reserve",
				}, 
				"IsProcessing=\'true\'", null, null, null, null);
		
		if (cur != null) {
			totalRows = cur.getCount();
			// With no matching row, the fields keep their previous values and Z000000000 is
			// returned.
			if(totalRows > 0){
				cur.moveToFirst();
				
				// The query filtered on IsProcessing, so processing reads back as 'true'.
				processing = cur.getString(1);//IsProcessing
				setPatientId(cur.getString(2));//Patient_id
				cardId = cur.getString(3);
				phone = cur.getString(4);
				
				lastName = cur.getString(5);
				firstName = cur.getString(6);
				middleName = cur.getString(7);
				suffix = cur.getString(8);
				
				gender = cur.getString(9);//"Gender",
				dob = cur.getString(10);//"DOB",
				hospitalId = cur.getString(11);//"Hospital_id", 
				gps = cur.getString(12);//"GPS",
				street2 = cur.getString(13);//"Street2",
				street = cur.getString(14);//"Street",
				city = cur.getString(15);//"City",
				district = cur.getString(16);//"District",
				county = cur.getString(17);//"County",
				state = cur.getString(18);//"State",
				zip = cur.getString(19);//"Zip",
				country = cur.getString(20);//"Country",
				socialSecurity = cur.getString(21);//"Social_security",
				veteran = cur.getString(22);//"Veteran",
				disability = cur.getString(23);//"Disability",
				emergencyName = cur.getString(24);//"Emergency_contacts_Name",
				emergencyPhone = cur.getString(25);//"Emergency_contacts_Phone",
				emergencyRelationship = cur.getString(26);//"Emergency_contacts_Relationship",
				eventId = cur.getString(27);

				setEventType(cur.getString(28));//"Event_Type",
				recorderAccount = cur.getString(29);//"Recorder_Account",
				time = cur.getString(30);//"Time",
				facility = cur.getString(31);//"Facility",
				reportToAccount = cur.getString(32);//"Report_to_Account",
				height = cur.getString(33);//"Height",
				weight = cur.getString(34);//"Weight",
				consciousness = cur.getString(35);//"Consciousness",
				specialCareRecord = cur.getString(36);//"Special_care_Record",
				diet = cur.getString(37);//"Diet",
				takeFoodBy = cur.getString(38);//"Take_food_by",
				activity = cur.getString(39);//"Activity",
				complicationRecord = cur.getString(40);//"Complication_Record",
				medicalHistoryRecord = cur.getString(41);//"Medical_history_Record",
				medicationHistoryRecord = cur.getString(42);//"Medication_history_Record",

				woundType = cur.getString(43);//"Wound_type",
				woundLocation = cur.getString(44);//"Wound_location",
				injuryDate = cur.getString(45);//"Injury_date",

				setWoundSizeHeight(cur.getString(46));//"Wound_size_Height",
				setWoundSizeWidth(cur.getString(47));//"wound_size_Width",
				setWoundSizeDepth(cur.getString(48));//"Wound_size_Depth",
				exudate = cur.getString(49);//"Exudate",

				setBleed(cur.getString(50));//"Bleed",
				setFistula(cur.getString(51));//"Fistula",
				setBadTissue(cur.getString(52));//"Bad_tissue",
				setExpose(cur.getString(53));//"Expose",
				setPainIndex(cur.getString(54));//"Pain_index",

				setNearSkinWettability(cur.getString(55));//"Near_skin_Wettability",
				setNearSkinColor(cur.getString(56));//"Near_skin_Color",
				setNearSkinRash(cur.getString(57));//"Near_skin_Rash",
				setNearSkinCellulitis(cur.getString(58));//"Near_skin_Cellulitis",
				
				setBloodPressure(cur.getString(59));//"BloodPressure",
				setBloodGlucose(cur.getString(60));//"BloodGlucose",
				
				medEventCaseId = cur.getString(61);//"Med_Event_CaseId"
				
				reserve = cur.getString(62);//"Reserve",
				
				Logger.info("PD","PD<--sql_read_forProcessingPatient=["+processing+"|"+cardId+"|"+lastName+"|"+firstName+"|"+phone+"]");
				expected_cardId = cardId;
			}else
			{
				Logger.info("PD","PD<--sql_read_forProcessingPatient, new db with no rows");
				expected_cardId = "Z000000000";
			}
			
			cur.close();
		}else{
			Logger.debug("PD","PD<--sql_read_forProcessingPatient cursor fail, no patient meet query condition in DB");
			expected_cardId = "Z000000000";
		}
		
		t_database.close();
		t_databaseHelper.close();
		Logger.info("PD","PD<--sql_read_forProcessingPatient return expected_cardId = "+expected_cardId);
		
		return expected_cardId;
	}
	
	/**
	 * Returns idName from the first row whose IsProcessing is 'true', or null when no row is
	 * marked or the value is NULL; the category setters treat that null as an empty list.
	 */
	public static String getProcessingColumn(Context context, String idName){
		PatientDbHelper t_databaseHelper = null;
		String value = null;
		int rowId;
		
		t_databaseHelper = new PatientDbHelper(context);
		SQLiteDatabase t_database = t_databaseHelper.getReadableDatabase();

		Cursor cur = t_database.query("patients_data", new String[] {"_id",
		idName}, "IsProcessing=\'true\'", null, null,null, null);
		
		if (cur != null) {
            boolean hasContent = cur.moveToFirst();

            if(hasContent == true){
                rowId = cur.getInt(0);
                value = cur.getString(1);
        		}
    		    cur.close();

		}
		t_database.close();
		t_databaseHelper.close();
		
		return value;
	}

	/**
	 * The static setters below change only the in-memory fields that loadProcessingPatient fills;
	 * none of them writes to the database.
	 */
	public static void setPatientId(String id) {
		patientId = id;
	}

	public static void setPainIndex(String index) {
		painIndex = index;
	}

	public static void setBloodPressure(String val) {
		bloodPressure = val;
	}

	public static void setBloodGlucose(String val) {
		bloodGlucose = val;
	}

	public static void setBadTissue(String val) {
		badTissue = val;
	}
	public static void setExpose(String val) {
		expose = val;
	}
	public static void setNearSkinWettability(String val) {
		nearSkinWettability = val;
	}
	public static void setNearSkinColor(String val) {
		nearSkinColor = val;
	}
	public static void setNearSkinRash(String val) {
		nearSkinRash = val;
	}
	public static void setNearSkinCellulitis(String val) {
		nearSkinCellulitis = val;
	}

	public static void setBleed(String val) {
		bleed = val;
	}
	public static void setFistula(String val) {
		fistula = val;
	}
	public static void setWoundSizeDepth(String val) {
		woundSizeDepth = val;
	}
	public static void setWoundSizeWidth(String val) {
		woundSizeWidth = val;
	}
	public static void setWoundSizeHeight(String val) {
		woundSizeHeight = val;
	}

	public static void setEventType(String val) {
		eventType = val;
	}
	/**
	 * These instance accessors read and write the same static fields, so every instance sees the
	 * same values.
	 */
	public void setEventId(String id) {
		eventId = id;
	}
	public void setTime(String val) {
		time = val;
	}
	public String getEventId() {
		return eventId;
	}
	public String getLastName() {
		return lastName;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setGps(String val) {
		gps = val;
	}
	public String getGps() {
		return gps;
	}
	
}
