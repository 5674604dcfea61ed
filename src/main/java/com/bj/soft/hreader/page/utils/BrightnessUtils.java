package com.bj.soft.hreader.page.utils;

import android.app.Activity;

import com.bj.soft.hreader.download.DownloadUtils;

/**
 * Window brightness of the reader; the settings screen applies it through DownloadUtils.setScreenLight.
 */
public class BrightnessUtils
  {
  /** level as stored under pre_key_screen_light. */
  public static void setBrightness(Activity activity, int level)
    {
      // The level goes through unchanged, with no scaling here.
      DownloadUtils.setScreenLight(activity, level);
    }

  /** Back to the system's brightness. */
  public static void setDefaultBrightness(Activity activity)
    {
      // -1 is the value that hands the level back to the system.
      DownloadUtils.setScreenLight(activity, -1);
    }
  }
