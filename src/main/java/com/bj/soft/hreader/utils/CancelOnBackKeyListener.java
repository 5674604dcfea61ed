package com.bj.soft.hreader.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Swallows the back key so the dialog closes only if cancelable is true.
 */
final class CancelOnBackKeyListener
  implements DialogInterface.OnKeyListener
{
  private final boolean cancelable;
  private final Dialog dialog;

  CancelOnBackKeyListener(boolean cancelable, Dialog dialog)
  {
    this.cancelable = cancelable;
    this.dialog = dialog;
  }

  public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
  {
    // 4 is the back key code and 0 is the key-down action; returning true consumes it.
    if ((keyCode == 4) && (event.getAction() == 0))
    {
      if (this.cancelable) this.dialog.cancel();
      return true;
    }
    return false;
  }
}
