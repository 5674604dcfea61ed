/*
 * Screen listing a book's chapters. launch passes the book id, current chapter id and book info as
 * extras; onCreate reads them back and either shows the locally stored chapter list or starts
 * downloading it. loadChapters fills the ListView and scrolls to the current chapter, and
 * openChapter opens a chosen row in the reader, downloading the chapter first when no local file
 * exists. ActiveDownloads.activeKeys is shared state that keeps a second download of the same book
 * from starting, and closing this screen plays the right-push transition.
 */
package com.bj.soft.hreader.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bj.soft.hreader.app.QReaderApplication;
import com.bj.soft.hreader.app.QReaderBaseActivity;
import com.bj.soft.hreader.bean.QReaderBookInfo;
import com.bj.soft.hreader.bean.QReaderChapInfo;
import com.bj.soft.hreader.bean.QReaderChapListInfo;
import com.bj.soft.hreader.download.ActiveDownloads;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;
import com.bj.soft.hreader.utils.ActivityAnimUtil;
import com.bj.soft.hreader.utils.DialogHelper;

import java.io.File;
import java.util.List;

public class HReaderChapListActivity extends QReaderBaseActivity {
	private ListView chapterList;
	
	private TextView titleView;
	private LinearLayout backLayout;
	/**
	 * Empty until onCreate reads the bookId extra; it keys the chapter list, the chapter files and
	 * the ActiveDownloads entry.
	 */
	String bookId = "";
	/**
	 * Starts as the chapid extra; openChapter overwrites it with the opened entry's id before
	 * building the file path or starting a download.
	 */
	int chapId;
	
	private TextView vipView;
	ImageView sortView;
	private TextView totalChapterView;
	
	ChapterListAdapter chapterAdapter;
	
	// 章节目录
	QReaderChapListInfo chapListInfo;
	// 图书信息
	QReaderBookInfo bookInfo;
	
	// 升序降序标志位
	boolean sortDesc; 
	
	/**
	 * 加载章节目录，并根据ChapterID选中当前章节。
	 */
	final void loadChapters() {
		if (bookInfo != null)
			titleView.setText(bookInfo.mBookName);
		else
			titleView.setText("");
		
		// Kept in the field because openChapter later indexes this same list by row position.
		chapListInfo = ChapterPayResultHandler.loadChapterList(bookId);
		if (chapListInfo != null) {
			List chapterinfos = chapListInfo.getChapterinfos();
			if (chapterinfos != null && !chapterinfos.isEmpty()) {
				// The count label and adapter are set only when the list has entries; otherwise
				// the views keep what they already showed.
				totalChapterView.setText("共" + chapterinfos.size() + "章");
				chapterAdapter = new ChapterListAdapter(this, bookId, chapterinfos);
				chapterList.setAdapter(chapterAdapter);
				// Chapter ids are treated as one-based rows, so chapter 5 scrolls to row 4.
				chapterList.setSelection(chapId - 1);
			}
		}
	}
	
