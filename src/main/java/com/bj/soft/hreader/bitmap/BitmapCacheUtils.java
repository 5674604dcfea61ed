package com.bj.soft.hreader.bitmap;

import android.graphics.Bitmap;

import java.util.HashMap;

/** Keeps the reader's page and background bitmaps by key, so they are made once. */
public class BitmapCacheUtils {

	/**
	 * Entries are never removed here; a later put under the same key replaces the bitmap.
	 */
	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static synchronized Bitmap getBitmap(String key) {
		return cache.get(key);
	}

	public static synchronized void putBitmap(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}
}
