/*
 * Takes the injury date picked in PatientCreateActivity's date dialog. It stores year, zero-based
 * month and day on the activity, shows the date as yyyyMMdd on the label and the button, and moves
 * the inline picker to match.
 */
package app.boca;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class InjuryDateSetListener implements DatePickerDialog.OnDateSetListener {

    PatientCreateActivity activity;

    InjuryDateSetListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The month is kept zero-based, as the picker gives it, so the init call below can pass it
        // back unchanged.
        activity.injuryYear = year;
        activity.injuryMonth = monthOfYear;
        activity.injuryDay = dayOfMonth;
        String dateString;
        // monthOfYear is zero-based, so month index 0 prints as 01; the result is always eight
        // digits, yyyyMMdd.
        dateString = String.format("%04d%02d%02d", activity.injuryYear, activity.injuryMonth + 1, activity.injuryDay);
        activity.injuryDateLabel.setText(dateString);
        activity.injuryDateButton.setText(dateString);
        // Resyncs the inline picker with a null listener, so this causes no change callback.
        activity.injuryDatePicker.init(activity.injuryYear, activity.injuryMonth, activity.injuryDay, null);
    }
}
