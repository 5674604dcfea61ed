/*
 * Holds the reader's visual style: background and font choices are stored as preferences through
 * DownloadUtils, text colors come from string-array resources, and two page-sized bitmaps are
 * shared through BitmapCacheUtils. drawPageBackground paints a canvas black in night mode;
 * otherwise it uses the stored background index, drawing a cached drawable for 0 and filling with
 * a color resource for 1 to 4. initStyle copies the background index into ReaderSettings as the
 * text color index, so the text color follows the background. Fonts are stored by name and turned
 * into file paths under the font directory before loading.
 */
package com.bj.soft.hreader.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import com.bj.soft.hreader.app.QReaderApplication;
import com.bj.soft.hreader.bitmap.BitmapCacheUtils;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;
import com.bj.soft.hreader.utils.ActivityAnimUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 样式管理类
 */
public final class ReaderStyle {
	/**
	 * 字体、背景
	 */
	private static final int dayBgRes = ResourceUtils.getResId(QReaderApplication.appContext,
			"drawable", "hreader_day_bg"); // 亮
	/**
	 * Both ids are resolved once, at class initialization, from QReaderApplication.appContext.
	 */
	private static final int nightBgRes = ResourceUtils.getResId(QReaderApplication.appContext,
			"drawable", "hreader_night_bg"); // 暗
	/**
	 * Fixed-size list: index 0 is the day drawable and index 1 the night one.
	 */
	private static List<Integer> bgResList = Arrays.asList(dayBgRes, nightBgRes);
	
	
	/**
	 * Both page bitmaps live in BitmapCacheUtils under fixed keys; width and height only matter
	 * when a new bitmap is created, and otherwise the cached one is returned whatever its size.
	 */
	public static Bitmap getCurPageBitmap(int width, int height){
		// 当前页背景
		Bitmap bitmap = BitmapCacheUtils.getBitmap("CUR_PAGE_BM_");
		if (bitmap == null || bitmap.isRecycled()) {		
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			BitmapCacheUtils.putBitmap("CUR_PAGE_BM_", bitmap);
		}
		return bitmap;
	}
	
	/**
	 * Same caching as getCurPageBitmap but under its own key, so the two pages use separate
	 * bitmaps.
	 */
	public static Bitmap getNextPageBitmap(int width, int height){
		// 下一页背景
		Bitmap bitmap = BitmapCacheUtils.getBitmap("NEXT_PAGE_BM_");
		if (bitmap == null || bitmap.isRecycled()) {		
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			BitmapCacheUtils.putBitmap("NEXT_PAGE_BM_", bitmap);
		}
		return bitmap;
	}
	
	/**
	 * Stored under qr_reader_bg with 1 as the default when unset; drawPageBackground reads the
	 * same key.
	 */
	public static int getBgIndex(){
		return DownloadUtils.getIntPref("qr_reader_bg", 1);
	}
	
	public static void setBgIndex(int index){
		DownloadUtils.setIntPref("qr_reader_bg", index);
	}
	
	/**
	 * 正文颜色跟随阅读背景：hreader_content_text_color 为每个背景各备一种颜色
	 */
	public static void initStyle() {
		ReaderSettings.setTextColorIndex(getBgIndex());
	}
	
	public static int loadContentColor(int index) {
		String [] colors = QReaderApplication.appContext
				.getResources()
				.getStringArray(
						ResourceUtils.getResId(QReaderApplication.appContext, "array",
								"hreader_content_text_color"));
		// index must lie within the array, and Color.parseColor throws IllegalArgumentException on
		// a string it cannot parse.
		String colorStr = colors[index];
		DownloadUtils.log("readerDebug", "content color index:" + index);
		DownloadUtils.log("readerDebug", "content color String:" + colorStr);
		int color = Color.parseColor(colorStr);
		DownloadUtils.log("readerDebug", "content color Int:" + color);
		return color;
	}
	
	public static int loadTopBottomColor(int index) {
		String [] colors = QReaderApplication.appContext
				.getResources()
				.getStringArray(
						ResourceUtils.getResId(QReaderApplication.appContext,
								"array", "hreader_topbottom_text_color"));
		String colorStr = colors[index];
		DownloadUtils.log("readerDebug", "topbottom color index:" + index);
		DownloadUtils.log("readerDebug", "topbottom color String:" + colorStr);
		int color = Color.parseColor(colorStr);
		DownloadUtils.log("readerDebug", "topbottom color Int:" + color);
		
		return color;
	}
	
