/*
 * Saves the state of one special-care checkbox. Each click stores the box's new checked state
 * under PSC_002 for the patient named in the static PatientDataActivity.recordName.
 */
package app.boca;

import android.view.View;
import android.widget.CheckBox;

import nds.boca.util.PatientRecord;

/**
 * PSC item 2 check listener.
 * Special Care & Consideration (特殊護理與治療考量)的事件
 */
class PscCheckBox002Listener implements View.OnClickListener {

  final PatientDataActivity activity;

  PscCheckBox002Listener(PatientDataActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // A CheckBox toggles itself before its click listener runs, so this is the state after the
    // click.
    boolean checked = ((CheckBox) v).isChecked();
    PatientRecord.setSpecialCareRecord(activity.context, PatientDataActivity.recordName, "PSC_002", checked);
  }

}
