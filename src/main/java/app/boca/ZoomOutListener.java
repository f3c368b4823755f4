/*
 * Zoom-out button handler. It lowers activity.zoomLevel by 2, floored at 0 (e.g. 1 becomes 0), and
 * shows the level in a toast. It then restarts the preview and applies the zoom through
 * cameraParams.
 */
package app.boca;

import android.view.View;
import android.widget.Toast;

class ZoomOutListener implements View.OnClickListener {
	final TakePictureActivity activity;

	ZoomOutListener(TakePictureActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.zoomLevel -= 2;
		if(activity.zoomLevel < 0){
			activity.zoomLevel = 0;
		}
		String strZoom = "Zoom Out = " + activity.zoomLevel + "/" + activity.maxZoom;
        Toast.makeText(activity.appContext, strZoom, Toast.LENGTH_SHORT).show();
        activity.cameraParams.setZoom(activity.zoomLevel);
        activity.camera.stopPreview();
        activity.camera.startPreview();
        activity.camera.setParameters(activity.cameraParams);
	}
}