	/********************************************字体相关操作************************************************/
	public static void setFontStyle(String fontStyle){
		DownloadUtils.log("readerDebug", "fontStyle:" + fontStyle);
		DownloadUtils.setStringPref("qr_font_style", fontStyle);
	}
	
	public static String getFontStyle(){
		// Returns the stored font name, or font_default when none is saved; getFontStylePath turns
		// the name into a file path.
		String fontPath = DownloadUtils.getString("qr_font_style", "font_default");
		DownloadUtils.log("readerDebug", "fontPath:" + fontPath);
		return fontPath;
	}
	
	/**
	 * 根据字体文件路径读取字体，返回Typeface
	 * @param fontPath	字体文件路径
	 * @return			返回Typeface对象，若读取失败，则返回系统默认的字体
	 */
	public static Typeface loadTypeface(String fontPath) {
		Typeface typeFace = Typeface.DEFAULT;
		try {
			// The default font's path is compared first, so font_default never goes to
			// createFromFile; any other path that fails to load falls back to Typeface.DEFAULT.
			if (getFontStylePath("font_default").equals(fontPath)) {
				typeFace = Typeface.DEFAULT;
			} else {
				typeFace = Typeface.createFromFile(fontPath);
			}
		} catch (Exception e) {
			typeFace = Typeface.DEFAULT;
			e.printStackTrace();
		}
		return typeFace;
	}
	
	/**
	 * 根据fontStyle返回对应的字体文件路径
	 * @param fontStyle 字体名
	 * @return 字体文件路径
	 */
	public static String getFontStylePath(String fontStyle) {
		String fontStylePath = DownloadUtils.getFontDir() + fontStyle;
		DownloadUtils.log("fontDebug", "fontStylePath:" + fontStylePath);
		return fontStylePath;
	}
	
	public static void drawPageBackground(Activity activity, Canvas canvas) {
		int w = DownloadUtils.getScreenWidth(QReaderApplication.appContext);
		int h = DownloadUtils.getScreenHeight(QReaderApplication.appContext);
		
		boolean isNight =ReaderSettings.isReadNightMode();
		// A blank screen-sized bitmap is created on every call and drawn before the color fill,
		// which then covers it.
		Bitmap bitmap = Bitmap.createBitmap(w,h,Bitmap.Config.RGB_565);
		if (isNight) {
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.drawColor(Color.BLACK);
		} else {
			int bgIndex = DownloadUtils.getIntPref("qr_reader_bg", 1);
			switch(bgIndex) {
			case 0: {
				// Case 0 caches per ReaderSettings.getBgIndex(), e.g. under key PAGE_BG_1, and
				// uses that index into bgResList, so it must be 0 or 1.
				String paramKey = "PAGE_BG_" + ReaderSettings.getBgIndex();
				Bitmap bg = BitmapCacheUtils.getBitmap(paramKey);
				if (bg == null || bg.isRecycled()) {
					int fontBgIndex = ReaderSettings.getBgIndex();
					bg = ActivityAnimUtil.loadBitmap(activity, bgResList.get(fontBgIndex));
					BitmapCacheUtils.putBitmap(paramKey, bg);
				}
				canvas.drawBitmap(bg, 0, 0, null);
				break;
			}
			case 1: {
				canvas.drawBitmap(bitmap, 0, 0, null);
		        int resId1 = ResourceUtils.getResId(activity.getApplicationContext(), "color", "qreader_read_bg_1");
		        canvas.drawColor(activity.getResources().getColor(resId1));
				break;
			}
			case 2: {
				int resId2 = ResourceUtils.getResId(activity.getApplicationContext(), "color", "qreader_read_bg_2");
				canvas.drawBitmap(bitmap, 0, 0, null);
		        canvas.drawColor(activity.getResources().getColor(resId2));
				break;
			}
			case 3: {
				int resId3 = ResourceUtils.getResId(activity.getApplicationContext(), "color", "qreader_read_bg_3");
				canvas.drawBitmap(bitmap, 0, 0, null);
		        canvas.drawColor(activity.getResources().getColor(resId3));
				break;
			}
			case 4: {
				int resId4 = ResourceUtils.getResId(activity.getApplicationContext(), "color", "qreader_read_bg_4");
				canvas.drawBitmap(bitmap, 0, 0, null);
				canvas.drawColor(activity.getResources().getColor(resId4));
				break;
			}
			// Any stored index outside 0 to 4 leaves the canvas untouched.
			default: {
				break;
			}
			}
		}
	}
}
