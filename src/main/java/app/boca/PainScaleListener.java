/*
 * Shows the pain seek bar's position as text such as 7/10 in PatientDataActivity's static
 * painScaleText. The start and stop touch callbacks do nothing.
 */
package app.boca;

import android.widget.SeekBar;

/**
 * Pain scale change listener.
 * 疼痛量表的監聽事件
 */
class PainScaleListener implements SeekBar.OnSeekBarChangeListener {

  final PatientDataActivity activity;

  PainScaleListener(PatientDataActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUserTouch) {
    String value = Integer.toString(progress);
    value += "/10";
    // painScaleText is assigned in PatientDataActivity.onCreate before this listener is
    // registered, so it is already set when the first change arrives.
    PatientDataActivity.painScaleText.setText(value);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

}
