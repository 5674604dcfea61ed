/*
 * Runs on the UI thread after the cache-clean thread ends and shows the success toast, or does
 * nothing when no callback was given.
 */
package com.bj.soft.hreader.setting;

final class CleanCacheDoneRunnable
  implements Runnable
{
  private final CacheCleanCallback callback;
  
  CleanCacheDoneRunnable(CleanCacheRunnable cleanRunnable, CacheCleanCallback callback)
  {
    this.callback = callback;
  }
  
  public final void run()
  {
    if (this.callback != null) {
      this.callback.showClearSuccess();
    }
  }
}
