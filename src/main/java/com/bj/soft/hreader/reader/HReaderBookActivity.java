/*
 * Runs the paged reading screen, one chapter file at a time: a BookPager renders text into two
 * bitmap-backed canvases, and a PageCurlView shows and animates them. Touches pass through onTouch
 * into a GestureDetector. Taps on the outer thirds, horizontal scrolls and the volume keys turn
 * pages, while the middle third or the menu key toggles the top and bottom popup menus. When a
 * turn runs past the start or end of a chapter, stepChapter opens the neighbouring chapter file,
 * falls back to checkPayAndLoadChapter to download it, and then prefetches the chapter beyond it.
 * initReader must build the renderer, canvases and page view before any touch, key or menu handler
 * runs, and onPause saves the chapter id, name and page offset.
 */
package com.bj.soft.hreader.reader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bj.soft.hreader.app.QReaderApplication;
import com.bj.soft.hreader.app.QReaderBaseActivity;
import com.bj.soft.hreader.bean.QReaderBookInfo;
import com.bj.soft.hreader.bean.QReaderChapInfo;
import com.bj.soft.hreader.bean.QReaderChapListInfo;
import com.bj.soft.hreader.download.ActiveDownloads;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.page.HReaderPageReaderActivity;
import com.bj.soft.hreader.push.ResourceUtils;
import com.bj.soft.hreader.utils.ActivityAnimUtil;
import com.bj.soft.hreader.utils.DialogHelper;
import com.bj.soft.hreader.widget.HReaderCircleImageView;

import java.io.IOException;
import java.util.List;

/**
 * 图书阅读界面, 菜单，音量键处理
 */
@TargetApi(11)
public class HReaderBookActivity extends QReaderBaseActivity implements OnGestureListener, OnTouchListener {
	/**
	 * Screen size in pixels, read in onCreate; it sizes the renderer, both page bitmaps and the
	 * page view, and splits taps into thirds.
	 */
	int screenWidth;
	PageCurlView pageView;
	int screenHeight;
	/**
	 * nextCanvas draws into the bitmap from getCurPageBitmap and prevCanvas into the one from
	 * getNextPageBitmap; each page turn redraws one of them around the renderer's move.
	 */
	Canvas prevCanvas, nextCanvas;
	private GestureDetector gestureDetector;

	private PopupWindow topMenuPopup;

	private PopupWindow bottomMenuPopup;

	private TextView titleView;

	String mBookId;

	String mChapterName;

	int mChapId;

	QReaderChapListInfo chapterList;

	QReaderBookInfo bookInfo;

	/**
	 * Offset in the current chapter where reading resumes; it comes from the intent, is updated by
	 * stepChapter and onTouch, and is written out in onPause.
	 */
	int lastOffset = 0;

	/**
	 * Direction latches for one gesture: onScroll sets one once a turn starts, so the scroll
	 * cannot start the opposite turn before the finger lifts. onTouch clears both on ACTION_DOWN
	 * before the gesture detector sees the event, so they are set before onScroll unboxes them.
	 */
	private Boolean isNextFlipping;

	private Boolean isPrevFlipping;

	BookPager pageRenderer;

	PopupWindow settingPopup;

	private ScreenWakeLock screenWakeLock = null;

	/**
	 * onScroll fires many times per drag; this flag lets only the first event of a gesture move
	 * the renderer, and ACTION_UP clears it.
	 */
	private Boolean isPageTurning = false;

	/**
	 * Set when a scroll hits the start of chapter 1 or the end of the last chapter, so the rest of
	 * that gesture's scroll events skip the curl animation until ACTION_UP or ACTION_DOWN clears
	 * it.
	 */
	private boolean flipHidden = false;

	/**
	 * 检查是否可以下载,下载并跳转
	 * 
	 * @param chapId
	 * @param lastOffset
	 * @param isPre
	 */
	final void checkPayAndLoadChapter(int chapId, int lastOffset, boolean isPre, int buyFlag, boolean needLeftAnim) {
		// When bookInfo exists, its id is used instead of the intent's mBookId.
		String bookId = mBookId;
		if (bookInfo != null) {
			bookId = bookInfo.mBookId;
		}

		DownloadUtils.logDebug("readerTest", "checkBookPayInfo bookId:" + bookId);
		DownloadUtils.logDebug("readerTest", "checkBookPayInfo chapID:" + chapId);

		// A download keyed by this book id is already running, so this request is refused with a
		// toast rather than queued.
		if (ActiveDownloads.activeKeys.contains(bookId)) {
			DialogHelper.showToast(this, "下载中，请等待...", Toast.LENGTH_SHORT);
			return;
		}

		int chapterCount = chapterList.getChapterinfos().size();

		DownloadUtils.logDebug("readerTest", "checkChapterPayInfo size:" + chapterCount);
		DownloadUtils.logDebug("readerTest", "checkChapterPayInfo chapIdLast:" + chapterCount);

		// 网络判断
		boolean isAvailable = DownloadUtils.isNetworkAvailable(QReaderApplication.appContext);
		if (isAvailable == false) {
			hideProgressDialog();
			Toast.makeText(this, "糟糕，网络有点不对劲，请检查网络是否连接", Toast.LENGTH_SHORT).show();
			DownloadUtils.logDebug("readerTest", "糟糕，网络有点不对劲，请检查网络是否连接");
			return;
		}

		// The progress dialog is shown only after both early exits. ChapterPayResultHandler
		// receives the activity, book, chapter list and the requested chapter, offset, direction
		// and animation flag.
		showProgressDialog("正在加载");

		DownloadUtils.startDownload(this, bookId, chapId, buyFlag, new ChapterPayResultHandler(this, bookInfo,
				chapterList, chapId, lastOffset, isPre, needLeftAnim));
	}