	/**
	 * The extra keys bookId, chapid and bookinfo must match what onCreate reads; the left-push
	 * transition is applied right after the activity starts.
	 */
	public static void launch(Activity activity, String bookId, int chapid, QReaderBookInfo bookInfo) {
		Intent intent = new Intent(activity, HReaderChapListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("bookId", bookId);
		bundle.putInt("chapid", chapid);
		bundle.putSerializable("bookinfo", bookInfo);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		ActivityAnimUtil.setTransition(activity,
				ResourceUtils.getResId(activity.getApplicationContext(), "anim",
						"hreader_push_left_in"), ResourceUtils.getResId(
						activity.getApplicationContext(), "anim",
						"hreader_push_left_out"));
	}
	
	/**
	 * 打开选中的章节，本地没有章节文件时先下载。
	 */
	static void openChapter(HReaderChapListActivity activity, int position) {
		DownloadUtils.log("readerDebug", "stepToBookActivity-----------");
		// position must be a valid index into chapListInfo's list, so loadChapters has to have run
		// first.
		QReaderChapInfo info = activity.chapListInfo.getChapterinfos().get(position);
		if (info != null) {
			activity.chapId = info.getChapId();
			String chapName = info.getChapName();
			String path = ChapterPayResultHandler.chapterFilePath(activity.bookId, String.valueOf(activity.chapId));
			// When the chapter file is already stored, the reader opens at offset 0 and this
			// screen closes.
			if (new File(path).exists()) {
				HReaderBookActivity.startReaderActivity(activity, activity.bookInfo, activity.bookId,
						activity.chapId, chapName, 0);
				activity.finish();
			} else {
				int chapterId = activity.chapId;
				DownloadUtils.log("readerDebug", "checkChapterPayInfo chapID:" + chapterId);
				DownloadUtils.log("readerDebug", "checkChapterPayInfo offset:0");
				// If a download for this book is already running, only a toast is shown and no
				// second download starts.
				if (ActiveDownloads.activeKeys.contains(String.valueOf(activity.bookId))) {
					DialogHelper.showToast(activity, "下载中，请等待...", Toast.LENGTH_SHORT);
				} else {
					int size = activity.chapListInfo.getChapterinfos().size();
					DownloadUtils.log("readerDebug", "checkChapterPayInfo size:" + size);
					DownloadUtils.log("readerDebug", "checkChapterPayInfo chapIdLast:" + size);
					if (!DownloadUtils.isNetworkAvailable(QReaderApplication.appContext)) {
						// Without network, hideProgressDialog is called and a toast shown; nothing
						// is downloaded.
						activity.hideProgressDialog();
						Toast.makeText(activity, "糟糕，网络有点不对劲，请检查网络是否连接",
								Toast.LENGTH_SHORT).show();
						DownloadUtils.log("readerDebug", "糟糕，网络有点不对劲，请检查网络是否连接");
					} else {
						activity.showProgressDialog("正在加载");
						// The entry is looked up again by chapter id to pass its VIP flag;
						// ChapterDownloadListener is given offset 0.
						QReaderChapInfo chapInfo = activity.chapListInfo.getByChapterId(chapterId);
						DownloadUtils.startChapterDownload(activity, activity.bookId, chapterId,
								chapInfo.getIsVIP(),
								new ChapterDownloadListener(activity, activity.bookInfo,
										activity.chapListInfo, chapterId, 0));
					}
				}
			}
		}
	}
	
	/**
	 * 根据排序方向更新排序图标
	 */
	static void updateSortIcon(HReaderChapListActivity activity) {
		// Picks the sort drawable by name from sortDesc; the list order itself is not changed
		// here.
		if (activity.sortDesc) {
			int resId = ResourceUtils.getResId(activity.getApplicationContext(), "drawable",
					"hreader_chapter_sort_desc");
			activity.sortView.setImageResource(resId);
		} else {
			int resId = ResourceUtils.getResId(activity.getApplicationContext(), "drawable",
					"hreader_chapter_sort_asc");
			activity.sortView.setImageResource(resId);
		}
	}
	
	/**
	 * The right-push transition is set right after super.finish(), so closing mirrors the
	 * left-push that launch uses.
	 */
	@Override
    public void finish() {
    	super.finish();
    	ActivityAnimUtil.setTransition(this,
				ResourceUtils.getResId(getApplicationContext(), "anim",
						"hreader_push_right_in"), ResourceUtils
						.getResId(getApplicationContext(), "anim",
								"hreader_push_right_out"));
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DownloadUtils.log("readerDebug", "requestCode:" + requestCode);
		DownloadUtils.log("readerDebug", "resultCode:" + resultCode);
		// Only this request and result code pair is handled: startchapid and chapname from the
		// result open the reader at offset 0 and this screen closes; isPre is only logged.
		if (requestCode == 100
				&& resultCode == 101) {
			if (data != null) {
				if (data.getExtras() != null) {
					Bundle bundle = data.getExtras();
					int chapId = bundle.getInt("startchapid");
					boolean isPre = bundle.getBoolean("isPre");
					String chapName = bundle.getString("chapname");
					DownloadUtils.log("readerDebug", "onActivityResult chapID:" + chapId);
					DownloadUtils.log("readerDebug", "onActivityResult chapName:" + chapName);
					DownloadUtils.log("readerDebug", "onActivityResult isPre:" + isPre);
					HReaderBookActivity.startReaderActivity(HReaderChapListActivity.this,
							bookInfo, bookId, chapId, chapName, 0);
					finish();
				}
			}
		}
	}
	
	// 返回键
    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fullscreen and no-title are requested before setContentView, because requesting a window
		// feature after content is set throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The layout and views are found by resource name through ResourceUtils.
		setContentView(ResourceUtils.getResId(getApplicationContext(), "layout",
				"hreader_chapter_list"));
		chapterList = (ListView)findViewById(ResourceUtils.getResId(
				getApplicationContext(), "id", "listview"));
		titleView = (TextView)findViewById(ResourceUtils.getResId(
				getApplicationContext(), "id", "top_title"));
		backLayout = (LinearLayout)findViewById(ResourceUtils.getResId(
				getApplicationContext(), "id", "title_left_back"));
		sortView = (ImageView)findViewById(ResourceUtils.getResId(
				getApplicationContext(), "id", "iv_chapter_sort"));
		totalChapterView = (TextView)findViewById(ResourceUtils.getResId(
				getApplicationContext(), "id", "tv_total_chapter"));
		vipView = (TextView)findViewById(ResourceUtils.getResId(
				getApplicationContext(), "id", "tv_top_vip_right"));
		backLayout.setOnClickListener(new ChapListFinishListener(this));
		chapterList.setOnItemClickListener(new ChapItemClickListener(this));
		sortView.setOnClickListener(new ChapSortClickListener(this));
		vipView.setOnClickListener(new NoOpClickListener(this));
		Intent intent = getIntent();
		// The extras use the keys written by launch; bookInfo is null when no bookinfo extra was
		// passed.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			bookId = extras.getString("bookId");
			chapId = extras.getInt("chapid");
			bookInfo = (QReaderBookInfo) getIntent().getExtras()
							.getSerializable("bookinfo");
		}
		
