/*
 * Watches the nine-digit field of the add-patient dialog and, after each change, tells the user
 * how many digits are still missing. It enables the dialog's confirm button only at exactly nine
 * digits; only onTextChanged acts, and the other two callbacks are empty.
 */
package app.boca;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

class PatientIdTextWatcher implements TextWatcher
{
    private final EditText customText;
    private final TextView helper;
    private final AlertDialog alertDialog;
    final AddPatientClickListener	owner;

    PatientIdTextWatcher(AddPatientClickListener owner, final EditText customText, TextView helper, AlertDialog alertDialog)
    {
        this.owner = owner;
        this.customText = customText;
        this.helper = helper;
        this.alertDialog = alertDialog;
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // The length is read from the field rather than from s; both hold the updated text at this
        // point.
        int counted = customText.getText().toString().length();
        // Counts above nine cannot occur because of the field's length filter; e.g. five digits
        // report that four more are needed and keep confirm disabled.
        if (counted != 9) {
            customText.requestFocus();
            helper.setText("請填入9位數字, 尚需" + (9-counted) + "位數");
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else {
            // At nine digits the helper asks the user to press the add button at the lower right,
            // and confirm is enabled.
            helper.setText("已填入" + counted + "位數字, 請按右下新增鈕");
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }
}
