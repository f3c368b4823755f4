/*
 * Opens the ZXing capture screen, limited by the SCAN_MODE extra to one-dimensional barcodes. It
 * waits for the answer under request code 1, which the patient list activity receives in its
 * onActivityResult callback.
 */
package app.boca;

import android.content.Intent;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;

import nds.boca.util.Logger;

class ScanPatientClickListener implements View.OnClickListener
{
    final PatientListActivity	activity;

    ScanPatientClickListener(PatientListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("SCAN_MODE", "ONE_D_MODE");
        // startActivityForResult returns at once and the scan result arrives later, so nothing in
        // this method sees it.
        activity.startActivityForResult(intent, 1);

        Logger.debug("PLA", "PLA<--- findControl btn_addPatient_byScan result= "
                + intent.getStringExtra("SCAN_RESULT"));
    }
}
