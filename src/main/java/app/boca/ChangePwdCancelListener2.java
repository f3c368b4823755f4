package app.boca;

import android.content.DialogInterface;

class ChangePwdCancelListener2 implements DialogInterface.OnCancelListener {

    ChangePwdActivity activity;

    ChangePwdCancelListener2(ChangePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.progressDialog.dismiss();
    }
}
