/*
 * Click handler for the gallery's next-page control. It only logs the navigation under
 * PatientGalleryActivity.logTag and changes no state.
 */
package app.boca;

import android.view.View;

import nds.boca.util.Logger;

class NextPageClickListener implements View.OnClickListener {
    NextPageClickListener(PatientGalleryActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<--initViews, Navigate --> NextPage");
        
    }
    
    final PatientGalleryActivity activity;
}
