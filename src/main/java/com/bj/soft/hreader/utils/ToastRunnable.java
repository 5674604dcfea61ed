/*
 * Runnable that shows a toast from the stored activity, message and duration; showToast posts it
 * with runOnUiThread, so Toast.makeText runs on the UI thread.
 */
package com.bj.soft.hreader.utils;

import android.app.Activity;
import android.widget.Toast;

final class ToastRunnable
  implements Runnable
{
  private final Activity activity;
  private final String message;
  private final int duration;

  ToastRunnable(Activity activity, String message, int duration)
  {
    this.activity = activity;
    this.message = message;
    this.duration = duration;
  }

  public final void run()
  {
    Toast.makeText(this.activity, this.message, this.duration).show();
  }
}
