/*
 * A static toolbox over three stores. Preferences live in the "hreader_prefs" file, opened on each
 * call. SQLite tables go through DbManager, which each method gets and closes in finally. The book
 * server goes through postServer. Each server call runs on a named worker thread and posts its
 * callback through runOnMain. A chapter is read by chaining checkChapterPay, decryptResource and
 * QRBookStoreProtocol.parserChapDownloadURL into downloadChapter, which writes the chapter file;
 * downloadChapters repeats this chain to prefetch. Many methods are plain aliases of others.
 */
package com.bj.soft.hreader.download;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Toast;

import com.bj.soft.hreader.app.QReaderApplication;
import com.bj.soft.hreader.bean.QReaderBookInfo;
import com.bj.soft.hreader.bean.QReaderChapInfo;
import com.bj.soft.hreader.bean.QReaderChapListInfo;
import com.bj.soft.hreader.bean.QReaderChapPayStatus;
import com.bj.soft.hreader.bean.QReaderUserInfo;
import com.bj.soft.hreader.bookstore.QRBookStoreProtocol;
import com.bj.soft.hreader.db.DbManager;
import com.bj.soft.hreader.db.UserStore;
import com.bj.soft.hreader.net.HttpResult;
import com.bj.soft.hreader.net.HttpUtil;
import com.bj.soft.hreader.page.HReaderPageReaderActivity;
import com.bj.soft.hreader.page.page.PageLoader;
import com.bj.soft.hreader.reader.ChapterPayResultHandler;
import com.bj.soft.hreader.utils.Base64Codec;
import com.bj.soft.hreader.utils.DialogHelper;
import com.yxxinglin.xzid1636.R;

import java.io.File;
import java.io.FileFilter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Preferences, logging, sizes, paths, the network check, the book table, and the calls to the book server.
 * Server answers are read on a background thread and handed to the callbacks on the UI thread.
 */
public final class DownloadUtils {

	/** Values of the reading progress bar, shared between the reader's parts. */
	public static final Map<String, Integer> readingProgressInfo = new HashMap<String, Integer>();

	/**
	 * Every preference read and write in this class goes to this one private file.
	 */
	private static final String PREFS = "hreader_prefs";

	/******************************** logging, system ********************************/

	public static void log(String tag, String msg) {
		// String.valueOf makes a null message log as the text "null".
		Log.d(tag, String.valueOf(msg));
	}

