/*
 * Watches the first field of the add-patient dialog. A non-letter typed first empties the field,
 * and a single letter moves focus to the digit field.
 */
package app.boca;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the one-character field of the add-patient dialog to a single letter, and moves on to the
 * digit field once the letter is in.
 */
class PatientLetterTextWatcher implements TextWatcher
{
    private final EditText customText;
    final AddPatientClickListener	owner;

    PatientLetterTextWatcher(AddPatientClickListener owner, final EditText idText, final EditText customText)
    {
        this.owner = owner;
        this.customText = customText;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // A digit or symbol is dropped, so the card id always starts with a letter.
        if (s.length() > 0 && !Character.isLetter(s.charAt(0))) {
            // clear() edits the Editable, so afterTextChanged runs again on the now empty text,
            // which the length check lets through unchanged.
            s.clear();
        } else if (s.length() == 1) {
            // Only a length of exactly one moves focus; longer text that starts with a letter
            // stays where it is.
            customText.requestFocus();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }
}
