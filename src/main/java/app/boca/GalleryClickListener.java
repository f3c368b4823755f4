/*
 * Turns taps in the patient gallery into screen changes for the PatientGalleryActivity it is built
 * with. The back button opens PatientDataActivity, and the main button opens MainActivity and
 * closes the gallery. Ids that match neither case are ignored.
 */
package app.boca;

import android.content.Intent;
import android.view.View;

import nds.boca.util.Logger;

public class GalleryClickListener implements View.OnClickListener {
    final PatientGalleryActivity activity;

    public GalleryClickListener(PatientGalleryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ActionBar_BACK: {
                Logger.info(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<--- btn_ActionBar_BACK = pressed");
                Intent personDataIntent = new Intent(activity, PatientDataActivity.class);
                // The extra records which screen sent the intent, under the key actFROM. Unlike
                // the main-button path, this path does not call finish, so the gallery stays on
                // the back stack beneath PatientDataActivity.
                personDataIntent.putExtra("actFROM", "PatientGalleryActivity");
                Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<---onStart gallery actFROM=" + "PatientGalleryActivity");
                activity.startActivity(personDataIntent);
                break;
            }
            case R.id.btn_PatientGallery_goMain: {
                Intent newIntent = new Intent(activity, MainActivity.class);
                activity.startActivity(newIntent);
                // Finishing the gallery after starting MainActivity removes it from the back
                // stack, so Back from the main screen does not return here.
                activity.finish();
                break;
            }
        }
    }
}
