/*
 * Opens the login screen with an empty string argument, then closes settings so going back from
 * login does not return here.
 */
package com.bj.soft.hreader.setting;

import android.view.View;

import com.bj.soft.hreader.app.QReaderLoginActivity;

final class LogoutClickListener implements View.OnClickListener
{
  private HReaderSettingAct currentAct;
  
  LogoutClickListener(HReaderSettingAct settingAct)
  {
    this.currentAct = settingAct;
  }
  
  public final void onClick(View v)
  {
    QReaderLoginActivity.start(this.currentAct, "");
    this.currentAct.finish();
  }
}
