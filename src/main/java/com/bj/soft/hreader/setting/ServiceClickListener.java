/*
 * Opens the customer service dialog with the id of the user HReaderSettingAct loaded in onResume,
 * or an empty string when no user info was found.
 */
package com.bj.soft.hreader.setting;

import android.view.View;

final class ServiceClickListener
  implements View.OnClickListener
{
  private HReaderSettingAct currentAct;
  
  ServiceClickListener(HReaderSettingAct settingAct)
  {
    this.currentAct = settingAct;
  }
  
  public final void onClick(View v)
  {
    String userId = "";
    if (this.currentAct.userInfo != null) {
      userId = this.currentAct.userInfo.mUserId;
    }
    this.currentAct.showKfDialog(userId);
  }
}
