/*
 * Toggles automatic buying on each tap. The flag read from DownloadUtils picks the switch image to
 * show on the settings screen, and the opposite value is stored under pre_key_auto_buy.
 */
package com.bj.soft.hreader.setting;

import android.view.View;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;

final class AutoBuyClickListener implements View.OnClickListener
{
  private HReaderSettingAct currentAct;
  
  AutoBuyClickListener(HReaderSettingAct settingAct)
  {
    this.currentAct = settingAct;
  }
  
  public final void onClick(View view)
  {
    // Every tap clears pre_key_first_auto_buy, whichever way the switch goes, before the current
    // state is read.
    DownloadUtils.putBoolean("pre_key_first_auto_buy", false);
    if (DownloadUtils.isAutoBuy())
    {
      int offRes = ResourceUtils.getResId(this.currentAct.getApplicationContext(), "drawable", "hreader_switch_off");
      this.currentAct.autoBuySwitch.setImageResource(offRes);
      DownloadUtils.putBoolean("pre_key_auto_buy", false);
    }
    else
    {
      int onRes = ResourceUtils.getResId(this.currentAct.getApplicationContext(), "drawable", "hreader_switch_on");
      this.currentAct.autoBuySwitch.setImageResource(onRes);
      DownloadUtils.putBoolean("pre_key_auto_buy", true);
    }
  }
}
