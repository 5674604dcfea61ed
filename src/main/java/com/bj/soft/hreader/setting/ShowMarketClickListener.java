/*
 * Toggles whether the market is shown. The value is read once at tap time; it picks the switch
 * image, and its inverse is stored under qr_is_show_market.
 */
package com.bj.soft.hreader.setting;

import android.view.View;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;

final class ShowMarketClickListener implements View.OnClickListener
{
  private HReaderSettingAct currentAct;
  
  ShowMarketClickListener(HReaderSettingAct settingAct)
  {
    this.currentAct = settingAct;
  }
  
  public final void onClick(View view)
  {
    boolean isShown = DownloadUtils.isShowMarket();
    if (isShown)
    {
      int offRes = ResourceUtils.getResId(this.currentAct.getApplicationContext(), "drawable", "hreader_switch_off");
      this.currentAct.showMarketSwitch.setImageResource(offRes);
      // Both branches store !isShown: with isShown true this writes false, and with false it
      // writes true.
      DownloadUtils.putBoolean("qr_is_show_market", !isShown);
    }
    else
    {
      int onRes = ResourceUtils.getResId(this.currentAct.getApplicationContext(), "drawable", "hreader_switch_on");
      this.currentAct.showMarketSwitch.setImageResource(onRes);
      DownloadUtils.putBoolean("qr_is_show_market", !isShown);
    }
  }
}
