/*
 * Dialog subclass whose constructor only passes a context and theme id to Dialog.
 */
package com.bj.soft.hreader.utils;

import android.app.Dialog;
import android.content.Context;

public final class ThemedDialog extends Dialog {

	public ThemedDialog(Context context, int theme) {
		super(context, theme);
	}
}
