/*
 * Click handler for the reading help dialog: it records that the help has been shown, then closes
 * the dialog and brings back the reader's top and bottom menus.
 */
package com.bj.soft.hreader.reader;

import android.app.Dialog;
import android.view.View;

import com.bj.soft.hreader.download.DownloadUtils;

/**
 * 阅读帮助对话框的点击处理
 */
final class HelpDialogClickListener implements android.view.View.OnClickListener
{
    private final Dialog dialog;
    
    private HReaderBookActivity activity;

    HelpDialogClickListener(HReaderBookActivity activity, Dialog dialog)
    {
    	this.activity = activity;
        this.dialog = dialog;
    }

	@Override
    public final void onClick(View view)
    {
    	// The flag is saved on every click, even when the dialog is no longer showing.
    	DownloadUtils.setBooleanPref("pre_key_first_show_read_help", true);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			activity.showTopMenu();
			activity.showBottomMenu();
		}
    }
}
