/*
 * Ends the shelf update check started from settings, hiding the progress dialog and showing the
 * done toast once CheckUpParser reports the check finished.
 */
package com.bj.soft.hreader.setting;

import android.widget.Toast;

import com.bj.soft.hreader.app.ChapterCheckListener;

final class UpdateDoneCallback implements ChapterCheckListener
{
  private HReaderSettingAct currentAct;
  
  UpdateDoneCallback(HReaderSettingAct settingAct)
  {
    this.currentAct = settingAct;
  }
  
  @Override
  public final void onUpdateChecked()
  {
    this.currentAct.hideProgressDialog();
    Toast.makeText(this.currentAct, "图书已更新", Toast.LENGTH_LONG).show();
  }
}
