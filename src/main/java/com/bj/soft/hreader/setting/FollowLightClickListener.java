/*
 * Toggles whether screen brightness follows the system. Each tap updates the switch image and the
 * stored flag, then applies a brightness at once.
 */
package com.bj.soft.hreader.setting;

import android.view.View;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;

final class FollowLightClickListener
  implements View.OnClickListener
{
  private HReaderSettingAct currentAct;
  
  FollowLightClickListener(HReaderSettingAct settingAct)
  {
    this.currentAct = settingAct;
  }
  
  public final void onClick(View v)
  {
    if (DownloadUtils.isFollowSystemLight())
    {
      int offRes = ResourceUtils.getResId(this.currentAct.getApplicationContext(), "drawable", "hreader_switch_off");
      this.currentAct.followLightSwitch.setImageResource(offRes);
      DownloadUtils.putBoolean("pre_key_follow_setting_light", false);
      // Turning it off reapplies the app's own brightness, read from the stored slider value.
      int lightProgress = DownloadUtils.getScreenLight(this.currentAct.getApplicationContext());
      DownloadUtils.setScreenLight(this.currentAct, lightProgress);
      // Returning here keeps the on branch below for taps made while the flag was false.
      return;
    }
    
    int onRes = ResourceUtils.getResId(this.currentAct.getApplicationContext(), "drawable", "hreader_switch_on");
    this.currentAct.followLightSwitch.setImageResource(onRes);
    DownloadUtils.putBoolean("pre_key_follow_setting_light", true);
    // -1 is passed in place of a slider value when following the system is turned on.
    DownloadUtils.setScreenLight(this.currentAct, -1);
  }
}
