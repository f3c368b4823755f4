/*
 * Records how the patient takes food, from a radio group on the create-patient screen. The checked
 * id becomes TubeFeeding or Others, and any other id becomes Mouth. The value is shown in
 * takeFoodByLabel and saved under Take_food_by.
 */
package app.boca;

import android.widget.RadioGroup;

import nds.boca.util.PatientRecord;

class PatientTakeFoodByListener
implements RadioGroup.OnCheckedChangeListener {
	
	final PatientCreateActivity activity;
	
	PatientTakeFoodByListener(PatientCreateActivity _activity) {
		activity = _activity;
	}
  
	@Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the RadioButton selected
    	
    	String value = "Mouth";
        switch(checkedId) {
            case R.id.rb_PatientCreate_TakeFoodBy_TubeFeeding:
                value = "TubeFeeding";
                break;

            case R.id.rb_PatientCreate_TakeFoodBy_Others:
            	value = "Others";
                break;

            default:
            	value = "Mouth";
                break;
        }
        
        // The same string serves for both display and storage, unlike the separate label and code
        // used for the activity level.
        activity.takeFoodByLabel.setText(value);
        PatientRecord.setPatientField(activity.context, PatientCreateActivity.patientId, "Take_food_by", value);
    }
}
