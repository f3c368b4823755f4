/*
 * Creates and opens the local SQLite database of practitioner accounts: one users table whose
 * columns are all declared CHAR, apart from the autoincrement key.
 */
package app.boca;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens practitioners.db, which holds the users table of PractitionerRecords.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	public DatabaseHelper(Context context) {
		// This is version 1. Raising the number makes SQLiteOpenHelper call onUpgrade, which here
		// leaves the schema as it is.
		super(context, "practitioners.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets the statement run without error on a file that already has the table.
		db.execSQL("CREATE TABLE IF NOT EXISTS users "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "is_active CHAR, account CHAR, password CHAR, lastname CHAR, firstname CHAR, "
				+ "middlename CHAR, suffix CHAR, medical_group CHAR, dept CHAR, title CHAR, phone CHAR);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
