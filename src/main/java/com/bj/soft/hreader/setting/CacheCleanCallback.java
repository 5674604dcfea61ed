package com.bj.soft.hreader.setting;

import android.widget.Toast;

/**
 * Shows the success toast. CleanCacheDoneRunnable calls it on the UI thread.
 */
public class CacheCleanCallback {

	final ClearCacheConfirmListener confirmListener;
	
	CacheCleanCallback(ClearCacheConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}
	
	public void showClearSuccess() {
		Toast.makeText(confirmListener.cacheClickListener.settingAct, "缓存清理成功", Toast.LENGTH_LONG).show();
	}
	
}
