/*
 * Shows a progress dialog and starts the shelf update check; ShelfCheckCallback or
 * UpdateDoneCallback hides the dialog when the check ends.
 */
package com.bj.soft.hreader.setting;

import android.view.View;

final class CheckUpdateClickListener implements View.OnClickListener
{
  private HReaderSettingAct currentAct;
  
  CheckUpdateClickListener(HReaderSettingAct settingAct)
  {
    this.currentAct = settingAct;
  }
  
  public final void onClick(View v)
  {
    this.currentAct.showProgressDialog("正在检查");
    this.currentAct.checkShelfUpdate();
  }
}
