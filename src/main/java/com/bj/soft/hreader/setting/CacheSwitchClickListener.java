/*
 * Flips the delete-book preference on each tap. The value read from DownloadUtils picks the switch
 * image, and setDeleteBookOn stores the opposite value, so the picture and the saved flag move
 * together.
 */
package com.bj.soft.hreader.setting;

import android.view.View;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;

final class CacheSwitchClickListener implements View.OnClickListener
{
  private HReaderSettingAct currentAct;
  
  CacheSwitchClickListener(HReaderSettingAct settingAct)
  {
    this.currentAct = settingAct;
  }
  
  public final void onClick(View view)
  {
    // The value is read once here, and both branches act on it; with true the image goes off and
    // false is saved.
    if (DownloadUtils.isDeleteBookOn())
    {
      int offRes = ResourceUtils.getResId(this.currentAct.getApplicationContext(), "drawable", "hreader_switch_off");
      this.currentAct.cacheSwitch.setImageResource(offRes);
      DownloadUtils.setDeleteBookOn(false);
    }
    else
    {
      int onRes = ResourceUtils.getResId(this.currentAct.getApplicationContext(), "drawable", "hreader_switch_on");
      this.currentAct.cacheSwitch.setImageResource(onRes);
      DownloadUtils.setDeleteBookOn(true);
    }
  }
}
