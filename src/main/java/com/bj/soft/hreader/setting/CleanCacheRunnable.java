/*
 * Deletes the download, cache and image directories on a background thread, then posts
 * CleanCacheDoneRunnable to the settings activity's UI thread so the success toast can appear.
 */
package com.bj.soft.hreader.setting;

import com.bj.soft.hreader.download.DownloadUtils;

import java.io.File;

final class CleanCacheRunnable
  implements Runnable
{
  private HReaderSettingAct currentAct;
  private final CacheCleanCallback callback;
  
  CleanCacheRunnable(HReaderSettingAct settingAct, CacheCleanCallback callback)
  {
    this.currentAct = settingAct;
    this.callback = callback;
  }
  
  public final void run()
  {
    try
    {
      String downloadPath = DownloadUtils.getDownloadPath();
      File downloadDir = new File(downloadPath);
      // A path that is missing or is not a directory is skipped without error.
      if ((downloadDir.exists()) && (downloadDir.isDirectory())) {
    	  DownloadUtils.deleteDir(downloadDir, null);
      }
      
      String cachePath = DownloadUtils.getCachePath();
      File cacheDir = new File(cachePath);
      if ((cacheDir.exists()) && (cacheDir.isDirectory())) {
    	  DownloadUtils.deleteDir(cacheDir, null);
      }

      String imagePath = DownloadUtils.getImagePath();
      File imageDir = new File(imagePath);
      if ((imageDir.exists()) && (imageDir.isDirectory())) {
    	  DownloadUtils.deleteDir(imageDir, null);
      }
    }
    catch (Exception e)
    {
      // An exception stops the remaining deletions but is only printed, so the success toast below
      // still appears.
      e.printStackTrace();
    }
    // Posted to the UI thread because the toast cannot be shown from this worker thread; it runs
    // whether or not the deletions succeeded.
    this.currentAct.runOnUiThread(new CleanCacheDoneRunnable(this, this.callback));
  }
}
