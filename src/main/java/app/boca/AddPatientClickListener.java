/*
 * Builds and shows the add-patient dialog each time its button is clicked. The dialog has a
 * one-letter field and a nine-digit field side by side, a helper line below them, and confirm and
 * cancel buttons. Confirm starts disabled; the watchers attached after show() keep the helper text
 * current and enable confirm only when the digit field holds exactly nine characters.
 * AddPatientPositiveListener then joins both fields into a ten-character card id.
 */
package app.boca;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import nds.boca.util.Logger;

class AddPatientClickListener implements View.OnClickListener
{
    final PatientListActivity	activity;

    AddPatientClickListener(PatientListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Logger.debug("PLA", "PLA<--btn_addPatient onClick");

        // The builder and every view use the static PatientListActivity.appContext, so that
        // context must be set, and must be able to host a dialog, before any click arrives.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PatientListActivity.appContext);
        /** Setting the icon image to use with this custom dialog */
        alertDialogBuilder.setIcon(R.drawable.ic_menu_invite);
        /** Setting the title for the custom dialog */
        alertDialogBuilder.setTitle(PatientListActivity.appContext.getString(R.string.PatientList_Btn_AddPatient_String));

        /** Setting a message to be displayed along with the custom dialog */
        alertDialogBuilder.setMessage(PatientListActivity.appContext.getString(R.string.PatientList_Alert_AddPatient_Msg_String));

        /** Setting the content for the custom dialog */
        LinearLayout idLayout = new LinearLayout(PatientListActivity.appContext);
        idLayout.setOrientation(LinearLayout.HORIZONTAL);
        idLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The letter field accepts one character, and the keyboard flag only asks for capitals,
        // which is why AddPatientPositiveListener upper-cases the letter again.
        final EditText idText = new EditText(PatientListActivity.appContext);
        idText.setHint("A");
        idText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        idText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        idText.setSingleLine(true);
        idLayout.addView(idText);

        final EditText customText = new EditText(PatientListActivity.appContext);
        // The digit field holds at most nine number characters, so with the letter the card id is
        // at most ten, e.g. "A" plus "987654321" gives "A987654321".
        customText.setHint("987654321");
        customText.setInputType(InputType.TYPE_CLASS_NUMBER);
        customText.setSingleLine(true);
        customText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        idLayout.addView(customText);

        /** Creating a TextView to show the message in the dialog */
        final TextView helper = new TextView(PatientListActivity.appContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        helper.setLayoutParams(params);
        helper.setGravity(Gravity.BOTTOM | Gravity.END);
        helper.setText("");

        LinearLayout layout = new LinearLayout(PatientListActivity.appContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(idLayout);
        layout.addView(helper);
        alertDialogBuilder.setView(layout);

        // set positive button: Yes message
        alertDialogBuilder.setPositiveButton(
                PatientListActivity.appContext.getString(R.string.PatientList_Alert_AddPatient_Positive_String),
                new AddPatientPositiveListener(this, idText, customText));

        // set negative button: No message
        alertDialogBuilder.setNegativeButton(PatientListActivity.appContext.getString(R.string.PatientList_Alert_AddPatient_Negative_String),
                new AddPatientNegativeListener(this));

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
        // getButton returns null until the dialog is shown, so confirm can only be disabled after
        // show(); it stays disabled until PatientIdTextWatcher counts nine digits.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        idText.addTextChangedListener(new PatientLetterTextWatcher(this,idText, customText));

        // Only the digit field's watcher gets the dialog, so the enabled state depends on the
        // digit count alone; an empty letter field still lets confirm be pressed.
        customText.addTextChangedListener(new PatientIdTextWatcher(this,customText, helper, alertDialog));
    }

}
