/*
 * Asks the user to confirm before clearing the cache; only the confirm button's
 * ClearCacheConfirmListener starts the deletion.
 */
package com.bj.soft.hreader.setting;

import android.view.View;

final class ClearCacheClickListener implements View.OnClickListener
{
  final HReaderSettingAct settingAct;
  
  ClearCacheClickListener(HReaderSettingAct settingAct) {
	  this.settingAct = settingAct;
  }
  
  public final void onClick(View v)
  {
	  HReaderSettingAct.showConfirmDialog(settingAct, "您确定要删除缓存文件吗?", true, 
			  new ClearCacheConfirmListener(this), null);
  }
}
