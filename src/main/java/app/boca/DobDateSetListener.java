/*
 * Stores a date of birth picked in the dialog on PatientDataActivity and shows it as yyyyMMdd on
 * both the button and the text field. It then saves the date to the patient record and
 * re-initialises the picker.
 */
package app.boca;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Locale;

import nds.boca.util.PatientRecord;

class DobDateSetListener implements DatePickerDialog.OnDateSetListener{
	final PatientDataActivity activity;

	DobDateSetListener(PatientDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int Year, int monthOfYear, int dayOfMonth) {
		activity.dobYear = Year;
		activity.dobMonth = monthOfYear;
		activity.dobDay = dayOfMonth;

		// The month from DatePicker is zero-based, hence the +1: year 1990, month 0, day 5 gives
		// "19900105".
		String date_str = String.format(Locale.getDefault(),"%04d%02d%02d",activity.dobYear,activity.dobMonth + 1,activity.dobDay);
		activity.dobButton.setText(date_str);
		activity.dobText.setText(date_str);      //set the chosen date to dobText
		// 更新數據庫中的DOB信息
		PatientRecord.setPatientField(activity.context, PatientDataActivity.patientId, "DOB", date_str);

		// Re-initialising sets the picker to the chosen date when it is next shown.
		activity.dobPicker.init(activity.dobYear,activity.dobMonth,activity.dobDay,null);
	}
}
