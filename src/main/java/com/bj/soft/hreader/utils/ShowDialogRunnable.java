/*
 * Runnable that builds and shows a dialog from a prepared AlertDialog.Builder; showConfirmDialog
 * posts it to the UI thread.
 */
package com.bj.soft.hreader.utils;

import android.app.AlertDialog;

final class ShowDialogRunnable
  implements Runnable
{
  private final AlertDialog.Builder builder;

  ShowDialogRunnable(AlertDialog.Builder builder)
  {
    this.builder = builder;
  }

  public final void run()
  {
    this.builder.show();
  }
}