	/**
	 * 上一章，下一章跳转
	 * 
	 * @param startChapId
	 * @param lastOffset
	 * @param isPre
	 *            是否是上一章
	 * @param needLeftAnim
	 *            是否需要动画
	 */
	final void stepChapter(int startChapId, int lastOffset, boolean isPre, boolean needLeftAnim) {
		DownloadUtils.logDebug("readerTest", "stepChapter-----------");

		String filePathName = ChapterPayResultHandler.chapterFilePath(mBookId, startChapId + "");
		DownloadUtils.logDebug("readerTest", "filePathName:" + filePathName);

		pageRenderer.initPaints();
		boolean isSuccess = pageRenderer.openBookFile(filePathName, lastOffset, true);

		DownloadUtils.logDebug("readerTest", "offset:" + lastOffset);
		DownloadUtils.logDebug("readerTest", "isSuccess:" + isSuccess);
		DownloadUtils.logDebug("readerTest", "isPre:" + isPre);

		// A false open means the chapter file could not be read here. The chapter is then fetched
		// with its VIP flag as buyFlag and needLeftAnim false, and this method returns without
		// changing mChapId, so the old chapter stays on screen. A chapter id missing from the list
		// only shows a toast.
		if (!isSuccess) {
			QReaderChapInfo chapterInfo = chapterList.getByChapterId(startChapId);

			if (chapterInfo == null) {
				DialogHelper.showToast(this, "下载章节出错,请您手动选择下载目录章节文件", Toast.LENGTH_LONG);
				return;
			} else {
				checkPayAndLoadChapter(startChapId, lastOffset, isPre, chapterInfo.getIsVIP(), false);
				return;
			}
		}

		// Position state changes only after a successful open, so on this path mChapId,
		// mChapterName and lastOffset describe the file the renderer now holds.
		mChapId = startChapId;

		mChapterName = chapterList.getByChapterId(mChapId).getChapName();

		this.lastOffset = lastOffset;

		pageRenderer.setChapterName(mChapterName);
		pageRenderer.setCurrentChapter(mChapId);

		DownloadUtils.logDebug("readerTest", "mChapId:" + mChapId);
		DownloadUtils.logDebug("readerTest", "mChapterName:" + mChapterName);

		// Going back draws into nextCanvas and parks the curl at touch x = screenWidth. Going
		// forward draws into prevCanvas and parks it at -screenWidth. On a 1080-pixel screen that
		// is 1080 or -1080.
		if (isPre) {
			pageRenderer.draw(nextCanvas, true);
			pageView.setTouchX(screenWidth);
		} else {
			pageRenderer.draw(prevCanvas, false);
			pageView.setTouchX(-screenWidth);
		}

		pageView.refresh();
		
		// After a successful step, the next chapter in the same direction is prefetched: stepping
		// back to 5 requests 4, stepping forward to 5 requests 6.
		if (null != chapterList && null != chapterList.getChapterinfos()) {
			int chapterCount = chapterList.getChapterinfos().size();
			
			if (isPre) {
				downloadStepChapter(mBookId, new int[] { startChapId - 1 }, chapterCount);
			} else {
				downloadStepChapter(mBookId, new int[] { startChapId + 1 }, chapterCount);
			}
		}
	}

