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

        // Any earlier search is stopped first, then a fresh thread is started. running is set only
        // after start().
        activity.stopSearch();
        activity.searchThread = new PatientSearchThread2(activity);
        activity.searchThread.start();
        activity.running = true;
        activity.progressDialog.show();
    }
}
