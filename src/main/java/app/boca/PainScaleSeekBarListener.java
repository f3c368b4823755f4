/*
 * Shows the pain bar's position as text, e.g. progress 7 becomes "7/10"; nothing is stored, and
 * the "/10" suffix is fixed text.
 */
package app.boca;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

class PainScaleSeekBarListener implements OnSeekBarChangeListener {

    PatientCreateActivity activity;

    PainScaleSeekBarListener(PatientCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        PatientCreateActivity.painValueLabel.setText(Integer.toString(progress) + "/10");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
