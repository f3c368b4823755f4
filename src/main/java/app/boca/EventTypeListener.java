/*
 * Writes the chosen event type into the patient record named by the activity each time the
 * New/Modify radio selection changes.
 */
package app.boca;

import android.widget.RadioGroup;

import nds.boca.util.PatientRecord;

/**
 * Event type change listener.
 * 事件 New or Modify listener
 */
class EventTypeListener implements RadioGroup.OnCheckedChangeListener {

  final PatientDataActivity activity;

  EventTypeListener(PatientDataActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Any other id, such as -1 when the group is cleared, leaves the code empty, and that empty
    // value is still written to the record.
    String eventType = "";
    switch (checkedId) {
      case R.id.rb_PatientData_EventType_New:
        eventType = "1";
        break;
      case R.id.rb_PatientData_EventType_Modify:
        eventType = "2";
        break;
    }
    PatientRecord.setPatientField(activity.context, PatientDataActivity.recordName, "Event_Type", eventType);
  }

}
