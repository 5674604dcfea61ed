/*
 * Connects a bookstore WebView page to native Android actions. Its @JavascriptInterface methods
 * let page script start login, Alipay and WeChat payment, edit the shelf, open pages, show dialogs
 * and toasts, and start online reading. Online reading runs as a chain: web_command fetches book
 * details, checkBookPayInfo picks the start chapter and makes sure a chapter list exists
 * (DownloadChapList downloads one if needed), and checkUserAssert saves the book and opens the
 * reader when the chapter file is already on disk. Otherwise CheckUserAssert checks the chapter's
 * pay status and DownloadChap downloads the chapter before opening the reader. Shared state is the
 * single progress dialog, the mCurrentTime tap timestamp and ActiveDownloads.activeKeys, which
 * caps in-flight downloads at ten and marks which book lists and chapters are downloading.
 */
package com.bj.soft.hreader.bookstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bj.soft.hreader.app.AccountManager;
import com.bj.soft.hreader.app.QReaderApplication;
import com.bj.soft.hreader.app.QReaderCheckOrderActivity;
import com.bj.soft.hreader.app.QReaderLoginActivity;
import com.bj.soft.hreader.bean.QReaderBookInfo;
import com.bj.soft.hreader.bean.QReaderBookLastRead;
import com.bj.soft.hreader.bean.QReaderChapInfo;
import com.bj.soft.hreader.bean.QReaderChapListInfo;
import com.bj.soft.hreader.bean.QReaderChapPayStatus;
import com.bj.soft.hreader.download.ActiveDownloads;
import com.bj.soft.hreader.download.BooleanCallback;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.download.PayStatusCallback;
import com.bj.soft.hreader.push.ResourceUtils;
import com.bj.soft.hreader.reader.ChapterPayResultHandler;
import com.bj.soft.hreader.reader.HReaderBookActivity;
import com.bj.soft.hreader.setting.HReaderSettingAct;
import com.bj.soft.hreader.utils.DialogHelper;
import com.bj.soft.hreader.widget.HReaderViewPager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QReaderJavascript {

	public static final String NAME = "XY_JS";

	Activity mActivity = null;
	private Handler mHandler = null;

	/**
	 * Holds at most one loading dialog; it is only read or replaced inside runOnUiThread
	 * runnables, and showProgressDialog dismisses the old one before storing a new one.
	 */
	Dialog mProgressDialog = null;
	private WebView mWebView = null;
	private HReaderViewPager mViewPager=null;
	
	/**
	 * Shared by jump_payactivity, jump_activity, jump_activity1, jump_original_activity and
	 * web_command, so an accepted call to any of them blocks all five for 300 ms. Example: a call
	 * at t=1000 is accepted and stores 1000; a call at 1200 is dropped (200 < 300); a call at 1350
	 * is accepted (350) and stores 1350.
	 */
	private long mCurrentTime = 0;

	/**
	 * vp may be null, since setPagesSliderInteractive checks it before use; h must not be null,
	 * because alertDiaLog, show_toast and finsh_activity post their work to it.
	 */
	public QReaderJavascript(Activity act ,HReaderViewPager vp, WebView vw, Handler h) {
		mActivity = act;
		mHandler = h;
		mWebView = vw;
		mViewPager=vp;
	}

	@JavascriptInterface
	public void selectLogin(String url) {
		DownloadUtils.log("dalongTest", "selectLogin--jumpURL-" + url);
		QReaderLoginActivity.start(mActivity, url);
	}

	/**
	 * PayTask.pay waits until the payment flow ends, so it runs on a new named thread; the result
	 * string is handed back on the UI thread, and a null callback simply drops it.
	 */
	private void getAliPayResult(final Activity activity, final String orderInfo, final QReaderAliPayCallback callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Create a alipay object
				PayTask alipay = new PayTask(activity);

				// Call pay for alipay interface and get result
				final String result = alipay.pay(orderInfo, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.callback(result);
						}
					}
				});
			}
		});
		thread.setName("getAliPayResultThread");
		thread.start();
	}

	@JavascriptInterface
	public void startAliPay(final String orderinfo) {
		if (TextUtils.isEmpty(orderinfo)) {
			DialogHelper.showToast(mActivity, "支付失败，请稍后重试！", Toast.LENGTH_LONG);
		} else {
			// The dialog is shown before the background payment starts, and the callback below
			// hides it first, whatever the outcome.
			showProgressDialog("正在加载");

			getAliPayResult(mActivity, orderinfo, new QReaderAliPayCallback() {

				@Override
				public void callback(String result) {
					hideProgressDialog();

					QReaderAliPayResult resultInfo = new QReaderAliPayResult(result);
					DownloadUtils.log("dalongTest", "resultInfo:" + resultInfo.getResult());

					// 9000 and 8000 both open QReaderCheckOrderActivity, 6001 only shows a cancel
					// toast, and any other status, including a missing one, gets the generic
					// failure toast.
					String resultStatus = resultInfo.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						DialogHelper.showToast(mActivity, "支付成功", Toast.LENGTH_LONG);
						QReaderCheckOrderActivity.start(mActivity);
					} else {
						// “8000”代表支付结果确认中
						if (TextUtils.equals(resultStatus, "8000")) {
							DialogHelper.showToast(mActivity, "支付结果确认中", Toast.LENGTH_LONG);
							QReaderCheckOrderActivity.start(mActivity);
						} else if (TextUtils.equals(resultStatus, "6001")) {
							DialogHelper.showToast(mActivity, "支付取消！", Toast.LENGTH_LONG);
						} else {
							// 其他值判断为支付失败
							DialogHelper.showToast(mActivity, "支付失败，请稍后重试！", Toast.LENGTH_LONG);
						}
					}
				}
			});
		}
	}


	@JavascriptInterface
	public void startWxPaySDK(String wxPayInfo){
		DownloadUtils.log("dalongTest", "startWxPaySDK--wxPayInfo-" + wxPayInfo);
		try{
			if (TextUtils.isEmpty(wxPayInfo)) {
				DialogHelper.showToast(mActivity, "支付失败，请稍后重试！", Toast.LENGTH_LONG);
			} else {
				// The API is created without an app id; the id parsed from the JSON is registered
				// further down, before sendReq.
				IWXAPI api = WXAPIFactory.createWXAPI(mActivity, null);

				if (!api.isWXAppInstalled()){
					DialogHelper.showToast(mActivity, "您还未安装微信客户端", Toast.LENGTH_LONG);
				}else{
					// A missing key becomes an empty string, and unparsable JSON throws into the
					// outer catch, so the page gets no feedback in that case.
					JSONObject jsonObj = new JSONObject(wxPayInfo);
					String noncestr = jsonObj.optString("noncestr", "");
					String timestamp = jsonObj.optString("timestamp", "");
					String sign = jsonObj.optString("sign", "");
					String prepayid = jsonObj.optString("prepayid", "");
					String appid = jsonObj.optString("appid", "");
					String partnerid = jsonObj.optString("partnerid", "");
					// The package value arrives URL-encoded, so it is decoded before it goes into
					// the request; for example "Sign%3DWXPay" becomes "Sign=WXPay".
					String packageName = URLDecoder.decode(jsonObj.optString("package", ""));
					DownloadUtils.log("dalongTest", "noncestr:" + noncestr);
					DownloadUtils.log("dalongTest", "timestamp:" + timestamp);
					DownloadUtils.log("dalongTest", "sign:" + sign);
					DownloadUtils.log("dalongTest", "prepayid:" + prepayid);
					DownloadUtils.log("dalongTest", "appid:" + appid);
					DownloadUtils.log("dalongTest", "partnerid:" + partnerid);
					DownloadUtils.log("dalongTest", "packageName:" + packageName);

					// 注册到微信
					DownloadUtils.log("zliang", "flag:" + api.registerApp(appid));

					PayReq req = new PayReq();
					req.appId = appid;
					req.partnerId = partnerid;
					req.prepayId = prepayid;
					req.packageValue = packageName;
					req.nonceStr = noncestr;
					req.timeStamp = timestamp;
					req.sign = sign;
					// Only whether the request was sent is logged; this method never receives the
					// payment outcome.
					boolean flag = api.sendReq(req);
					DownloadUtils.log("dalongTest", "sendReqflag flag:" + flag);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	@JavascriptInterface
	public void add_booktoshelf(final String info) {
		DownloadUtils.log("dalongTest", "add_booktoshelf------:" + info);
		try {
			// If parsing returns null, nothing is shown to the user and the shelf is unchanged.
			QReaderBookInfo qrbi = QRBookStoreProtocol.parserJson2WebBookInfo(info);
			if (qrbi != null) {

				// Duplicates are detected by book id alone, so the same id is never inserted twice
				// through this path.
				QReaderBookInfo qrb = DownloadUtils.findBookOnShelf(qrbi.mBookId);
				if (qrb == null) {
					// A newly added book gets the same add time and last-open time.
					qrbi.mAddTime = System.currentTimeMillis();
					qrbi.mLastOpenTime = qrbi.mAddTime;
					DownloadUtils.insertBook(qrbi);
					DialogHelper.showToast(mActivity, "加入书架成功", Toast.LENGTH_SHORT);
				} else {
					DialogHelper.showToast(mActivity, "书架上已存在本书", Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void jump_payactivity(final String url) {
		DownloadUtils.log("dalongTest", "jump_payactivity url:" + url);

		long nowTime = System.currentTimeMillis();
		// Debounce on the shared timestamp: a call within 300 ms of the last accepted one is only
		// logged.
		if ((nowTime - mCurrentTime) < 300) {

			DownloadUtils.log("dalongTest", "click more------------");

		} else {
			mCurrentTime = nowTime;
			DownloadUtils.log("dalongTest", "click--------------------");
			if (!TextUtils.isEmpty(url)) {

				// The URL is decoded before the purchase page opens; jump_activity does the same,
				// while jump_activity1 and jump_original_activity pass the URL unchanged.
				String wurl = DownloadUtils.decodeUrl(url);
				QRPurchaseWebActivity.starActivity(mActivity, wurl, "书城");
			}
		}
	}

	@JavascriptInterface
	public void jump_browser(final String url) {
		try {
			DownloadUtils.log("dalongTest", "jump_browser url:" + url);
			// Any scheme is handed to the system viewer; a null URL or a URI with no handling app
			// throws, and the catch absorbs it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void alertDiaLog(final String message) {
		DownloadUtils.log("dalongTest", "alertDiaLog---");

		// The finishing check happens before posting only; the posted dialog call does not check
		// again.
		if (mActivity != null && (!mActivity.isFinishing())) {

			mHandler.post(new Runnable() {

				@Override
				public void run() {

					DialogHelper.showConfirmDialog(mActivity, "提示", message, "确定", "", null, null);

				}
			});

		}
	}

	@JavascriptInterface
	public void show_toast(final String message) {
		DownloadUtils.log("dalongTest", "show_toast---");

		mHandler.post(new Runnable() {

			@Override
			public void run() {

				// The application context is used, so the toast does not need the activity's
				// window.
				Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();

			}
		});
	}

	@JavascriptInterface
	public void finsh_activity() {
		DownloadUtils.log("dalongTest", "finsh_activity----");
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				try {
					// The check runs inside the posted runnable, so finish() is skipped if the
					// activity began finishing after the call was posted.
					if (mActivity != null && (!mActivity.isFinishing())) {

						mActivity.finish();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	@JavascriptInterface
	public void open_chatqq(final String qqinfo) {
		DownloadUtils.log("dalongTest", "qq------:" + qqinfo);
		try {

			DownloadUtils.openQqChat(mActivity, qqinfo);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void jump_activity(final String url) {
		DownloadUtils.log("dalongTest", "jump_activity url:" + url);

		long nowTime = System.currentTimeMillis();
		if ((nowTime - mCurrentTime) < 300) {

			DownloadUtils.log("dalongTest", "click more------------");

		} else {
			mCurrentTime = nowTime;
			DownloadUtils.log("dalongTest", "click--------------------");
			if (!TextUtils.isEmpty(url)) {

				String wurl = DownloadUtils.decodeUrl(url);
				QReaderWebActivity.starActivity(mActivity, wurl, "书城", "");
			}
		}
	}

	@JavascriptInterface
	public void jump_activity1(final String url) {
		DownloadUtils.log("dalongTest", "jump_activity1 url:" + url);

		long nowTime = System.currentTimeMillis();
		if ((nowTime - mCurrentTime) < 300) {

			DownloadUtils.log("dalongTest", "click more------------");

		} else {
			mCurrentTime = nowTime;
			DownloadUtils.log("dalongTest", "click--------------------");
			if (!TextUtils.isEmpty(url)) {

				// Unlike jump_activity, the URL is passed as received, without decodeUrl.
				QReaderWebActivity.starActivity(mActivity, url, "书城", "");
			}
		}
	}

	@JavascriptInterface
	public void jump_original_activity(final String url) {
		DownloadUtils.log("dalongTest", "jump_original_activity url:" + url);

		long nowTime = System.currentTimeMillis();
		if ((nowTime - mCurrentTime) < 300) {

			DownloadUtils.log("dalongTest", "click more------------");

		} else {
			mCurrentTime = nowTime;
			DownloadUtils.log("dalongTest", "click--------------------");

			if (!TextUtils.isEmpty(url)) {
				//微信h5支付
				if (url.startsWith("weixin://wap/pay?")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					mActivity.startActivity(intent);
				} else {
					QReaderWebActivity.starActivity(mActivity, url, "书城", "");
				}
			}
		}
	}

	@JavascriptInterface
	public void systemSetting() {

		try {
			HReaderSettingAct.start(mActivity);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void accountLogout() {

		try {
			AccountManager.logout();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public String isExistBookShelf(String bookid) {
		DownloadUtils.log("dalongTest", "isExistBookShelf------:" + bookid);

		// The answer is the string "0" or "1" rather than a boolean, so the page compares strings.
		if (DownloadUtils.findBookOnShelf(bookid) == null) {
			return "0";
		}
		return "1";
	}

	@JavascriptInterface
	public void jump_qqqb(final String url) {
		DownloadUtils.log("dalongTest", "jump_qqqb url:" + url);
		try{
			// A fixed mobile browser user-agent string goes to QReaderQQQBActivity along with the
			// URL; a launch failure is caught and only printed.
			String userAgent = "Mozilla/5.0 (Linux; Android 5.1; OPPO R9m Build/LMY47I; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.121 Mobile Safari/537.36";
			QReaderQQQBActivity.starActivity(mActivity, url, "取消",userAgent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void web_command(final String json) {
		DownloadUtils.log("dalongTest", "web_command-----------------:" + json);

		long nowTime = System.currentTimeMillis();
		if ((nowTime - mCurrentTime) < 300) {

			DownloadUtils.log("dalongTest", "click more------------");

		} else {
			mCurrentTime = nowTime;
			DownloadUtils.log("dalongTest", "click--------------------");

			// The network check comes after the debounce, so a dropped tap shows no network toast.
			if (!DownloadUtils.isNetworkAvailable(QReaderApplication.context)) {

				DialogHelper.showToast(mActivity, "糟糕，网络有点不对劲，请检查网络是否连接", Toast.LENGTH_SHORT);

			} else {

				try {
					JSONObject jsonObj = new JSONObject(json);
					// Only the "online_reader" action (matched ignoring case) does anything; other
					// actions and a missing Action key are ignored silently.
					String recommend = jsonObj.optString("Action", "");
					if ("online_reader".equalsIgnoreCase(recommend)) {

						JSONObject data = jsonObj.optJSONObject("Data");
						final QReaderBookInfo info = QRBookStoreProtocol.parserJson2BookInfo(data);
						if (info != null) {
							// The detail response is merged into the parsed info by
							// parserJson2GetBookInfo and then goes to online_reader; an empty
							// response only shows a failure toast.
							QRBookStoreUtils.getBookDetailInfo(mActivity, info.mBookId, new QRBookStoreUtils.GetBookInfoCallback() {

								@Override
								public void result(String data) {

									if (!TextUtils.isEmpty(data)) {
										QReaderBookInfo bookInfo = QRBookStoreProtocol.parserJson2GetBookInfo(info, data);
										online_reader(bookInfo);
									} else {

										DialogHelper.showToast(mActivity, "获取图书信息失败，请稍后重试！", Toast.LENGTH_SHORT);
									}
								}
							});
							// The open report is sent right after getBookDetailInfo returns,
							// whether or not the detail fetch later succeeds.
							DownloadUtils.reportBookOpen(mActivity, info.mBookId, "0");
						} else {

							DialogHelper.showToast(mActivity, "获取图书信息失败，请稍后重试！", Toast.LENGTH_SHORT);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}
    
    /**
     * 设置viewpager是否可以水平滑动
     *	0:不可以水平滑动
     *  其他值:可以水平滑动
     * @param flag
     */
	@JavascriptInterface
	public void setPagesSliderInteractive(String flag){
		DownloadUtils.log("dalongTest", "setPagesSliderInteractive ----："+flag);
		try{
			// A null or any non-"0" value enables paging; only "0" disables it.
			if ("0".equalsIgnoreCase(flag)){
				if(mViewPager!=null){
					mViewPager.setPagingEnabled(false);
				}
			}else{
				if(mViewPager!=null){
					mViewPager.setPagingEnabled(true);
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}

	}
	
    public boolean parseScheme(String url) {
    	if (url.contains("platformapi/startapp")) {
            return true;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {// 7.0及以上
            if (url.contains("platformapi") && url.contains("startapp")) {
            	return true;
            }
        }        
    	return false;
    }

	@JavascriptInterface
	public void do_top() {
		// Scrolls the page back to the top by running the script through a javascript: URL.
		mWebView.loadUrl("javascript:scroll(0, 0)");
	}

	@JavascriptInterface
	private void showProgressDialog(final String message) {

		DownloadUtils.log("dalongTest", "showProgressDialog---");

		if (mActivity != null && (!mActivity.isFinishing())) {

			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					try {

						// Runs synchronously here because runOnUiThread executes at once when
						// already on the UI thread, so any earlier dialog is dismissed before the
						// field is replaced.
						hideProgressDialog();

						mProgressDialog = DialogHelper.showLoadingDialog(mActivity, message, false, null);
						// show() is only called when the helper returned a dialog that is not yet
						// visible.
						if (mProgressDialog != null && !mProgressDialog.isShowing()) {
							mProgressDialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	@JavascriptInterface
	final void hideProgressDialog() {

		DownloadUtils.log("dalongTest", "hideProgressDialog---");

		// When the activity is finishing, the dialog is not dismissed and the field keeps its
		// reference.
		if (mActivity != null && (!mActivity.isFinishing())) {

			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {

							mProgressDialog.dismiss();
							// Clearing the field makes a second hide a no-op and lets
							// showProgressDialog tell that no dialog is live.
							mProgressDialog = null;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		}

	}

	private void online_reader(QReaderBookInfo info) {

		checkBookPayInfo(info);

	}

	final void checkBookPayInfo(final QReaderBookInfo bookInfo) {

		DownloadUtils.log("dalongTest", "checkBookPayInfo------------");

		String bookId = bookInfo.mBookId;

		DownloadUtils.log("dalongTest", "checkBookPayInfo bookid:" + bookId);

		QReaderBookLastRead brInfo = ResourceUtils.getLastReadInfo(bookId);

		DownloadUtils.log("dalongTest", "checkBookPayInfo lastReadInfo:" + brInfo);

		// Chapter 1 at offset 0 is the fallback when there is neither a start chapter nor a
		// last-read record.
		int chapID = 1;
		int lastOffSet = 0;

		DownloadUtils.log("dalongTest", "bookInfo.mStartChapId--------:" + bookInfo.mStartChapId);

		// A start chapter above 1 wins over the reading history and resets the offset. Example:
		// mStartChapId 5 with last read chapter 3 at offset 200 opens chapter 5 at 0; mStartChapId
		// 1 opens chapter 3 at 200.
		if (bookInfo.mStartChapId > 1) {
			chapID = bookInfo.mStartChapId;
			lastOffSet = 0;
		} else if (brInfo != null) {
			chapID = brInfo.mChapId;
			lastOffSet = brInfo.mLastOffSet;
		}

		DownloadUtils.log("dalongTest", "checkBookPayInfo chapID:" + chapID);
		DownloadUtils.log("dalongTest", "checkBookPayInfo lastOffSet:" + lastOffSet);

		QReaderChapListInfo chapListInfo = ChapterPayResultHandler.loadChapterList(bookId);

		boolean has = ChapterPayResultHandler.hasChapters(chapListInfo);

		DownloadUtils.log("dalongTest", "checkBookPayInfo has:" + has);

		// Checks run in order: a local chapter list goes straight on with isShow true; otherwise
		// it needs a network, fewer than ten active downloads, and no list download already
		// running for this book.
		if (has) {
			checkUserAssert(bookInfo, chapListInfo, chapID, lastOffSet, true);
		} else if (!DownloadUtils.isNetworkAvailable(QReaderApplication.context)) {

			DialogHelper.showToast(mActivity, "糟糕，网络有点不对劲，请检查网络是否连接", Toast.LENGTH_SHORT);

		} else if (ActiveDownloads.activeKeys.size() >= 10) {

			DialogHelper.showToast(mActivity, "下载中，请等待...", Toast.LENGTH_SHORT);
			DownloadUtils.log("dalongTest", "图书下载过多请耐心等待");
		} else if (ActiveDownloads.activeKeys.contains(bookId)) {
			DialogHelper.showToast(mActivity, "下载中，请等待...", Toast.LENGTH_SHORT);
			DownloadUtils.log("dalongTest", "图书章节目录下载中请耐心等待");
		} else {

			showProgressDialog("正在加载");

			// Old chapter files are deleted before the list is fetched again, and the book id is
			// marked active so repeated taps hit the in-progress check; DownloadChapList.result
			// clears the mark.
			ChapterPayResultHandler.deleteChapterFiles(bookId);

			ActiveDownloads.activeKeys.add(bookId);

			DownloadUtils.downloadChapterList(mActivity, bookInfo, false, new DownloadChapList(bookInfo, chapID, lastOffSet));
		}
	}

	final void checkUserAssert(QReaderBookInfo bookInfo, QReaderChapListInfo chapListInfo, int chapID, int lastOffset,
                               boolean isShow) {
		String bookId = bookInfo.mBookId;
		// The list is non-empty here, because both callers check hasChapters first; the entry at
		// index size-1 supplies the last chapter id stored in mChapIdlast.
		int size = chapListInfo.getChapterinfos().size();
		DownloadUtils.log("dalongTest", "checkUserAssert size:" + size);
		QReaderChapInfo chapIdinfo = chapListInfo.getChapterByListId(size-1);
		int chapIdLast = chapIdinfo.getChapId();

		DownloadUtils.log("dalongTest", "checkUserAssert chapidLast:" + chapIdLast);

		bookInfo.mChapIdlast = chapIdLast;

		// Each online open either inserts the book, with fresh add and last-open times, or updates
		// the shelf copy with the current info, including the new mChapIdlast.
		QReaderBookInfo shelfBook = DownloadUtils.findBookOnShelf(bookId);
		if (shelfBook == null) {
			bookInfo.mAddTime = System.currentTimeMillis();
			bookInfo.mLastOpenTime = bookInfo.mAddTime;
			DownloadUtils.insertBook(bookInfo);
		} else {
			DownloadUtils.updateBook(bookInfo);
		}

		String filePath = ChapterPayResultHandler.chapterFilePath(bookId, String.valueOf(chapID));

		final File file = new File(filePath);

		boolean bFile = file.exists();

		// A chapter file already on disk opens the reader at once, with no pay check and no
		// network.
		if (bFile) {

			hideProgressDialog();

			QReaderChapInfo info = chapListInfo.getByChapterId(chapID);

			String chapName = "";
			if (info != null) {
				chapName = info.getChapName();
			}

			DownloadUtils.log("dalongTest", "checkUserAssert chapName:" + chapName);

			HReaderBookActivity.startReaderActivity(mActivity, bookInfo, bookId, chapID, chapName, lastOffset);

		} else if (!DownloadUtils.isNetworkAvailable(QReaderApplication.context)) {

			hideProgressDialog();

			DialogHelper.showToast(mActivity, "糟糕，网络有点不对劲，请检查网络是否连接", Toast.LENGTH_SHORT);

			DownloadUtils.log("dalongTest", "糟糕，网络有点不对劲，请检查网络是否连接");

		} else {

			// isShow is false when called from DownloadChapList, because that dialog is still
			// showing from checkBookPayInfo.
			if (isShow) {
				showProgressDialog("正在加载");
			}

			QReaderChapInfo info = chapListInfo.getByChapterId(chapID);
			// A chapter missing from the list is checked as VIP (1), as the page reader does.
			int iscost = info != null ? info.getIsVIP() : 1;
			// The pay status comes back through CheckUserAssert, which decides whether to
			// download, ask for login or open the purchase page.
			DownloadUtils.checkChapterPay(mActivity, bookId, chapID, iscost, new CheckUserAssert(bookInfo, chapListInfo, chapID,
					lastOffset));
		}
	}

	@JavascriptInterface
	public String getParamsToken() {

		String token = DownloadUtils.getToken();

		DownloadUtils.log("dalongTest", "getParamsToken");
		return token;

	}

	@JavascriptInterface
	public String getParams() {
		DownloadUtils.log("dalongTest", "getParams");
		// Builds the request parameters from the application context and returns them to the page
		// as a string.
		return DownloadUtils.getParams(mActivity.getApplicationContext());
	}

	// 线上更新图书目录信息

	private class DownloadChapList implements BooleanCallback {
		/**
		 * Carries the book, start chapter and offset chosen in checkBookPayInfo across the
		 * asynchronous chapter-list download.
		 */
		private QReaderBookInfo mBookInfo = null;
		private int mChapId = 1;
		private int mLastOffSet = 0;

		public DownloadChapList(QReaderBookInfo bookInfo, int chapId, int lastOffset) {
			mBookInfo = bookInfo;
			mChapId = chapId;
			mLastOffSet = lastOffset;
		}

		/**
		 * The book id is removed from the active set before any branch runs, so a failed download
		 * does not block later attempts. On failure or an empty list, partial files are deleted
		 * and the dialog is hidden.
		 */
		public void result(boolean isSuccess) {

			String bookId = mBookInfo.mBookId;

			DownloadUtils.log("dalongTest", "DownloadChapList bookId:" + bookId);

			ActiveDownloads.activeKeys.remove(bookId);

			DownloadUtils.log("dalongTest", "DownloadChapList is:" + isSuccess);

			if (isSuccess) {

				QReaderChapListInfo chapListInfo = ChapterPayResultHandler.loadChapterList(bookId);

				if (ChapterPayResultHandler.hasChapters(chapListInfo)) {
					// The list is loaded again from storage rather than taken from the download
					// result, so the same hasChapters test as checkBookPayInfo decides.
					checkUserAssert(mBookInfo, chapListInfo, mChapId, mLastOffSet, false);
				} else {

					hideProgressDialog();

					ChapterPayResultHandler.deleteChapterFiles(bookId);

					DialogHelper.showToast(mActivity, "章节列表获取失败，请重试！", Toast.LENGTH_SHORT);
				}

			} else {

				hideProgressDialog();

				ChapterPayResultHandler.deleteChapterFiles(bookId);

				DialogHelper.showToast(mActivity, "章节列表获取失败，请重试！", Toast.LENGTH_SHORT);
			}

		}

	}

	private class CheckUserAssert implements PayStatusCallback {

		/**
		 * Keeps the state checkUserAssert had, so the chapter download can go on after the pay
		 * check returns.
		 */
		private QReaderBookInfo mBookInfo = null;
		private QReaderChapListInfo mChapListInfo = null;
		private int mChapID = 1;
		private int mLastOffSet = 0;

		public CheckUserAssert(QReaderBookInfo bookInfo, QReaderChapListInfo chapListInfo, int chapId,
				int lastOffset) {

			mBookInfo = bookInfo;
			mChapListInfo = chapListInfo;
			mChapID = chapId;
			mLastOffSet = lastOffset;

		}

		public void result(QReaderChapPayStatus payStatus) {

			String bookId = mBookInfo.mBookId;

			if (payStatus != null) {

				// Status 0 leads to the download path. Chapter downloads use the key bookId +
				// "_downloadChap", so they are kept apart from the list-download key bookId in the
				// same set, and both count toward the limit of ten.
				if (payStatus.mStatus == 0) {

					if (ActiveDownloads.activeKeys.size() >= 10) {

						hideProgressDialog();

						DialogHelper.showToast(mActivity, "下载中，请等待...", Toast.LENGTH_SHORT);
						DownloadUtils.log("dalongTest", "图书下载过多请耐心等待");
					} else if (ActiveDownloads.activeKeys.contains(bookId + "_downloadChap")) {

						hideProgressDialog();

						DialogHelper.showToast(mActivity, "下载中，请等待...", Toast.LENGTH_SHORT);

						DownloadUtils.log("dalongTest", "图书正在下载请耐心等待");
					} else {

						String url = "";

						if (!TextUtils.isEmpty(payStatus.mRes)) {

							String resdes = "";

							try {
								// A decrypt failure leaves resdes empty, and so does an unparsable
								// result after parserChapDownloadURL; either way url stays empty
								// and the bad-address toast is shown.
								resdes = DownloadUtils.decryptResource(payStatus.mRes, "YOUR_RESOURCE_KEY");

								DownloadUtils.log("dalongTest", "resdes:" + resdes);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (!TextUtils.isEmpty(resdes)) {
								url = QRBookStoreProtocol.parserChapDownloadURL(resdes);
							}
						}

						if (!TextUtils.isEmpty(url)) {

							// The key is added before the download starts so a repeat tap for this
							// book is refused; DownloadChap.result removes it.
							ActiveDownloads.activeKeys.add(bookId + "_downloadChap");

							DownloadUtils.downloadChapter(mActivity, bookId, mChapID, url, new DownloadChap(mBookInfo,
									mChapListInfo, mChapID, mLastOffSet));
						} else {

							hideProgressDialog();

							DialogHelper.showToast(mActivity, "下载地址有误，请稍后重试！", Toast.LENGTH_SHORT);
						}
					}

				} else if (payStatus.mStatus == 100014) {// 登录失效

					// The server message is shown, then login opens with an empty jump URL.
					hideProgressDialog();

					DialogHelper.showToast(mActivity, payStatus.msg, Toast.LENGTH_SHORT);

					QReaderLoginActivity.start(mActivity, "");
				} else {

					// Any other non-zero status shows the server message and opens the purchase
					// page for this book and chapter.
					hideProgressDialog();

					DialogHelper.showToast(mActivity, payStatus.msg, Toast.LENGTH_SHORT);

					String purchaseUrl = DownloadUtils.getPurchaseUrl(bookId, String.valueOf(mChapID));
					QRPurchaseWebActivity.starActivity(mActivity, purchaseUrl, "书城");
				}

			} else {

				// A null status means the check produced no result, so only a busy toast is shown
				// after hiding the dialog.
				hideProgressDialog();

				DialogHelper.showToast(mActivity, "系统繁忙，请稍后重试！", Toast.LENGTH_SHORT);
			}
		}
	}

	private class DownloadChap implements BooleanCallback {

		/**
		 * Keeps the chapter list so the chapter name can be looked up once the file is on disk.
		 */
		private QReaderBookInfo mBookInfo = null;
		private QReaderChapListInfo mChapListInfo = null;
		private int mChapId = 1;
		private int mLastOffSet = 0;

		public DownloadChap(QReaderBookInfo bookInfo, QReaderChapListInfo chapListInfo, int chapId,
				int lastOffset) {

			mBookInfo = bookInfo;
			mChapListInfo = chapListInfo;
			mChapId = chapId;

			mLastOffSet = lastOffset;

		}

		/**
		 * The dialog is hidden and the chapter key removed first, on every path, so neither
		 * outlives the download.
		 */
		public void result(boolean isSuccess) {

			hideProgressDialog();

			String bookId = mBookInfo.mBookId;

			ActiveDownloads.activeKeys.remove(bookId + "_downloadChap");

			DownloadUtils.log("dalongTest", "DownloadChap success:" + isSuccess);
			DownloadUtils.log("dalongTest", "DownloadChap BOOKID:" + bookId);
			DownloadUtils.log("dalongTest", "DownloadChap CHAPID:" + mChapId);

			if (isSuccess) {

				String filePath = ChapterPayResultHandler.chapterFilePath(bookId, String.valueOf(mChapId));

				final File file = new File(filePath);

				boolean bFile = file.exists();

				// Even after a reported success, the reader only opens if the chapter file is
				// actually on disk; a missing chapter-list entry just leaves the name empty.
				if (bFile) {

					QReaderChapInfo info = mChapListInfo.getByChapterId(mChapId);

					String chapName = "";
					if (info != null) {
						chapName = info.getChapName();
					}

					DownloadUtils.log("dalongTest", "chapName:" + chapName);

					HReaderBookActivity.startReaderActivity(mActivity, mBookInfo, bookId, mChapId, chapName, mLastOffSet);

				} else {
					DialogHelper.showToast(mActivity, "章节内容获取失败，请重试！", Toast.LENGTH_SHORT);
				}

			} else {

				DialogHelper.showToast(mActivity, "章节内容获取失败，请重试！", Toast.LENGTH_SHORT);
			}
		}
	}
}
