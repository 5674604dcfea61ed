/*
 * Negative-button handler used by createAlertDialog: it dismisses the dialog, then calls the
 * wrapped listener when it is not null; null just dismisses.
 */
package com.bj.soft.hreader.utils;

import android.content.DialogInterface;

final class CancelWrapperListener
  implements DialogInterface.OnClickListener
{
  private final DialogInterface.OnClickListener listener;

  CancelWrapperListener(DialogInterface.OnClickListener listener)
  {
    this.listener = listener;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    if (this.listener != null)
    {
      dialog.dismiss();
      this.listener.onClick(dialog, which);
    }
    else
    {
      dialog.dismiss();
    }
  }
}
