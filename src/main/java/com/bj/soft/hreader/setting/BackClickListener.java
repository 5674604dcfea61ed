/*
 * Closes the settings screen on tap; the activity's finish override adds the slide-out animation.
 */
package com.bj.soft.hreader.setting;

import android.view.View;

final class BackClickListener implements View.OnClickListener
{
  private HReaderSettingAct currentAct;
  
  BackClickListener(HReaderSettingAct settingAct)
  {
    this.currentAct = settingAct;
  }
  
  public final void onClick(View v)
  {
    this.currentAct.finish();
  }
}
