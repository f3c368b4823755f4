/*
 * Records whether cellulitis is present near the skin each time the Yes/No radio selection
 * changes, and mirrors the choice in the activity's label.
 */
package app.boca;

import android.widget.RadioGroup;

import nds.boca.util.PatientRecord;

/**
 * Skin cellulitis checked change listener.
 * 蜂窩性組織炎(Near_skin_Cellulitis)回覆選項的監聽事件
 */
class SkinCellulitisListener implements RadioGroup.OnCheckedChangeListener {

  final PatientDataActivity activity;

  SkinCellulitisListener(PatientDataActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    String str_celulitis;
    switch (checkedId) {
      // The record gets a fixed literal rather than the localized label, so its stored value does
      // not depend on the UI language; any id other than Yes, including a cleared group, counts as
      // No.
      case R.id.rb_PatientData_SkinCellulitis_Yes:
        str_celulitis = activity.getResources().getString(R.string.Patient_Fistula_Yes);
        PatientRecord.setPatientField(activity.context, PatientDataActivity.recordName, "Near_skin_Cellulitis", "有");
        break;
      default:
        str_celulitis = activity.getResources().getString(R.string.Patient_Fistula_No);
        PatientRecord.setPatientField(activity.context, PatientDataActivity.recordName, "Near_skin_Cellulitis", "無");
        break;
    }
    activity.skinCellulitisText.setText(str_celulitis);
  }

}
