/*
 * Opens QReaderSelectSexAct with true on tap, leaving settings open beneath it.
 */
package com.bj.soft.hreader.setting;

import android.view.View;

import com.bj.soft.hreader.app.QReaderSelectSexAct;

final class SelectSexClickListener
  implements View.OnClickListener
{
  private HReaderSettingAct currentAct;
  
  SelectSexClickListener(HReaderSettingAct settingAct)
  {
    this.currentAct = settingAct;
  }
  
  public final void onClick(View v)
  {
    QReaderSelectSexAct.start(this.currentAct, true);
  }
}
