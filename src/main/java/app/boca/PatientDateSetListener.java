/*
 * Handles a date of birth chosen in a date picker dialog. It stores year, month and day on the
 * create-patient activity. It formats them as YYYYMMDD for the label, the button and the patient
 * record field DOB, then resets the activity's inline picker to the same date.
 */
package app.boca;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Locale;

import nds.boca.util.PatientRecord;

class PatientDateSetListener
implements DatePickerDialog.OnDateSetListener {

	final PatientCreateActivity activity;
	
    PatientDateSetListener (PatientCreateActivity _activity){  
        activity = _activity;
    }
    
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
	    // set selected date into textview
		activity.dobYear = year;
		// The month arrives zero-based from the picker and is stored that way; only the formatted
		// string adds 1.
		activity.dobMonth = month;
		activity.dobDay = day;

		// For example, 2 March 1950 arrives as year 1950, month 2 and day 2, and is formatted as
		// 19500302.
		String datestring = String.format(Locale.getDefault(), "%04d%02d%02d", activity.dobYear, activity.dobMonth+1, activity.dobDay);
		activity.dobLabel.setText(datestring);					// YYYYMMDD
        activity.dobButton.setText(datestring);               // YYYYMMDD
        
        PatientRecord.setPatientField(activity.context, PatientCreateActivity.patientId, "DOB", datestring);

        // Passing null as the listener moves the inline picker to the new date without attaching a
        // change listener.
        activity.dobPicker.init(activity.dobYear, activity.dobMonth, activity.dobDay, null);
	}

}
