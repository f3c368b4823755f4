/*
 * Routes a click on the action bar back button to the patient list activity's onBackPressed after
 * logging it. A click from a view with any other id falls to the default branch and does nothing.
 */
package app.boca;

import android.view.View;

import nds.boca.util.Logger;

public class ActionBarBackClickListener implements View.OnClickListener {

    final PatientListActivity activity;

    public ActionBarBackClickListener(PatientListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ActionBar_BACK:
                Logger.info("PLA", "PLA<--- btn_ActionBar_BACK = pressed");
                activity.onBackPressed();

                break;
            default:
                break;
        }

    }
}
