package com.bj.soft.hreader.app;

import android.app.Application;
import android.content.Context;

import com.bj.soft.hreader.push.QReaderIntentService;
import com.igexin.sdk.PushManager;

/**
 * Sets the static contexts that DownloadUtils and UserStore read; they are null until onCreate has
 * run.
 */
public class QReaderApplication extends Application {

	/** The same application under the three names the code reads it by. */
	public static Context appContext;
	public static QReaderApplication instance;
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = this;
		context = this;
		PushManager.getInstance().registerPushIntentService(this, QReaderIntentService.class);
	}
}
