package app.boca;

import android.view.View;

import nds.boca.util.Logger;

class PatientSearchClickListener implements View.OnClickListener
{
    final PatientSearchActivity activity;

    PatientSearchClickListener(PatientSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Logger.debug("PSA", "PSA<-- initView() btn_PatientSearch_Submit setOnClickListener: "+ activity.cardIdInput.getText().toString());

        // Any earlier search is stopped first, then a fresh thread is started. running is set
        // before start(), because the thread's loop tests it.
        activity.stopSearch();
        activity.searchThread = new SearchRequestThread(activity);
        activity.running = true;
        activity.searchThread.start();
        activity.progressDialog.show();
    }
}