	/**
	 * Opens HReaderPageReaderActivity with the five extra keys that readIntentExtras reads, then
	 * plays the left-push transition; finish() here plays the right-push pair.
	 */
	public static void startReaderActivity(Activity activity, QReaderBookInfo bookInfo, String bookId, int chapId,
			String chapterName, int lastOffset) {

		Intent intent = new Intent(activity, HReaderPageReaderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bookinfo", bookInfo);
		bundle.putString("bookId", bookId);
		bundle.putInt("chapterid", chapId);
		bundle.putString("chaptername", chapterName);
		bundle.putInt("lastOffset", lastOffset);

		intent.putExtras(bundle);
		activity.startActivity(intent);

		DownloadUtils.logDebug("readerTrace", "startActivity:");

		ActivityAnimUtil.setTransition(activity, ResourceUtils.getResId(activity.getApplicationContext(), "anim",
				"hreader_push_left_in"), ResourceUtils.getResId(activity.getApplicationContext(), "anim",
				"hreader_push_left_out"));
	}

	/**
	 * Fills the identity and position fields from the intent extras and loads the chapter list
	 * stored for the book. It must run before initReader, which uses all of them. bookInfo is null
	 * when the extra is absent, and checkPayAndLoadChapter then falls back to mBookId.
	 */
	private void readIntentExtras(Intent intent) {

		Bundle bundle = intent.getExtras();
		mChapId = bundle.getInt("chapterid");
		DownloadUtils.logDebug("readerTest", "mChapId:" + mChapId);

		mChapterName = bundle.getString("chaptername");
		DownloadUtils.logDebug("readerTest", "mChapterName:" + mChapterName);

		mBookId = bundle.getString("bookId");
		DownloadUtils.logDebug("readerTest", "mBookId:" + mBookId);

		lastOffset = bundle.getInt("lastOffset");

		DownloadUtils.logDebug("readerTest", "mLastOffset:" + lastOffset);

		chapterList = ChapterPayResultHandler.loadChapterList(mBookId);

		if (chapterList != null) {
			DownloadUtils.logDebug("readerTest", "mBookChapListInfo is not null");
		}

		bookInfo = (QReaderBookInfo) bundle.getSerializable("bookinfo");
		DownloadUtils.logDebug("readerTest", "mBookInfo:" + bookInfo);
	}

	/**
	 * 从章节开头重新检查并加载，传入的偏移、方向和动画参数不使用
	 */
	static void loadChapterFromStart(HReaderBookActivity activity, int chapId, int lastOffset, boolean isPre,
			int buyFlag, boolean needLeftAnim) {
		activity.checkPayAndLoadChapter(chapId, 0, false, buyFlag, true);
	}

	/**
	 * Best-effort prefetch that only logs and returns when there is no network, when ten or more
	 * download keys are active, or when this book already has a chapter or prefetch download in
	 * flight. For example, with ten keys from other books active, it returns before adding
	 * anything.
	 */
	final void downloadStepChapter(String bookId, int[] chapIds, int chapterCount) {
		DownloadUtils.logDebug("readerTest", "downloadStepChapter-----");

		if (!DownloadUtils.isNetworkAvailable(QReaderApplication.appContext)) {

			DownloadUtils.logDebug("readerTest", "网络错误，请检查网络");
			return;
		}

		if (ActiveDownloads.activeKeys.size() >= 10) {
			DownloadUtils.logDebug("readerTest", "图书下载过多请耐心等待");
			return;
		}

		if (ActiveDownloads.activeKeys.contains(bookId + "_downloadChap")) {
			DownloadUtils.logDebug("readerTest", "图书当前章节正在下载，请耐心等待");
			return;
		}

		if (ActiveDownloads.activeKeys.contains(bookId + "_downloadChap_advance")) {
			DownloadUtils.logDebug("readerTest", "图书当前预下载章节正在下载，请耐心等待");
			return;
		}

		// The prefetch key is added before the download starts, so a second call while it is
		// present stops at the check above.
		ActiveDownloads.activeKeys.add(bookId + "_downloadChap_advance");

		DownloadUtils.downloadChapters(chapterList, bookId, chapIds, chapterCount);
	}

	/**
	 * 初始化阅读页
	 */
	private void initReader() {

		// Night mode sets ReaderSettings background and text colour index 1 and day mode sets
		// index 0, before the renderer below builds its paints.
		boolean isNight = ReaderSettings.isReadNightMode();
		DownloadUtils.logDebug("readerTest", "is night:" + isNight);
		if (isNight) {
			ReaderSettings.setBgIndex(1);
			ReaderSettings.setTextColorIndex(1);
		} else {
			ReaderSettings.setBgIndex(0);
			ReaderSettings.setTextColorIndex(0);
		}

		// Builds a fresh renderer, canvases and curl view on every call, so onNewIntent can call
		// this again; the container's old views are removed further down.
		pageRenderer = new BookPager(this, screenWidth, screenHeight);
		pageRenderer.initPaints();

		Bitmap currentPageBmp = ReaderStyle.getCurPageBitmap(screenWidth, screenHeight);
		nextCanvas = new Canvas(currentPageBmp);

		Bitmap nextBitpmap = ReaderStyle.getNextPageBitmap(screenWidth, screenHeight);
		prevCanvas = new Canvas(nextBitpmap);

		pageView = new PageCurlView(this, screenWidth, screenHeight);
		pageView.setOnTouchListener(this);
		
		// 设置一些基本显示信息
		pageRenderer.setChapterName(mChapterName);
		pageRenderer.setCurrentChapter(mChapId);
		pageRenderer.setChapListInfo(chapterList);

		String filePathName = ChapterPayResultHandler.chapterFilePath(mBookId, mChapId + "");

		// Both page bitmaps are drawn right after the open at lastOffset, before the view is
		// attached to the layout.
		pageRenderer.openBookFile(filePathName, lastOffset, true);
		pageRenderer.draw(nextCanvas, true);
		pageRenderer.draw(prevCanvas, false);

		LinearLayout layout = (LinearLayout) findViewById(ResourceUtils.getResId(getApplicationContext(), "id",
				"hreader_text_lin"));
		layout.removeAllViews();
		layout.addView(pageView, screenWidth, screenHeight);

		DownloadUtils.recordBookOpened(mBookId);

		// 字体文件不存在时恢复默认字体
		if (!DownloadUtils.fontExists(ReaderStyle.getFontStylePath(ReaderStyle.getFontStyle()))) {
			ReaderStyle.setFontStyle("font_default");
		}
	}

	/**
	 * 跳到上一章开头
	 */
	static void jumpToPreChapterStart(HReaderBookActivity activity, int index) {
		// At chapter 1 the id stays 1, so chapter 1 is reopened. Offset 0 with isPre true lands on
		// the target chapter's first page, unlike stepPreChapter, which lands on its last page.
		int startChapId = activity.mChapId;
		if (startChapId > 1) {
			startChapId = activity.mChapId - 1;
		}
		DownloadUtils.logDebug("readerTest", "stepPreChapter filePathName:"
				+ ChapterPayResultHandler.chapterFilePath(activity.mBookId, startChapId + ""));
		activity.stepChapter(startChapId, 0, true, false);
	}

	/**
	 * 判断是否显示了菜单，如果显示则隐藏菜单
	 * 
	 * @return true,如果菜单显示了;false 否则
	 */
	private boolean dismissMenusIfShowing() {
		// Only the top menu and the settings popup are tested; when either shows, all three popups
		// are closed and the tap is used up instead of turning a page.
		boolean handled = false;
		if ((topMenuPopup != null && topMenuPopup.isShowing())
				|| (settingPopup != null && settingPopup.isShowing())) {
			dismissTopMenu();
			dismissSecondaryMenus();
			handled = true;
		}
		return handled;
	}

	/**
	 * 显示顶部菜单
	 */
	final void showTopMenu() {
		// Inflates a new top bar on every call and replaces topMenuPopup; any failure while
		// inflating or showing is only logged.
		try {
			int menuId = ResourceUtils.getResId(getApplicationContext(), "layout", "hreader_top_menu");
			View menuView = LayoutInflater.from(this).inflate(menuId, null);
			LinearLayout title_left_back = (LinearLayout) menuView.findViewById(ResourceUtils.getResId(
					getApplicationContext(), "id", "title_left_back"));
			title_left_back.setOnClickListener(new FinishActivityListener(this));

			TextView tv_top_vip_right = (TextView) menuView.findViewById(ResourceUtils.getResId(
					getApplicationContext(), "id", "tv_top_vip_right"));
			tv_top_vip_right.setOnClickListener(new VipClickListener(this));

			if (bookInfo != null) {
				titleView = (TextView) menuView.findViewById(ResourceUtils.getResId(getApplicationContext(), "id",
						"top_title"));
				String name = bookInfo.mBookName;
				titleView.setText(name);
			}
			topMenuPopup = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The y offset is the screen height minus the visible frame height, the space taken by
			// system bars. For example, 1920 - 1845 places the bar at y 75; when the two are equal
			// it sits at 0.
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			int conentViewHeight = rect.height();
			DownloadUtils.logDebug("readerTest", "conentViewHeight:" + conentViewHeight);

			int layoutId = ResourceUtils.getResId(getApplicationContext(), "id", "hreader_text_lin");
			LinearLayout ll = (LinearLayout) findViewById(layoutId);
			topMenuPopup.showAtLocation(ll, Gravity.NO_GRAVITY, 0, screenHeight - conentViewHeight);
			topMenuPopup.update();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 切换阅读背景，夜间模式下同时退出夜间模式
	 */
	static void changeReadBackground(HReaderBookActivity activity, int bgIndex) {
		// The picked background goes to ReaderStyle. If night mode was on, the ReaderSettings
		// indices return to 0 and night mode is switched off. The paints are then rebuilt and both
		// page bitmaps redrawn.
		ReaderStyle.setBgIndex(bgIndex);
		boolean isNight = ReaderSettings.isReadNightMode();
		if (isNight) {
			ReaderSettings.setBgIndex(0);
			ReaderSettings.setTextColorIndex(0);
			ReaderSettings.setReadNightMode(!isNight);
		}
		activity.pageRenderer.initPaints();
		activity.refreshPageView();
	}

	/**
	 * 显示底部菜单
	 */
	final void showBottomMenu() {
		// Closing the settings popup and any earlier bottom menu first leaves one bottom panel;
		// onKeyDown relies on this to step back from settings to this menu.
		dismissSecondaryMenus();

		int layoutId = ResourceUtils.getResId(getApplicationContext(), "layout", "hreader_bottom_menu");

		View menuParentView = LayoutInflater.from(this).inflate(layoutId, null);
		LinearLayout menuTabDir = (LinearLayout) menuParentView.findViewById(ResourceUtils.getResId(
				getApplicationContext(), "id", "tab_directory"));
		menuTabDir.setOnClickListener(new ChapListClickListener(this));

		LinearLayout menuTabFontSize = (LinearLayout) menuParentView.findViewById(ResourceUtils.getResId(
				getApplicationContext(), "id", "tab_fontsize"));
		menuTabFontSize.setOnClickListener(new ReaderMenuClickListener(this));

		ImageView cb_night = (ImageView) menuParentView.findViewById(ResourceUtils.getResId(getApplicationContext(),
				"id", "btn_light"));
		TextView tv_day_night = (TextView) menuParentView.findViewById(ResourceUtils.getResId(getApplicationContext(),
				"id", "tvlight"));
		if (ReaderSettings.isReadNightMode()) {
			cb_night.setImageResource(ResourceUtils.getResId(getApplicationContext(), "drawable",
					"hreader_day_selector"));
			tv_day_night.setText("白天");
		} else {
			cb_night.setImageResource(ResourceUtils.getResId(getApplicationContext(), "drawable",
					"hreader_light_selector"));
			tv_day_night.setText("夜间");
		}
		LinearLayout menuTabLight = (LinearLayout) menuParentView.findViewById(ResourceUtils.getResId(
				getApplicationContext(), "id", "tab_light"));
		menuTabLight.setOnClickListener(new NightModeClickListener(this));

		LinearLayout menuTabSetting = (LinearLayout) menuParentView.findViewById(ResourceUtils.getResId(
				getApplicationContext(), "id", "tab_setting"));
		menuTabSetting.setOnClickListener(new SettingClickListener(this));

		// 设置显示
		int titleResId = ResourceUtils.getResId(getApplicationContext(), "id", "tv_title");
		int preResId = ResourceUtils.getResId(getApplicationContext(), "id", "tv_pre");
		int nextResId = ResourceUtils.getResId(getApplicationContext(), "id", "tv_next");
		int chapProgressResId = ResourceUtils.getResId(getApplicationContext(), "id", "tv_progress");
		int progressSBResId = ResourceUtils.getResId(getApplicationContext(), "id", "sb_progress");

		TextView bottomTitle = (TextView) menuParentView.findViewById(titleResId);
		TextView tv_pre = (TextView) menuParentView.findViewById(preResId);// 上一章按钮
		TextView tv_next = (TextView) menuParentView.findViewById(nextResId);// 下一章按钮
		SeekBar progressSB = (SeekBar) menuParentView.findViewById(progressSBResId);// 进度条

		int chapProgress = 0;
		if (chapterList != null) {
			List<QReaderChapInfo> chapterInfos = chapterList.getChapterinfos();
			if (chapterInfos != null && !chapterInfos.isEmpty()) {
				int chapTotalNum = chapterInfos.size();
				// Chapter position is scaled to parts per ten thousand by integer division.
				// Chapter 3 of 40 gives 3*10000/40 = 750, and chapter 40 gives 10000. An empty or
				// absent list leaves 0.
				chapProgress = mChapId * 10000 / chapTotalNum;
			}
		}

		DownloadUtils.logDebug("readerTrace", "chapProgress:" + chapProgress);

		progressSB.setProgress(chapProgress);// 跳到正确的位置
		bottomTitle.setText(mChapterName);// 显示正确标题

		RelativeLayout rl_progress = (RelativeLayout) menuParentView.findViewById(ResourceUtils.getResId(
				getApplicationContext(), "id", "rl_progress"));// 记录seekBar
																// 进度显示值
		rl_progress.setVisibility(View.INVISIBLE);

		TextView tv_progress = (TextView) menuParentView.findViewById(chapProgressResId);// 进度文字

		tv_pre.setOnClickListener(new PreChapterClickListener(this));
		tv_next.setOnClickListener(new NextChapterClickListener(this));

		progressSB.setOnSeekBarChangeListener(new ProgressSeekListener(this, rl_progress, tv_progress, bottomTitle));

		try {

			bottomMenuPopup = new PopupWindow(menuParentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			int layoutResId = ResourceUtils.getResId(getApplicationContext(), "id", "hreader_text_lin");
			LinearLayout ll = (LinearLayout) findViewById(layoutResId);

			// Measuring with UNSPECIFIED specs gives the panel's natural height before it is
			// shown, so it sits flush with the bottom. For example, y = 1920 - 360 = 1560.
			menuParentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int measureHeight = menuParentView.getMeasuredHeight(); // 获取测量后的高度

			DownloadUtils.logDebug("readerTest", "measureHeight:" + measureHeight);
			bottomMenuPopup.showAtLocation(ll, Gravity.NO_GRAVITY, 0, this.screenHeight - measureHeight);
			bottomMenuPopup.update();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 隐藏顶部菜单
	 */
	final void dismissTopMenu() {
		// Does nothing when the menu was never built or is already closed; exceptions from dismiss
		// are logged and swallowed.
		try {
			if (topMenuPopup != null && topMenuPopup.isShowing()) {
				topMenuPopup.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 隐藏二级菜单
	 */
	final void dismissSecondaryMenus() {
		// Closes the settings popup and the bottom menu but not the top bar, so callers that close
		// everything call dismissTopMenu as well.
		try {
			if (settingPopup != null && settingPopup.isShowing()) {
				settingPopup.dismiss();
			}
			if (bottomMenuPopup != null && bottomMenuPopup.isShowing()) {
				bottomMenuPopup.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 上一页
	 * 
	 * @return
	 */
	private boolean turnToPrevPage() {
		// The current page is drawn into prevCanvas before the renderer steps back, and
		// isFirstPage is tested on the new position. At the start of chapter 1 a toast shows and
		// false is returned. At the start of another chapter stepPreChapter loads the previous
		// chapter's last page. Otherwise the new page goes into nextCanvas and the backward curl
		// plays.
		boolean handled = false;
		try {
			pageRenderer.draw(prevCanvas, false);
			pageRenderer.prevPage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (pageRenderer.isFirstPage()) {
			if (mChapId == 1) {
				ChapterPayResultHandler.showFirstPageToast(this);
				return handled;
			}
			stepPreChapter();
		} else {
			pageRenderer.draw(nextCanvas, true);
			pageView.startTurnAnimation(false);
			pageView.refresh();
		}
		return true;
	}

	/**
	 * 下一页
	 * 
	 * @return
	 */
	private boolean turnToNextPage() {
		// Mirrors turnToPrevPage: the page being left goes into nextCanvas, the renderer advances,
		// and isLastPage decides. When mChapId equals the chapter count the end dialog shows and
		// false is returned; otherwise the next chapter opens at offset 0.
		boolean handled = false;
		try {
			pageRenderer.draw(nextCanvas, true);
			pageRenderer.nextPage();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (pageRenderer.isLastPage()) {
			int chapterCount = chapterList.getChapterinfos().size();
			if (mChapId == chapterCount) {
				ChapterPayResultHandler.showLastPageDialog(this);
				return handled;
			} else {
				stepNextChapter();
			}
		} else {
			pageRenderer.draw(prevCanvas, false);
			pageView.startTurnAnimation(true);
			pageView.refresh();
		}
		return true;
	}

	/**
	 * Forward step to mChapId+1 at offset 0 with animation requested; stepChapter downloads the
	 * chapter if its file cannot be opened.
	 */
	final void stepNextChapter() {
		stepChapter(mChapId + 1, 0, false, true);
	}

	/**
	 * 上一章
	 */
	private void stepPreChapter() {
		// Opens the previous chapter once to learn its last-page offset, then passes that offset
		// to stepChapter so reading resumes at that chapter's end. If this open fails, pos stays 0
		// and stepChapter tries the same file, downloading it if that open fails too. At chapter 1
		// the id stays 1.
		int startChapId = mChapId;

		if (startChapId > 1) {
			startChapId--;
		}
		String filePathName = ChapterPayResultHandler.chapterFilePath(mBookId, startChapId + "");
		DownloadUtils.logDebug("readerTest", "stepPreChapter filePathName:" + filePathName);

		int pos = 0;

		pageRenderer.initPaints();
		DownloadUtils.logDebug("readerTrace", "turnLastPage---");

		boolean isSuccess = pageRenderer.openBookFile(filePathName, pos, true);

		if (isSuccess) {
			pos = pageRenderer.getLastPageOffset();
		}

		stepChapter(startChapId, pos, true, false);
	}

	/**
	 * 音量键上一页
	 * 
	 * @return
	 */
	private boolean turnPrevPageByVolume() {
		// Unlike the tap version, this closes all menus first and returns true at the start of
		// chapter 1 with a plain toast. After a chapter change it still redraws nextCanvas, stops
		// any running scroll with abortScroll and runs turnPage(false).
		DownloadUtils.logDebug("readerTest", "prePageVoice");
		dismissTopMenu();
		dismissSecondaryMenus();
		pageRenderer.draw(prevCanvas, false);
		try {
			pageRenderer.prevPage();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (pageRenderer.isFirstPage()) {
			if (mChapId == 1) {
				DialogHelper.showToast(this, "当前为第一页", Toast.LENGTH_SHORT);
				return true;
			}
			stepPreChapter();
		}
		pageRenderer.draw(nextCanvas, true);
		pageView.abortScroll();
		pageView.turnPage(false);
		return true;
	}

	/**
	 * 音量键下一页
	 * 
	 * @return
	 */
	private boolean turnNextPageByVolume() {
		// Advances like a forward tap after closing the menus; at the end of the last chapter it
		// shows the end dialog and returns false. Any exception, not only IOException, also yields
		// false; onKeyDown returns this value directly, so false leaves the key event unconsumed.
		boolean handled = false;
		try {
			dismissTopMenu();
			dismissSecondaryMenus();
			// The page being left is drawn into nextCanvas before the renderer advances, as a
			// forward tap does.
			pageRenderer.draw(nextCanvas, true);
			try {
				pageRenderer.nextPage();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (pageRenderer.isLastPage()) {
				int chapterCount = chapterList.getChapterinfos().size();

				DownloadUtils.logDebug("readerTest", "chaptersize:" + chapterCount);
				DownloadUtils.logDebug("readerTest", "chapid:" + mChapId);

				if (mChapId == chapterCount) {
					ChapterPayResultHandler.showLastPageDialog(this);
					return handled;
				}

				stepNextChapter();
			}
			pageRenderer.draw(prevCanvas, false);
			pageView.abortScroll();
			pageView.turnPage(true);
			return true;
		} catch (Exception e) {
			return handled;
		}

	}

	/**
	 * 显示阅读设置菜单（背景、字号）
	 */
	static void showSettingMenu(HReaderBookActivity activity) {
		// Builds the settings popup from scratch and stores it in settingPopup, which onKeyDown,
		// onSingleTapUp and dismissMenusIfShowing test. Each of the five background swatches gets
		// its own listener holding all five views, and the font buttons get the size label.
		int layoutId = ResourceUtils.getResId(activity.getApplicationContext(), "layout",
				"hreader_reader_setting_dialog");
		View settingView = LayoutInflater.from(activity).inflate(layoutId, null);
		int bgDefaultResId = ResourceUtils.getResId(activity.getApplicationContext(), "id", "iv_bg_default");
		int bg1ResId = ResourceUtils.getResId(activity.getApplicationContext(), "id", "iv_bg_1");
		int bg2ResId = ResourceUtils.getResId(activity.getApplicationContext(), "id", "iv_bg_2");
		int bg3ResId = ResourceUtils.getResId(activity.getApplicationContext(), "id", "iv_bg_3");
		int bg4ResId = ResourceUtils.getResId(activity.getApplicationContext(), "id", "iv_bg_4");
		HReaderCircleImageView bg0 = (HReaderCircleImageView) settingView.findViewById(bgDefaultResId);
		HReaderCircleImageView bg1 = (HReaderCircleImageView) settingView.findViewById(bg1ResId);
		HReaderCircleImageView bg2 = (HReaderCircleImageView) settingView.findViewById(bg2ResId);
		HReaderCircleImageView bg3 = (HReaderCircleImageView) settingView.findViewById(bg3ResId);
		HReaderCircleImageView bg4 = (HReaderCircleImageView) settingView.findViewById(bg4ResId);
		activity.updateBgBorders(bg0, bg1, bg2, bg3, bg4, ReaderStyle.getBgIndex());
		bg0.setOnClickListener(new ThemeClickListener0(activity, bg0, bg1, bg2, bg3, bg4));
		bg1.setOnClickListener(new ThemeClickListener1(activity, bg0, bg1, bg2, bg3, bg4));
		bg2.setOnClickListener(new ThemeClickListener2(activity, bg0, bg1, bg2, bg3, bg4));
		bg3.setOnClickListener(new ThemeClickListener3(activity, bg0, bg1, bg2, bg3, bg4));
		bg4.setOnClickListener(new ThemeClickListener4(activity, bg0, bg1, bg2, bg3, bg4));

		Button btnFontDecrease = (Button) settingView.findViewById(ResourceUtils.getResId(
				activity.getApplicationContext(), "id", "btnFontJIAN"));
		TextView tvFontSize = (TextView) settingView.findViewById(ResourceUtils.getResId(
				activity.getApplicationContext(), "id", "hreader_tv_font_size"));
		// The label starts at the font size stored in ReaderSettings.
		int fontSize = ReaderSettings.getFontSize();
		tvFontSize.setText(fontSize + "");
		btnFontDecrease.setOnClickListener(new FontSizeDecreaseListener(activity, tvFontSize));
		Button btnFontAdd = (Button) settingView.findViewById(ResourceUtils.getResId(
				activity.getApplicationContext(), "id", "btnFontAdd"));
		btnFontAdd.setOnClickListener(new FontSizeIncreaseListener(activity, tvFontSize));

		try {
			activity.settingPopup = new PopupWindow(settingView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			int layoutResId = ResourceUtils.getResId(activity.getApplicationContext(), "id", "hreader_text_lin");
			LinearLayout ll = (LinearLayout) activity.findViewById(layoutResId);

			settingView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int measureHeight = settingView.getMeasuredHeight();

			DownloadUtils.logDebug("readerTest", "measureHeight:" + measureHeight);
			activity.settingPopup.showAtLocation(ll, Gravity.NO_GRAVITY, 0, activity.screenHeight - measureHeight);
			activity.settingPopup.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新视图
	 */
	public final void refreshPageView() {

		// Redraws both page bitmaps from the renderer's current position; postInvalidate queues
		// the view redraw and may be called off the UI thread.
		pageRenderer.draw(nextCanvas, true);
		pageRenderer.draw(prevCanvas, false);

		pageView.postInvalidate();

	}

	/**
	 * Gives the swatch at bgIndex a 2dp border and the other four 0dp; an index outside 0 to 4
	 * leaves every border as it was.
	 */
	protected final void updateBgBorders(HReaderCircleImageView bg0, HReaderCircleImageView bg1,
			HReaderCircleImageView bg2, HReaderCircleImageView bg3, HReaderCircleImageView bg4, int bgIndex) {

		switch (bgIndex) {
		case 0:
			bg0.setBorderWidth(DownloadUtils.dpToPx(this, 2.0F));
			bg1.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg2.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg3.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg4.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));

			break;
		case 1:
			bg0.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg1.setBorderWidth(DownloadUtils.dpToPx(this, 2.0F));
			bg2.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg3.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg4.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			break;
		case 2:
			bg0.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg1.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg2.setBorderWidth(DownloadUtils.dpToPx(this, 2.0F));
			bg3.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg4.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));

			break;
		case 3:
			bg0.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg1.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg2.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg3.setBorderWidth(DownloadUtils.dpToPx(this, 2.0F));
			bg4.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));

			break;
		case 4:
			bg0.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg1.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg2.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg3.setBorderWidth(DownloadUtils.dpToPx(this, 0.0F));
			bg4.setBorderWidth(DownloadUtils.dpToPx(this, 2.0F));

			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the right-push pair, the reverse of the left-push transition used when the reader
		// is opened.
		ActivityAnimUtil.setTransition(this, ResourceUtils.getResId(getApplicationContext(), "anim",
				"hreader_push_right_in"), ResourceUtils.getResId(getApplicationContext(), "anim",
				"hreader_push_right_out"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DownloadUtils.logDebug("readerTest", "requestCode:" + requestCode);
		DownloadUtils.logDebug("readerTest", "resultCode:" + resultCode);

		// Request 100 with result 101 carries a chapter chosen elsewhere as id, offset and
		// direction; any other pair or missing extras is ignored. chapname is only logged, because
		// stepChapter takes the name from the chapter list.
		if (requestCode == 100) {
			if (resultCode == 101) {
				if (data != null && data.getExtras() != null) {
					Bundle bundle = data.getExtras();

					int chapID = bundle.getInt("startchapid");
					boolean isPrePage = bundle.getBoolean("isPre");
					String chapNameSelect = bundle.getString("chapname");
					int lastOffSetSelect = bundle.getInt("lastoffset");

					DownloadUtils.logDebug("readerTest", "onActivityResult chapID:" + chapID);
					DownloadUtils.logDebug("readerTest", "onActivityResult isPre:" + isPrePage);
					DownloadUtils.logDebug("readerTest", "onActivityResult chapName:" + chapNameSelect);
					DownloadUtils.logDebug("readerTest", "onActivityResult lastOffSet:" + lastOffSetSelect);

					stepChapter(chapID, lastOffSetSelect, isPrePage, true);
					return;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws. The screen
		// size must be read before initReader, which sizes everything from it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 显示布局设置
		int contentViewId = ResourceUtils.getResId(getApplicationContext(), "layout", "hreader_book_reader");
		setContentView(contentViewId);
		gestureDetector = new GestureDetector(this, this);
		screenWakeLock = new ScreenWakeLock(this);

		this.screenWidth = DownloadUtils.getScreenWidth(QReaderApplication.appContext);
		this.screenHeight = DownloadUtils.getScreenHeight(QReaderApplication.appContext);
		readIntentExtras(this.getIntent());

		initReader();

		// 显示阅读页操作帮助

		if (!DownloadUtils.isHelpShown()) {
			// 创建一个自定义样式的Dialog

			int layoutId = ResourceUtils
					.getResId(getApplicationContext(), "layout", "hreader_reader_help_dialog");

			// The help overlay appears while DownloadUtils reports it has not been shown. Its
			// window is stretched to the display's width and height, and HelpDialogClickListener
			// receives the dialog.
			View layout = View.inflate(this, layoutId, null);
			Dialog loadingDialog = DialogHelper.showCustomDialog(this, layout, false, null);

			final ImageView iv_help_img = (ImageView) layout.findViewById(ResourceUtils.getResId(
					getApplicationContext(), "id", "iv_help_img"));
			iv_help_img.setImageResource(ResourceUtils.getResId(getApplicationContext(), "drawable",
					"hreader_guide_help"));
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}

			try {

				Display display = getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams p = loadingDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
				p.width = display.getWidth();
				p.height = display.getHeight();
				loadingDialog.getWindow().setAttributes(p);
			} catch (Exception e) {
				e.printStackTrace();
			}

			iv_help_img.setOnClickListener(new HelpDialogClickListener(this, loadingDialog));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returning true from onDown is what lets GestureDetector go on to report the scroll and tap
	 * callbacks for this gesture.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		DownloadUtils.logDebug("readerTest", "onDown---------------");
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings are consumed and ignored; the drag turn is driven by onScroll and finished on
		// ACTION_UP through pageView.onTouchUp.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu toggles both bars. Back steps out one level: from settings to the bottom menu, from
		// the menus to the page, and otherwise finishes. Volume keys return the page-turn result
		// directly. Every other key, Home included, reaches super.
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (topMenuPopup != null && topMenuPopup.isShowing()) {
				dismissTopMenu();
				dismissSecondaryMenus();
			} else {
				showTopMenu();
				showBottomMenu();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (settingPopup != null && settingPopup.isShowing()) {
				showBottomMenu();
				return handled;
			} else if (topMenuPopup != null && topMenuPopup.isShowing()) {
				dismissTopMenu();
				dismissSecondaryMenus();
				return handled;
			} else {
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return turnPrevPageByVolume();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return turnNextPageByVolume();
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume key-up events are consumed as well, so those keys only turn pages and do not
		// reach super.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent keeps getIntent in step with the new extras; the reader is then rebuilt from
		// them.
		super.onNewIntent(intent);
		setIntent(intent);

		DownloadUtils.logDebug("readerTest", "onNewIntent---");
		readIntentExtras(intent);

		initReader();
	}

	@Override
	protected void onPause() {
		super.onPause();

		DownloadUtils.logDebug("readerTest", "onPause mBookId:" + mBookId);

		DownloadUtils.logDebug("readerTest", "onPause mChapId:" + mChapId);

		DownloadUtils.logDebug("readerTest", "onPause mChapterName:" + mChapterName);

		DownloadUtils.logDebug("readerTest", "onPause mLastOffset:" + lastOffset);

		// Progress is saved on every pause at the page on screen: a tap or a volume key turns the
		// page after onTouch has read the offset.
		lastOffset = pageRenderer.getBufBegin();
		// Saved together with mChapId and mChapterName as last set by the intent or by a
		// successful stepChapter.
		ChapterPayResultHandler.saveReadingProgress(mBookId, mChapId, mChapterName, lastOffset);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean handled = true;
		// Each scroll event stops any running curl and marks the view as scrolling, so onTouch
		// later calls onTouchUp. The direction is the x distance from the gesture's first touch:
		// positive (finger moved right) pages back, negative pages forward.
		pageView.abortScroll();
		pageView.setScroll(true);
		float eventDirection = e2.getX() - e1.getX();
		DownloadUtils.logDebug("readerTest", "onScroll----e2.getX():" + e2.getX());
		DownloadUtils.logDebug("readerTest", "onScroll----e1.getX():" + e1.getX());

		if (eventDirection > 0 && !this.isNextFlipping) {

			// turn page
			try {
				// Only the first scroll event of a gesture moves the renderer; later events just
				// drag the curl through onTouchMove.
				if (!this.isPageTurning) {
					this.isPrevFlipping = true;
					pageRenderer.draw(prevCanvas, false);
					if (topMenuPopup != null && topMenuPopup.isShowing()) {
						dismissTopMenu();
						dismissSecondaryMenus();
					}
					this.isPageTurning = true;
					pageRenderer.prevPage();

					// The first-page test runs after prevPage. At chapter 1 a toast shows and
					// flipHidden hides the curl for the rest of the gesture; otherwise the
					// previous chapter's last page is loaded.
					if (pageRenderer.isFirstPage()) {
						if (mChapId == 1) {
							ChapterPayResultHandler.showFirstPageToast(this);
							this.flipHidden = true;
							return handled;
						}

						stepPreChapter();
					} else {
						pageRenderer.draw(nextCanvas, true);
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			DownloadUtils.logDebug("readerTest", "mHideFilp--11:" + flipHidden);

			if (this.flipHidden) {
				return handled;
			} else {
				pageView.onTouchMove(e1, e2);
			}

		} else if (eventDirection < 0 && (!this.isPrevFlipping)) {
			try {
				if (!isPageTurning) {
					// Unlike the backward branch, the last-page test runs before the renderer
					// moves. On the last page the next chapter opens, or, at the final chapter,
					// the end dialog shows and false is returned. Otherwise the current page goes
					// to nextCanvas, the renderer advances and the new page goes to prevCanvas.
					if (pageRenderer.isLastPage()) {
						pageRenderer.draw(nextCanvas, true);
						this.isNextFlipping = true;
						if (topMenuPopup != null && topMenuPopup.isShowing()) {
							dismissTopMenu();
							dismissSecondaryMenus();
						}
						this.isPageTurning = true;

						int chapterCount = chapterList.getChapterinfos().size();

						if (mChapId == chapterCount) {
							ChapterPayResultHandler.showLastPageDialog(this);
							this.flipHidden = true;
							return false;
						}

						stepNextChapter();

					} else {
						pageRenderer.draw(nextCanvas, true);
						this.isNextFlipping = true;
						if (topMenuPopup != null && topMenuPopup.isShowing()) {
							dismissTopMenu();
							dismissSecondaryMenus();
						}
						this.isPageTurning = true;
						pageRenderer.nextPage();
						pageRenderer.draw(prevCanvas, false);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			DownloadUtils.logDebug("readerTest", "mHideFilp--22:" + flipHidden);

			if (this.flipHidden) {
				return handled;
			} else {
				pageView.onTouchMove(e1, e2);
			}

		}
		return handled;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		DownloadUtils.logDebug("readerTest", "onShowPress----------------");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		DownloadUtils.logDebug("readerTest", "onSingleTapUp-----");
		pageView.setScroll(false);
		// Taps are split by raw x into thirds. With a 1080-pixel width, 360 to 720 toggles the
		// menus, above 720 turns forward and below 360 turns back. On either side, a tap made
		// while a menu is open only closes the menu.
		if ((e.getRawX() >= screenWidth / 3) && (e.getRawX() <= 2 * screenWidth / 3)) {

			if (topMenuPopup != null && topMenuPopup.isShowing()) {

				dismissTopMenu();
				dismissSecondaryMenus();
			} else if (settingPopup != null && settingPopup.isShowing()) {

				settingPopup.dismiss();
			} else {
				showTopMenu();
				showBottomMenu();
			}
		} else if (e.getRawX() > 2 * screenWidth / 3) {
			if (!dismissMenusIfShowing()) {
				turnToNextPage();
			}
		} else if (e.getRawX() < screenWidth / 3) {
			if (!dismissMenusIfShowing()) {
				turnToPrevPage();
			}
		}

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		DownloadUtils.logDebug("readerTrace", "onStart");
		// The screen is kept on only while the activity is visible, from onStart until onStop.
		if (screenWakeLock != null) {
			screenWakeLock.setKeepScreenOn(true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (screenWakeLock != null) {
			screenWakeLock.setKeepScreenOn(false);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// lastOffset follows the page on screen, its first page included; the font-size listeners
		// re-paginate from it.
		lastOffset = pageRenderer.getBufBegin();

		int action = event.getAction();

		// Lifting the finger ends the gesture: the turn, hide and direction latches reset, and a
		// scroll-driven curl is finished by onTouchUp. ACTION_DOWN clears the latches too, so each
		// gesture starts unlatched.
		if (action == MotionEvent.ACTION_UP) {
			this.isPageTurning = false;
			this.flipHidden = false;
			if (this.pageView.getIsScroll()) {
				this.pageView.onTouchUp();
			}
			isPrevFlipping = false;
			isNextFlipping = false;
		}

		if (action == MotionEvent.ACTION_DOWN) {
			isPrevFlipping = false;
			isNextFlipping = false;
			flipHidden = false;
		}

		// Every event, down and up included, still reaches the gesture detector, whose callbacks
		// in this class drive taps and scrolls.
		return this.gestureDetector.onTouchEvent(event);
	}
}
