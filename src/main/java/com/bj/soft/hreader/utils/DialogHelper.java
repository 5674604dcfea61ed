/*
 * Builds dialogs and toasts for an Activity, looking up layouts, ids and styles by name through
 * ResourceUtils. The custom, loading and alert dialogs are returned unshown for the caller to
 * show. showConfirmDialog and showToast instead post their show step to the UI thread with
 * runOnUiThread. Button clicks pass through wrapper listeners that dismiss the dialog before
 * calling the caller's listener.
 */
package com.bj.soft.hreader.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bj.soft.hreader.push.ResourceUtils;

public class DialogHelper
{
  /**
   * Read only through the temporary instance that showCustomDialog creates.
   */
  private Context context;

  public DialogHelper(Context context)
  {
    this.context = context;
  }

  /**
   * Builds but does not show the dialog; the caller must call show(). The callback is never
   * used.
   */
  public static Dialog showCustomDialog(Activity activity, View view, boolean cancelable, Callback callback)
  {
    // The instance exists only to carry the activity as the dialog's context.
    DialogHelper helper = new DialogHelper(activity);
    int resourceId = ResourceUtils.getResourceId(helper.context.getApplicationContext(), "style", "hreader_custom_confim_dialog");
    ThemedDialog dialog = new ThemedDialog(helper.context, resourceId);
    dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    dialog.setContentView(view);
    // One flag controls both Back-key cancelling and cancelling by a touch outside the dialog.
    dialog.setCancelable(cancelable);
    dialog.setCanceledOnTouchOutside(cancelable);
    // The listener is built with a null callback, so cancelling runs no extra code.
    dialog.setOnCancelListener(new AlertCancelListener(null));
    return dialog;
  }

  /**
   * Inflates the loading layout, puts loadingMessage into its text view and returns the dialog
   * unshown; the cancelable and callback arguments are not read.
   */
  public static Dialog showLoadingDialog(Activity activity, String loadingMessage, boolean cancelable, Callback callback)
  {
    View view = LayoutInflater.from(activity).inflate(ResourceUtils.getResourceId(activity.getApplicationContext(), "layout", "hreader_custom_dialog_loading"), null);
    TextView msgView = (TextView)view.findViewById(ResourceUtils.getResourceId(activity.getApplicationContext(), "id", "custom_dialog_loading_tv_msg"));
    msgView.setText(loadingMessage);
    int resourceId = ResourceUtils.getResourceId(activity.getApplicationContext(), "style", "loading_dialog");
    Dialog dialog = new Dialog(activity, resourceId);
    dialog.setContentView(view);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnCancelListener(new LoadingCancelListener(null));
    // setCancelable(false) already blocks Back; this listener also consumes the Back down event
    // without cancelling.
    dialog.setOnKeyListener(new CancelOnBackKeyListener(false, dialog));
    return dialog;
  }

  public static void showToast(Activity activity, String toastMessage, int duration)
  {
    // A null activity or message makes the call do nothing instead of throwing.
    if ((activity == null) || (toastMessage == null)) {
      return;
    }
    // duration is handed straight to Toast.makeText, so Toast.LENGTH_SHORT or LENGTH_LONG fit.
    activity.runOnUiThread(new ToastRunnable(activity, toastMessage, duration));
  }

  public static void showConfirmDialog(Activity activity, String title, String msg, String positive, String negative, DialogInterface.OnClickListener onClickConfirmListener, DialogInterface.OnClickListener onClickCancelListener)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Each button dismisses the dialog, then calls its given listener, if any.
    builder.setTitle(title).setMessage(msg).setPositiveButton(positive, new ConfirmClickListener(onClickConfirmListener)).setNegativeButton(negative, new CancelClickListener(onClickCancelListener));
    // The method returns before the dialog appears and gives the caller no reference to it.
    activity.runOnUiThread(new ShowDialogRunnable(builder));
  }

  public static Dialog createAlertDialog(Activity activity, String title, String msg, String positive, String negative, DialogInterface.OnClickListener onClickConfirmListener, DialogInterface.OnClickListener onClickCancelListener)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Each button dismisses the dialog, then calls its given listener, if any.
    builder.setTitle(title).setMessage(msg).setPositiveButton(positive, new ConfirmWrapperListener(onClickConfirmListener)).setNegativeButton(negative, new CancelWrapperListener(onClickCancelListener));
    // create() does not show the dialog; the caller must call show().
    return builder.create();
  }
}
