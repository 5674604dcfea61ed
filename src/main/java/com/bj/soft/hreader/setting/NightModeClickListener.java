/*
 * Switches night mode on tap. The stored flag decides the new state: the switch image and the
 * saved flag are updated, and the inherited day or night window is shown so the change takes
 * effect at once.
 */
package com.bj.soft.hreader.setting;

import android.view.View;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;

final class NightModeClickListener implements View.OnClickListener
{
  private HReaderSettingAct currentAct;
  
  NightModeClickListener(HReaderSettingAct settingAct)
  {
    this.currentAct = settingAct;
  }
  
  public final void onClick(View view)
  {
    if (DownloadUtils.isNightMode())
    {
      int offRes = ResourceUtils.getResId(this.currentAct.getApplicationContext(), "drawable", "hreader_switch_off");
      this.currentAct.nightModeSwitch.setImageResource(offRes);
      // Night mode is saved with putCommonBoolean under its own key, not with putBoolean like the
      // other toggles.
      DownloadUtils.putCommonBoolean("hreader_common_night_mode", false);
      this.currentAct.showDayWindow();

    }
    else
    {
      int onRes = ResourceUtils.getResId(this.currentAct.getApplicationContext(), "drawable", "hreader_switch_on");
      this.currentAct.nightModeSwitch.setImageResource(onRes);
      DownloadUtils.putCommonBoolean("hreader_common_night_mode", true);
      this.currentAct.showNightWindow();
    }
  }
}