		// The checks run in order: a stored non-empty list loads at once; otherwise no network,
		// ten or more active downloads, or this book already downloading each end with a toast,
		// and only then does a download start.
		if (ChapterPayResultHandler.hasChapters(ChapterPayResultHandler.loadChapterList(bookId))) {
			loadChapters();
		} else if (!DownloadUtils.isNetworkAvailable(getApplicationContext())) {
			DialogHelper.showToast(this, "糟糕，网络有点不对劲，请检查网络是否连接", Toast.LENGTH_SHORT);
		} else if (ActiveDownloads.activeKeys.size() >= 10) {
			DialogHelper.showToast(this, "下载中，请等待...", Toast.LENGTH_SHORT);
			DownloadUtils.log("readerDebug", "图书下载过多请耐心等待");
		} else if (ActiveDownloads.activeKeys.contains(bookId)) {
			DialogHelper.showToast(this, "下载中，请等待...", Toast.LENGTH_SHORT);
			DownloadUtils.log("readerDebug", "图书章节目录下载中请耐心等待");
		} else {
			showProgressDialog("正在加载");
			// Before the download, the book's stored chapter files are deleted and bookId is added
			// to activeKeys, so a repeat visit or a chapter tap sees the download as running.
			ChapterPayResultHandler.deleteChapterFiles(bookId);
			ActiveDownloads.activeKeys.add(bookId);
			DownloadUtils.startChapListDownload(this, bookInfo, false,
					new ChapListDownloadListener(this, bookInfo));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
