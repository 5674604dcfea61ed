package com.bj.soft.hreader.utils;

import android.content.DialogInterface;

import com.amap.api.fence.c;

/**
 * Cancel listener that takes no action, whether fence is set or not.
 */
final class LoadingCancelListener
  implements DialogInterface.OnCancelListener
{
  private final c fence;

  LoadingCancelListener(c fence)
  {
    this.fence = fence;
  }

  public final void onCancel(DialogInterface dialogInterface)
  {
    if (this.fence != null);
  }
}