	public static void logD(String tag, String msg) {
		log(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		log(tag, msg);
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getVersion() {
		return getSdkVersion();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager, no active network, or a network that isn't connected all count
		// as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static void openQqChat(Activity activity, String qq) {
		try {
			// Opens a chat through the mqqwpa scheme with the number as uin; when no app handles
			// the scheme, startActivity throws and a toast asks the user to install one.
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
		} catch (Exception e) {
			DialogHelper.showToast(activity, "请先安装QQ", Toast.LENGTH_SHORT);
		}
	}

	/******************************** preferences ********************************/

	private static SharedPreferences prefs() {
		// Reached through QReaderApplication.appContext, so it works only after the application's
		// onCreate has set that field.
		return QReaderApplication.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static int getIntPref(String key, int def) {
		return prefs().getInt(key, def);
	}

	public static void putInt(String key, int value) {
		// commit writes synchronously and returns only once the file is written, so callers on the
		// UI thread wait for the disk.
		prefs().edit().putInt(key, value).commit();
	}

	public static void setIntPref(String key, int value) {
		putInt(key, value);
	}

	public static boolean getBooleanPref(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static void setBooleanPref(String key, boolean value) {
		putBoolean(key, value);
	}

	public static void putCommonBoolean(String key, boolean value) {
		putBoolean(key, value);
	}

	public static String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public static String getPreference(String key, String def) {
		return getString(key, def);
	}

	public static void setStringPref(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static boolean isHelpShown() {
		return getBooleanPref("pre_key_first_show_read_help", false);
	}

	public static void setHelpShown() {
		putBoolean("pre_key_first_show_read_help", true);
	}

	public static boolean isFollowSystemLight() {
		// Defaults to true: until the user changes it, the reader follows the system brightness.
		return getBooleanPref("pre_key_follow_setting_light", true);
	}

	/** The reader's own brightness 0-255; until one is saved, the system's. */
	public static int getScreenLight(Context context) {
		// Uses 128 when the system value can't be read; that system value is then the default for
		// the saved one.
		int system = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		return getIntPref("pre_key_screen_light", system);
	}

	/** Applies a brightness 0-255 to the window; -1 follows the system. */
	public static void setScreenLight(Activity activity, int light) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// A value below 5 is raised to 5, so the window never goes fully dark: 0 becomes 5/255 ≈
		// 0.02 and 255 becomes 1.0. Any negative value hands brightness back to the system.
		lp.screenBrightness = light < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
				: Math.max(light, 5) / 255f;
		activity.getWindow().setAttributes(lp);
	}

	public static boolean isAutoBuy() {
		return getBooleanPref("pre_key_auto_buy", false);
	}

	public static boolean isShowMarket() {
		return getBooleanPref("qr_is_show_market", true);
	}

	public static boolean isNightMode() {
		return getBooleanPref("hreader_common_night_mode", false);
	}

	public static boolean isDeleteBookOn() {
		return getBooleanPref("pre_key_delete_book", false);
	}

	public static void setDeleteBookOn(boolean on) {
		putBoolean("pre_key_delete_book", on);
	}

	public static boolean isVolumePage() {
		return getBooleanPref("pre_key_volume_page", true);
	}

	public static boolean isVolumePageTurn() {
		return isVolumePage();
	}

	public static void setVolumePage(boolean on) {
		putBoolean("pre_key_volume_page", on);
	}

	public static String getUserId() {
		QReaderUserInfo user = UserStore.getUser();
		// Queries the user table on every call. No stored user, or a null id, gives an empty
		// string, so callers can concatenate or URL-encode the result directly.
		return user == null || user.mUserId == null ? "" : user.mUserId;
	}

	public static String getToken() {
		QReaderUserInfo user = UserStore.getUser();
		return user == null || user.mToken == null ? "" : user.mToken;
	}

	/** What the store pages ask for: the user and the system. */
	public static String getParams(Context context) {
		try {
			// Builds {"userid","token","sdk","package"}; with nobody signed in, userid and token
			// are empty strings.
			JSONObject json = new JSONObject();
			json.put("userid", getUserId());
			json.put("token", getToken());
			json.put("sdk", getSdkVersion());
			json.put("package", context.getPackageName());
			return json.toString();
		} catch (Exception e) {
			// On any failure the pages still get a valid, empty JSON object.
			return "{}";
		}
	}

	/******************************** sizes ********************************/

	public static int dpToPx(Context context, float dp) {
		// Adds 0.5 before truncating, so the result rounds: 15 dp at density 1.5 is 22.5 and gives
		// 23, not 22.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static int size(int unit, float value) {
		// Unlike dpToPx this truncates, and it uses the application's metrics rather than a passed
		// context: 6 dp at density 1.75 is 10.5 and becomes 10.
		return (int) TypedValue.applyDimension(unit, value,
				QReaderApplication.appContext.getResources().getDisplayMetrics());
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getPaddingH() {
		return size(TypedValue.COMPLEX_UNIT_DIP, 16);
	}

	public static int getSmallTextSize() {
		return size(TypedValue.COMPLEX_UNIT_SP, 12);
	}

	public static int getDefaultFontSize() {
		return size(TypedValue.COMPLEX_UNIT_SP, 18);
	}

	public static int getMinFontSize() {
		return size(TypedValue.COMPLEX_UNIT_SP, 12);
	}

	public static int getTopBaseline() {
		return size(TypedValue.COMPLEX_UNIT_DIP, 20);
	}

	public static int getEmptyLineHeight() {
		return size(TypedValue.COMPLEX_UNIT_DIP, 8);
	}

	public static int getLineSpacing() {
		return size(TypedValue.COMPLEX_UNIT_DIP, 6);
	}

	/******************************** paths ********************************/

	private static String dir(File base, String name) {
		// Each path ends in "/", so callers append a file name directly; the folder itself is not
		// created here.
		return new File(base, name).getAbsolutePath() + "/";
	}

	public static String getDownloadPath() {
		return dir(QReaderApplication.appContext.getFilesDir(), "download");
	}

	public static String getCachePath() {
		return dir(QReaderApplication.appContext.getCacheDir(), "hreader");
	}

	public static String getImagePath() {
		return dir(QReaderApplication.appContext.getFilesDir(), "image");
	}

	public static String getFontDir() {
		return dir(QReaderApplication.appContext.getFilesDir(), "font");
	}

	public static boolean fileExists(String path) {
		// A null path counts as missing instead of throwing.
		return path != null && new File(path).exists();
	}

	public static boolean fontExists(String path) {
		return fileExists(path);
	}

	/** Deletes the files the filter accepts (all when null) and the folders left empty. */
	public static void deleteDir(File dir, FileFilter filter) {
		// listFiles returns null for a missing or unreadable folder; then only the final delete
		// runs.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f, filter);
				} else if (filter == null || filter.accept(f)) {
					f.delete();
				}
			}
		}
		// File.delete removes a folder only when it is empty, so a folder that still holds files
		// the filter skipped stays.
		dir.delete();
	}

	/******************************** database ********************************/

	/** The table of books opened in the reader, with the last time each was opened. */
	public static String getCreateTableSql() {
		// bookid as primary key keeps one row per book, which the replace in markBookOpened
		// depends on.
		return "create table if not exists bookopen (bookid text primary key, opentime integer);";
	}

	public static void markBookOpened(String bookId) {
		DbManager manager = DbManager.getInstance(QReaderApplication.appContext);
		try {
			ContentValues values = new ContentValues();
			values.put("bookid", bookId);
			values.put("opentime", System.currentTimeMillis());
			// replace removes any row with the same bookid and inserts the new one, so the open
			// time is overwritten rather than duplicated.
			manager.getDatabase().replace("bookopen", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			manager.close();
		}
	}

	public static void recordBookOpened(String bookId) {
		markBookOpened(bookId);
	}

	/**
	 * Shared by insertBook and updateBook; addtime and lastopentime are left out so that an update
	 * keeps them.
	 */
	private static ContentValues bookValues(QReaderBookInfo info) {
		ContentValues values = new ContentValues();
		values.put("bookid", info.mBookId);
		values.put("bookname", info.mBookName);
		values.put("author", info.mAuthor);
		values.put("describe", info.mDescribe);
		values.put("coverurl", info.mCoverUrl);
		values.put("words", info.mWords);
		values.put("finshflag", info.mFinishFlag);
		values.put("hasupdate", info.mHasUpdate);
		values.put("chapidlast", info.mChapIdlast);
		return values;
	}

	public static void insertBook(QReaderBookInfo info) {
		DbManager manager = DbManager.getInstance(QReaderApplication.appContext);
		try {
			ContentValues values = bookValues(info);
			// The two times are stored as decimal strings of their millisecond values;
			// findBookOnShelf reads them back with getLong.
			values.put("addtime", String.valueOf(info.mAddTime));
			values.put("lastopentime", String.valueOf(info.mLastOpenTime));
			manager.getDatabase().insert("book", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			manager.close();
		}
	}

	/** Updates the book's details on the shelf; its add and open times stay. */
	public static void updateBook(QReaderBookInfo info) {
		DbManager manager = DbManager.getInstance(QReaderApplication.appContext);
		try {
			// Matches on bookid; a book that isn't in the table stays absent, because update
			// inserts nothing.
			manager.getDatabase().update("book", bookValues(info), "bookid=?", new String[] { info.mBookId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			manager.close();
		}
	}

	/** The book on the shelf, or null. */
	public static QReaderBookInfo findBookOnShelf(String bookId) {
		DbManager manager = DbManager.getInstance(QReaderApplication.appContext);
		try {
			Cursor c = manager.getDatabase().query("book", new String[] { "bookid", "bookname", "author",
					"describe", "coverurl", "words", "finshflag", "hasupdate", "chapidlast", "addtime",
					"lastopentime" }, "bookid=?", new String[] { bookId }, null, null, null);
			QReaderBookInfo info = null;
			// Only the first matching row is read; no row leaves info null.
			if (c.moveToFirst()) {
				info = new QReaderBookInfo();
				info.mBookId = c.getString(0);
				info.mBookName = c.getString(1);
				info.mAuthor = c.getString(2);
				info.mDescribe = c.getString(3);
				info.mCoverUrl = c.getString(4);
				info.mWords = c.getString(5);
				info.mFinishFlag = c.getInt(6);
				info.mHasUpdate = c.getInt(7);
				info.mChapIdlast = c.getInt(8);
				info.mAddTime = c.getLong(9);
				info.mLastOpenTime = c.getLong(10);
			}
			c.close();
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			// A query error also gives null, the same answer as a book that isn't on the shelf.
			return null;
		} finally {
			manager.close();
		}
	}

	/******************************** book server ********************************/

	public static void runOnMain(Runnable r) {
		// Makes a new main-looper Handler each call; the runnable is queued, so it runs later even
		// when posted from the main thread.
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static String serverUrl() {
		return QReaderApplication.context.getString(R.string.hreader_server_url);
	}

	/** Posts to the book server; its JSON answer, or null when there is none. */
	public static JSONObject postServer(String path, Map<String, String> params) {
		try {
			HttpResult result = HttpUtil.post(serverUrl() + path, null, params);
			// The body is decoded as UTF-8; a null result gives null text and so a null answer.
			String text = result == null ? null : result.getString("utf-8");
			log("dalongTest", path + " -> " + text);
			// Any failure, such as the network or a body that isn't JSON, is logged and turned
			// into null, so callers only need to test for null.
			return text == null ? null : new JSONObject(text);
		} catch (Exception e) {
			log("dalongTest", path + " failed: " + e);
			return null;
		}
	}

	private static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		// Reads pairs two at a time: ("bookid","12","type","a") gives {bookid=12, type=a}. Callers
		// pass an even count, since the loop reads i + 1 for each key.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** Reports that a book was opened from the store. */
	public static void reportBookOpen(Activity activity, final String bookId, final String type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The answer is ignored; failures are only logged inside postServer.
				postServer("/book/open", params("bookid", bookId, "type", type, "userid", getUserId()));
			}
		}, "reportBookOpen").start();
	}

	private static QReaderChapPayStatus payCheck(String bookId, int chapId, int isVIP) {
		JSONObject json = postServer("/book/pay", params("bookid", bookId, "chapid", String.valueOf(chapId),
				"isvip", String.valueOf(isVIP), "userid", getUserId(), "token", getToken()));
		// No answer gives a null status: the callback of checkChapterPay receives null, and
		// downloadChapters skips the chapter.
		if (json == null) {
			return null;
		}
		QReaderChapPayStatus status = new QReaderChapPayStatus();
		// A missing status reads as -1, so it never passes a check for 0.
		status.mStatus = json.optInt("status", -1);
		// mRes is kept encrypted here; downloadChapters decrypts it with decryptResource before
		// reading its url.
		status.mRes = json.optString("mRes", "");
		status.msg = json.optString("msg", "");
		return status;
	}

	/** Asks the server whether the user may read the chapter; a readable one comes with its address in mRes. */
	public static void checkChapterPay(Activity activity, final String bookId, final int chapId, final int isVIP,
			final PayStatusCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final QReaderChapPayStatus status = payCheck(bookId, chapId, isVIP);
				runOnMain(new Runnable() {
					@Override
					public void run() {
						callback.result(status);
					}
				});
			}
		}, "checkChapterPay").start();
	}

	public static void startDownload(Activity activity, String bookId, int chapId, int isVIP,
			PayStatusCallback callback) {
		// Same as checkChapterPay: nothing is downloaded here, and the callback decides what
		// follows.
		checkChapterPay(activity, bookId, chapId, isVIP, callback);
	}

	public static void startChapterDownload(Activity activity, String bookId, int chapId, int isVIP,
			PayStatusCallback callback) {
		checkChapterPay(activity, bookId, chapId, isVIP, callback);
	}

	/** Fetches the book's chapter list and stores it in place of the old one. */
	public static void downloadChapterList(Activity activity, final QReaderBookInfo bookInfo, boolean isUpdate,
			final BooleanCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = postServer("/book/chapters", params("bookid", bookInfo.mBookId));
				// Only status 0 with a "data" array is stored; otherwise the callback gets false
				// and the stored list is left untouched.
				JSONArray list = json == null || json.optInt("status", -1) != 0 ? null : json.optJSONArray("data");
				final boolean ok = list != null && saveChapterList(bookInfo.mBookId, list);
				runOnMain(new Runnable() {
					@Override
					public void run() {
						callback.result(ok);
					}
				});
			}
		}, "downloadChapterList").start();
	}

	public static void startChapListDownload(Activity activity, QReaderBookInfo bookInfo, boolean isUpdate,
			BooleanCallback callback) {
		downloadChapterList(activity, bookInfo, isUpdate, callback);
	}

	private static boolean saveChapterList(String bookId, JSONArray list) {
		DbManager manager = DbManager.getInstance(QReaderApplication.appContext);
		SQLiteDatabase db = manager.getDatabase();
		// Deletes and inserts in one transaction, so a failure part way rolls everything back and
		// the old list survives; an item without "chapid" is one such failure, because getInt
		// throws.
		db.beginTransaction();
		try {
			db.delete("chapter", "bookid=?", new String[] { bookId });
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("bookid", bookId);
				values.put("chapid", o.getInt("chapid"));
				values.put("chapname", o.optString("chapname", ""));
				values.put("isvip", o.optInt("isvip", 0));
				db.insert("chapter", null, values);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// endTransaction commits only if setTransactionSuccessful ran; the manager is closed
			// after it either way.
			db.endTransaction();
			manager.close();
		}
	}

	/** Fetches a chapter's text from its address into its chapter file. */
	public static void downloadChapter(Activity activity, final String bookId, final int chapId, final String url,
			final BooleanCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = fetchChapter(bookId, chapId, url);
				runOnMain(new Runnable() {
					@Override
					public void run() {
						callback.result(ok);
					}
				});
			}
		}, "downloadChapter").start();
	}

	private static boolean fetchChapter(String bookId, int chapId, String url) {
		// The same path that downloadChapters checks with fileExists to decide whether a chapter
		// is already stored.
		String path = ChapterPayResultHandler.chapterFilePath(bookId, String.valueOf(chapId));
		if (HttpUtil.downloadFile(path, url) != null) {
			return true;
		}
		// A failed download may leave a partial file; deleting it keeps fileExists from treating
		// the chapter as stored.
		new File(path).delete();
		return false;
	}

	/**
	 * Prefetches the chapters that are readable and not stored yet (ids 1 to lastChapId); clears the book's
	 * prefetch key when done.
	 */
	public static void downloadChapters(final QReaderChapListInfo chapList, final String bookId,
			final int[] chapIds, final int lastChapId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (int chapId : chapIds) {
						QReaderChapInfo info = chapList == null ? null : chapList.getByChapterId(chapId);
						// Skips ids outside 1 to lastChapId, ids missing from the list, and
						// chapters already on disk: with lastChapId 10, ids {0, 3, 12} leave only
						// 3 to check.
						if (chapId < 1 || chapId > lastChapId || info == null || fileExists(
								ChapterPayResultHandler.chapterFilePath(bookId, String.valueOf(chapId)))) {
							continue;
						}
						QReaderChapPayStatus status = payCheck(bookId, chapId, info.getIsVIP());
						if (status != null && status.mStatus == 0) {
							String url = QRBookStoreProtocol.parserChapDownloadURL(
									decryptResource(status.mRes, "YOUR_RESOURCE_KEY"));
							// An empty url skips the fetch. If decryptResource throws, the catch
							// below ends the whole loop, not just this chapter.
							boolean ok = url.length() > 0 && fetchChapter(bookId, chapId, url);
							log("readerTest", "prefetch " + bookId + "/" + chapId + ":" + ok);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// In finally, so the prefetch key is freed whether the loop ends normally or
					// throws.
					ActiveDownloads.activeKeys.remove(bookId + "_downloadChap_advance");
				}
			}
		}, "downloadChapters").start();
	}

	/**
	 * Decrypts a resource of the server: Base64 of a 12-byte IV followed by AES-GCM ciphertext, keyed from the
	 * SHA-256 of the key. Throws when the text was altered.
	 */
	public static String decryptResource(String res, String key) throws Exception {
		byte[] data = Base64Codec.decode(res);
		// SHA-256 always yields 32 bytes, so the cipher uses a 256-bit AES key whatever the key
		// text's length.
		byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The first 12 bytes are the IV; 128 is the tag length in bits, which GCM expects at the
		// end of the ciphertext.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, data, 0, 12));
		// Decrypts from byte 12 onward; input shorter than 12 bytes gives a negative length, and
		// the call fails.
		return new String(cipher.doFinal(data, 12, data.length - 12), "UTF-8");
	}

	public static String decodeUrl(String url) {
		try {
			// Input with a bad % escape is returned unchanged.
			return URLDecoder.decode(url, "utf-8");
		} catch (Exception e) {
			return url;
		}
	}

	/** Adds the signed-in user to a store address. */
	public static String buildUrl(String url) {
		try {
			// Chooses the joiner by whether the URL already has a query: ".../a" becomes
			// ".../a?userid=…", ".../a?x=1" becomes ".../a?x=1&userid=…". Both values are
			// URL-encoded and are empty when nobody is signed in.
			return url + (url.contains("?") ? "&" : "?") + "userid=" + URLEncoder.encode(getUserId(), "utf-8")
					+ "&token=" + URLEncoder.encode(getToken(), "utf-8");
		} catch (Exception e) {
			return url;
		}
	}

	/** The store's purchase page for a chapter. */
	public static String getPurchaseUrl(String bookId, String chapId) {
		// The purchase address is built on the server URL, and buildUrl then adds the user and
		// token.
		return buildUrl(serverUrl() + "/book/buy?bookid=" + bookId + "&chapid=" + chapId);
	}

	public static void showCatalogDialog(HReaderPageReaderActivity activity, PageLoader pageLoader) {
		// 目录: the chosen chapter opens in the loader; one without its file goes on to the pay check
		// through the loader's onLoadChapterFailure.
		java.util.List<QReaderChapInfo> chapters = pageLoader.getChapterList().getChapterinfos();
		// Dialog rows follow the list order, so the tapped position which is a list index, and
		// that index is what skipToChapter receives, not a chapter id.
		String[] names = new String[chapters.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = chapters.get(i).getChapName();
		}
		new android.app.AlertDialog.Builder(activity).setTitle("目录")
				.setItems(names, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						pageLoader.skipToChapter(which);
					}
				}).show();
	}
}
