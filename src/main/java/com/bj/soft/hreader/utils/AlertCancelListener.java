package com.bj.soft.hreader.utils;

import android.content.DialogInterface;

/**
 * Cancel listener that takes no action, whether a callback is set or not.
 */
final class AlertCancelListener
implements DialogInterface.OnCancelListener
{
  private final Callback callback;

  AlertCancelListener(Callback callback)
  {
    this.callback = callback;
  }

  public final void onCancel(DialogInterface dialogInterface)
  {
    if (this.callback != null);
  }
}
