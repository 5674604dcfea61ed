/*
 * Positive-button handler used by showConfirmDialog: it dismisses the dialog first, then passes
 * the click to the wrapped listener if one was given; a null listener only dismisses.
 */
package com.bj.soft.hreader.utils;

import android.content.DialogInterface;

final class ConfirmClickListener
  implements DialogInterface.OnClickListener
{
  private final DialogInterface.OnClickListener listener;

  ConfirmClickListener(DialogInterface.OnClickListener listener)
  {
    this.listener = listener;
  }

  public final void onClick(DialogInterface dialogInterface, int id)
  {
    if ( this.listener != null )
    {
      dialogInterface.dismiss();
      this.listener.onClick(dialogInterface, id);
    }
    else
    {
      dialogInterface.dismiss();
    }
  }
}
