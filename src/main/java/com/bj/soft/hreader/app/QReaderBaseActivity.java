/*
 * Every screen inherits the dialog helpers and the night overlay. onResume reads the night setting
 * again each time a screen comes back, so a change made elsewhere shows on return. The overlay is
 * one translucent view per activity, made lazily and added to or removed from the window's decor
 * view. The progress dialog is held in one field, so hide always reaches the last one shown.
 */
package com.bj.soft.hreader.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.utils.DialogHelper;

/**
 * Base of every screen: the loading dialog, the confirm and customer-service dialogs, and the
 * app-wide night dimming that the setting "hreader_common_night_mode" keeps.
 */
public class QReaderBaseActivity extends Activity {

	private Dialog mProgressDialog;
	private View mNightView;

	@Override
	protected void onResume() {
		super.onResume();
		if (DownloadUtils.isNightMode()) {
			showNightWindow();
		} else {
			showDayWindow();
		}
	}

	public void showProgressDialog(String message) {
		// Closes any earlier dialog first, so repeated calls don't leave one open that the field
		// no longer points to.
		hideProgressDialog();
		mProgressDialog = DialogHelper.showLoadingDialog(this, message, false, null);
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	/** 温馨提示: a confirm dialog; each button closes it, then runs its listener if it has one. */
	public void showWxtsDialog(String message, boolean cancelable, final View.OnClickListener okListener,
			final View.OnClickListener cancelListener) {
		DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share this listener: which picks the OK or cancel callback, and the
				// pressed button is passed as its View.
				View.OnClickListener listener = which == DialogInterface.BUTTON_POSITIVE ? okListener : cancelListener;
				if (listener != null) {
					listener.onClick(((AlertDialog) dialog).getButton(which));
				}
			}
		};
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(message).setCancelable(cancelable)
				.setPositiveButton("确定", buttons).setNegativeButton("取消", buttons).show();
	}

	/** 联系客服: shows the user id to quote to customer service. */
	public void showKfDialog(String userId) {
		new AlertDialog.Builder(this).setTitle("联系客服").setMessage("您的用户ID：" + userId)
				.setPositiveButton("确定", null).show();
	}

	public void showDayWindow() {
		// Removes the overlay only while it is attached, so calling this repeatedly or before any
		// night window is harmless.
		if (mNightView != null && mNightView.getParent() != null) {
			((ViewGroup) mNightView.getParent()).removeView(mNightView);
		}
	}

	public void showNightWindow() {
		if (mNightView == null) {
			mNightView = new View(this);
			// Alpha 0x99 (153 of 255, about 60%) dims the screen while leaving it readable.
			mNightView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
		}
		// The parent check keeps each onResume in night mode from stacking a second overlay.
		if (mNightView.getParent() == null) {
			((ViewGroup) getWindow().getDecorView()).addView(mNightView,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
