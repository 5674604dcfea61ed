package com.bj.soft.hreader.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity transitions, resource bitmaps, the page clock and clearing a page bitmap.
 */
public class ActivityAnimUtil {

	/** Sets the transition of the activity just started or finished. */
	public static void overrideTransition(Activity activity, int enterAnim, int exitAnim) {
		// Takes effect only when called right after startActivity or finish.
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	public static void setTransition(Activity activity, int enterAnim, int exitAnim) {
		// Same as overrideTransition.
		overrideTransition(activity, enterAnim, exitAnim);
	}

	public static void setAnim(Activity activity, int enterAnim, int exitAnim) {
		// Same as overrideTransition.
		overrideTransition(activity, enterAnim, exitAnim);
	}

	public static Bitmap loadBitmap(Context context, int resId) {
		// Gives null when the resource cannot be decoded as an image.
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** The clock shown at the foot of a page. */
	public static String getTime() {
		// 24-hour clock, for example "09:05". A new formatter is made for each call, so none is
		// shared between threads.
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
	}

	/** Clears the page bitmap before its background and text are drawn on it. */
	public static void drawHeader(Canvas canvas) {
		// CLEAR wipes every pixel, alpha included. Drawing transparent in the default mode would
		// leave the old page showing.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}
}
