package com.bj.soft.hreader.setting;

import android.view.View;

/**
 * Runs once the user confirms, starting the deletion on a named background thread.
 * CleanCacheRunnable gets the settings activity and a callback that later shows the success toast.
 */
final class ClearCacheConfirmListener implements View.OnClickListener {

	ClearCacheClickListener cacheClickListener;
	
	ClearCacheConfirmListener(ClearCacheClickListener cacheClickListener) {
		this.cacheClickListener = cacheClickListener;
	}

	@Override
	public void onClick(View v) {
		Thread thread = new Thread(new CleanCacheRunnable(
				this.cacheClickListener.settingAct, new CacheCleanCallback(this)));
        thread.setName("cleanCacheThread");
        thread.start();
	}

}
