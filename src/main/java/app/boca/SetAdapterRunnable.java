/*
 * When run, attaches the activity's photoAdapter to its photoListView, so the list shows whatever
 * that adapter holds at that moment.
 */
package app.boca;

class SetAdapterRunnable implements Runnable {
    SetAdapterRunnable(PatientGalleryActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.photoListView.setAdapter(activity.photoAdapter);
    }

    final PatientGalleryActivity activity;
}
