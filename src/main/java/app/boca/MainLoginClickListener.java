package app.boca;

import android.content.Intent;
import android.view.View;

class MainLoginClickListener implements View.OnClickListener {
	
	final MainActivity activity;

	MainLoginClickListener (MainActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onClick(View v) {
		// The system UI is hidden on every click; login opens only when the network is available.
		activity.systemUiHelper.hide();
		if (activity.isNetworkAvailable() == true) {
			Intent intent = new Intent(activity, LoginMenuActivity.class);
			activity.startActivity(intent);
		}
	}
}
