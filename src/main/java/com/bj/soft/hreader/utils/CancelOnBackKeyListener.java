/*
 * Key handler that consumes the Back key's down event, so Back does not run the dialog's own
 * handling. It cancels the dialog only when built with cancelable true. Every other key is passed
 * on by returning false.
 */
package com.bj.soft.hreader.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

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
    // Returning true consumes the key.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
    {
      // The loading dialog passes false, so Back there is swallowed and cancels nothing.
      if (this.cancelable) this.dialog.cancel();
      return true;
    }
    return false;
  }
}
