/*
 * Creates and versions the local SQLite patient store: one patients_data table holding each
 * patient's identity, address, event, care and wound fields as text columns. SQLiteOpenHelper runs
 * onCreate when the database is first opened and onUpgrade when the stored version is lower than
 * the one passed here. That upgrade discards all rows and rebuilds the table.
 */
package app.boca;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import nds.boca.util.Logger;

public class PatientDbHelper extends SQLiteOpenHelper
{
	public PatientDbHelper(Context context) {
		// Version 5 is compared with the version saved in the database file; raising it makes the
		// next open call onUpgrade below, which deletes every stored patient. The null argument
		// selects the default cursor factory.
		super(context, "patients.db", null, 5);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.info("DBPATIENT", "DBPATIENT<-----onCreate patient DB");

		// Every column is declared CHAR, which SQLite gives text affinity, so values such as
		// height or weight come back as strings; _id is the integer key name that Android's cursor
		// adapters look for. IF NOT EXISTS lets this statement run against an existing table
		// without failing.
		db.execSQL("CREATE TABLE IF NOT EXISTS patients_data "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "

                + "IsProcessing CHAR, "

                + "Patient_id CHAR, "
				+ "Card_id CHAR, "
				+ "Phone CHAR, "

                + "Lastname CHAR, "
                + "Firstname CHAR, "
                + "Middlename CHAR, "
                + "Suffix CHAR, "

                + "Gender CHAR, "
				+ "DOB CHAR, "
				+ "Hospital_id CHAR, "
				+ "GPS CHAR, "
				+ "Street2 CHAR, "
				+ "Street CHAR, "
				+ "City CHAR, "
				+ "District CHAR, "
				+ "County CHAR, "
				+ "State CHAR, "
				+ "Zip CHAR, "
				+ "Country CHAR, "

                + "Social_security CHAR, "

                + "Veteran CHAR, "
                + "Disability CHAR, "
                + "Emergency_contacts_Name CHAR, "
                + "Emergency_contacts_Phone CHAR, "
                + "Emergency_contacts_Relationship CHAR, "

				+ "Event_id CHAR, "
				+ "Event_Type CHAR, "
				+ "Recorder_Account CHAR, "
				+ "Time CHAR, "
				+ "Facility CHAR, "
				+ "Report_to_Account CHAR, "

                + "Height CHAR, "
                + "Weight CHAR, "
                + "Consciousness CHAR, "
                + "Special_care_Record CHAR, "
                + "Diet CHAR, "
                + "Take_food_by CHAR, "
                + "Activity CHAR, "
                + "Complication_Record CHAR, "
                + "Medical_history_Record CHAR, "
                + "Medication_history_Record CHAR, "

                + "Wound_type CHAR, "
                + "Wound_location CHAR, "
                + "Injury_date CHAR, "
                + "Wound_size_Height CHAR, "
                + "wound_size_Width CHAR, "
                + "Wound_size_Depth CHAR, "
                + "Exudate CHAR, "
                + "Bleed CHAR, "
                + "Fistula CHAR, "
                + "Bad_tissue CHAR, "
                + "Expose CHAR, "
                + "Pain_index CHAR, "
                + "Near_skin_Wettability CHAR, "
                + "Near_skin_Color CHAR, "
                + "Near_skin_Rash CHAR, "
                + "Near_skin_Cellulitis CHAR, "
                + "BloodPressure CHAR, "
				+ "BloodGlucose CHAR, "
				+ "Med_Event_CaseId CHAR, "
				+ "Reserve CHAR"
                + "\t);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.info("DBPATIENT", "DHPD<-----onUpgrade: drop old DB ");
		// There is no migration: whatever the old and new versions are, the table is dropped and
		// recreated empty.
		db.execSQL("DROP TABLE IF EXISTS patients_data");
		onCreate(db);
	}
}
