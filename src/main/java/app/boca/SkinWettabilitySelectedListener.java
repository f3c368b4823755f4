/*
 * Turns the skin moisture spinner choice into a label and a fixed key for Near_skin_Wettability:
 * the shown text goes to the label, while the stored value is always Maceration, Dry or Normal.
 */
package app.boca;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

class SkinWettabilitySelectedListener implements OnItemSelectedListener {

    PatientCreateActivity activity;

    SkinWettabilitySelectedListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        //當您選擇一個項目時候

        String str = parent.getSelectedItem().toString();
        Logger.info("PCA", "PCA<--initViews sp_SkinWettability_Value 選擇: " + str);
        activity.skinMoistureLabel.setText(str);

        String wettability = "Normal";
        // Matching compares the item text to the resource strings, ignoring case; e.g. picking the
        // Dry string stores "Dry", and an item matching neither string stores "Normal".
        if (str.equalsIgnoreCase(activity.getResources().getString(R.string.Patient_SkinMoisture_Maceration))) {
            wettability = "Maceration";
        } else if (str.equalsIgnoreCase(activity.getResources().getString(R.string.Patient_SkinMoisture_Dry))) {
            wettability = "Dry";
        } else {
            wettability = "Normal";
        }

        PatientRecord.setPatientField(activity.appContext, PatientCreateActivity.patientId, "Near_skin_Wettability", wettability);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //未選擇時候的處理
    }
}
