package app.boca;

import android.view.View;

import nds.boca.util.Logger;

public class BackButtonClickListener implements View.OnClickListener {
    final PatientSearchActivity activity;

    public BackButtonClickListener(PatientSearchActivity activity) {
        this.activity = activity;
    }

    /**
     * onClick: AppView handle title bar button click event
     *
     * @param v: Current active view coming from which button
     */
    @Override
    public void onClick(View v) {
        // Only the action-bar back button is handled. Clicks from other views have no effect.
        switch (v.getId()) {

            /* User hit "back arrows" icon on the action bar */
            case R.id.btn_ActionBar_BACK:
                Logger.info("PSA", "PSA<--- btn_ActionBar_BACK = pressed");
                // Uses the activity's own back handling, the same as the system back key.
                activity.onBackPressed();
                break;
        }
    }
}
