/*
 * Click handler for the gallery's previous-page control. It only writes a log line under
 * PatientGalleryActivity.logTag and leaves the displayed page unchanged.
 */
package app.boca;

import android.view.View;

import nds.boca.util.Logger;

class PrevPageClickListener implements View.OnClickListener {
    PrevPageClickListener(PatientGalleryActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<--initViews, Navigate --> PrevPage");
        
    }

    final PatientGalleryActivity activity;
}
