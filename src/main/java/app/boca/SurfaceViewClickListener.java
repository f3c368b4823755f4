/*
 * Click handler on the camera preview surface. With an open camera it starts autofocus; with no
 * camera it shows a fixed error text in activity.messageView, coloured with the error colour.
 */
package app.boca;

import android.view.View;

import nds.boca.util.Logger;

class SurfaceViewClickListener implements View.OnClickListener {
	final TakePictureActivity activity;

	SurfaceViewClickListener(TakePictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.camera != null) {
			Logger.debug(
					TakePictureActivity.TAG,
					TakePictureActivity.TAG
					                + "<------surfaceView autoFocus callBack!");
			activity.camera.autoFocus(activity.autoFocusCallback);
		} else {
			Logger.debug(
					TakePictureActivity.TAG,
					TakePictureActivity.TAG
					                + "<------findCameraControl::onClick and myCamera is NULL");
			activity.messageView
					.setText("抱歉! 本 APP 無法支援您手機的照相功能, 請回上一頁...");
			// Selecting the TextView is what starts marquee scrolling when the view is set up for
			// it, so a long message can be read on one line.
			activity.messageView.setSelected(true);
			// Set font color again explicitly
			activity.messageView.setTextColor(activity.getResources()
					.getColor(R.color.ANCS_Error_String));

			// 開啟engineer mode, 於非拍照模式下點選,則啟動
			// Autofocus needs an open camera, and camera is null on this branch.
			if (PwtConfig.getEngineeringMode() && activity.camera != null) {
				activity.camera.autoFocus(activity.autoFocusCallback);
			}
		}
	}
}
