package app.boca;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

class WoundTypeSelectedListener implements OnItemSelectedListener {

    PatientCreateActivity activity;

    WoundTypeSelectedListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
        String str = arg0.getSelectedItem().toString();
        Logger.info("PCA", "PCA<--initViews sp_WoundType_Value = [" + arg2 + "]" + str);
        activity.woundTypeLabel.setText(str);
        // Stores the pwtValues entry at the spinner position rather than the shown text; that
        // array must follow the spinner's order.
        PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Wound_type", PwtConfig.pwtValues[arg2]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        //nothing
    }
}
