/*
 * Applies and stores screen brightness as the slider moves, and turns off follow-system brightness
 * when the user starts dragging.
 */
package com.bj.soft.hreader.setting;

import android.widget.SeekBar;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;

final class ScreenLightSeekListener implements SeekBar.OnSeekBarChangeListener
{
  private HReaderSettingAct currentAct;
  
  ScreenLightSeekListener(HReaderSettingAct settingAct)
  {
    this.currentAct = settingAct;
  }
  
  /**
   * Also runs for changes made in code, such as setProgress in onCreate; fromUser is not checked,
   * so those changes are applied and stored too.
   */
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
	DownloadUtils.log("devTest", "onProgressChanged:" + progress);
    seekBar.setProgress(progress);
    DownloadUtils.setScreenLight(this.currentAct, progress);
    DownloadUtils.putInt("pre_key_screen_light", progress);
  }
  
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
    DownloadUtils.log("devTest", "onStartTrackingTouch");
    // Only the switch image and the flag change here; the brightness itself is set by the
    // following onProgressChanged calls.
    int offRes = ResourceUtils.getResId(this.currentAct.getApplicationContext(), "drawable", "hreader_switch_off");
    this.currentAct.followLightSwitch.setImageResource(offRes);
    DownloadUtils.putBoolean("pre_key_follow_setting_light", false);
  }
  
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
