/*
 * Single yes/no result, which DownloadUtils delivers on the UI thread.
 */
package com.bj.soft.hreader.download;

public interface BooleanCallback {
	void result(boolean isSuccess);
}
