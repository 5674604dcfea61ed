/*
 * Flips the volume-page preference on tap. The value read from DownloadUtils picks the switch
 * image to show, and setVolumePage stores the opposite value, so the picture matches the saved
 * flag.
 */
package com.bj.soft.hreader.setting;

import android.view.View;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;

final class VolumePageClickListener implements View.OnClickListener
{
  private HReaderSettingAct currentAct;
  
  VolumePageClickListener(HReaderSettingAct settingAct)
  {
    this.currentAct = settingAct;
  }
  
  public final void onClick(View view)
  {
    if (DownloadUtils.isVolumePage())
    {
      int offRes = ResourceUtils.getResId(this.currentAct.getApplicationContext(), "drawable", "hreader_switch_off");
      this.currentAct.volumePageSwitch.setImageResource(offRes);
      DownloadUtils.setVolumePage(false);
    }
    else
    {
      int onRes = ResourceUtils.getResId(this.currentAct.getApplicationContext(), "drawable", "hreader_switch_on");
      this.currentAct.volumePageSwitch.setImageResource(onRes);
      DownloadUtils.setVolumePage(true);
    }
  }
}
