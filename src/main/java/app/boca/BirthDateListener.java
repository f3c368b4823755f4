/*
 * Takes the date chosen in a date dialog, saves its parts in the screen's birth fields, and shows
 * it as a compact yyyyMMdd string in two views.
 */
package app.boca;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Locale;

class BirthDateListener implements DatePickerDialog.OnDateSetListener {
    final PatientDataActivity activity;

    BirthDateListener(PatientDataActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        activity.birthYear = year;

        activity.birthMonth = monthOfYear;

        activity.birthDay = dayOfMonth;

        // The picker's month is zero-based, so one is added. For example, 5 March 2001 arrives as
        // month 2 and becomes "20010305".
        String sBirthDate = String.format(Locale.getDefault(), "%04d%02d%02d", activity.birthYear, activity.birthMonth + 1, activity.birthDay);

        activity.dobField.setText(sBirthDate);

        activity.dobLabel.setText(sBirthDate);

        // Moves the screen's inline picker to the same date. Passing null registers no change
        // listener on it.
        activity.dobPicker.init(activity.birthYear, activity.birthMonth, activity.birthDay, null);
    }

}
