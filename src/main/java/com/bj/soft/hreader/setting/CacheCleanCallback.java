package com.bj.soft.hreader.setting;

import android.widget.Toast;

/**
 * Shows the success toast. CleanCacheDoneRunnable calls it on the UI thread, and the duration of 1
 * is Toast.LENGTH_LONG.
 */
public class CacheCleanCallback {

	final ClearCacheConfirmListener confirmListener;
	
	CacheCleanCallback(ClearCacheConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}
	
	public void showClearSuccess() {
		Toast.makeText(confirmListener.cacheClickListener.settingAct, "缓存清理成功", 1).show();
	}
	
}
