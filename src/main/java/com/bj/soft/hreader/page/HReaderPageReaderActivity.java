/*
 * Hosts a full-screen book reader: it opens a book at a chapter passed in the launch intent,
 * renders pages through a PageView and its PageLoader, and keeps a slide-in top toolbar and bottom
 * menu for settings, catalog, chapter jumps and night mode. Page turns come from edge taps, volume
 * keys and menu buttons, and all of them turn within the loaded chapter or move to a neighbouring
 * chapter when its file is already on disk. When it is not on disk, checkChapterPayInfo starts a
 * pay check whose CheckUserAssert callback carries the target chapter. onCreate must run initViews
 * before initData and initData before initListener, because each step reads fields set by the one
 * before. Reading position is saved on every pause, and screen brightness and the wake lock are
 * applied on resume and dropped on pause.
 */
package com.bj.soft.hreader.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bj.soft.hreader.page.page.PageLoader;
import com.bj.soft.hreader.page.page.PageView;
import com.bj.soft.hreader.page.utils.BrightnessUtils;
import com.bj.soft.hreader.push.ResourceUtils;
import com.bj.soft.hreader.reader.ChapterPayResultHandler;
import com.bj.soft.hreader.reader.ReaderSettings;
import com.bj.soft.hreader.utils.DialogHelper;

import java.util.List;

public class HReaderPageReaderActivity extends QReaderBaseActivity
  {
  private TextView mTvTopTitle;
  private PageView mPageView;
  private LinearLayout mLLToolBar;
  private LinearLayout mLLBottom;
  private LinearLayout mLLTitleBack;
  private TextView mTvSetting;
  private TextView mTvCategory;
  SeekBar mReadSeekBar;
  private TextView mTvPreChapter;
  private TextView mTvNextChapter;
  private TextView mTvNightMode;
  TextView mTvReadTip;
  private Animation mTopInAnimation;
  private Animation mTopOutAnimation;
  private Animation mBottomInAnimation;
  private Animation mBottomOutAnimation;
  boolean mIsNightModel;
  /**
   * True while the toolbar and bottom menu are shown; showReadMenu sets it and hideReadMenu clears
   * it, and the key handlers use it to decide whether a key closes the menu or turns a page.
   */
  boolean mIsReadMenu;
  HReaderSettingDialog mSettingDialog;
  PageLoader mPageLoader;
  /**
   * Book id and 1-based chapter id come from the launch intent; the PageLoader itself works with
   * 0-based chapter positions, so conversions of plus or minus one appear throughout.
   */
  String mBookId;
  int mChapId;
  QReaderBookInfo mBookInfo;
  /**
   * Chapter list shared with the PageLoader, the pay check and the chapter-skip methods; initData
   * never leaves it null, since it falls back to an empty list.
   */
  QReaderChapListInfo mBookChapListInfo;
  private PowerManager.WakeLock mWakeLock;
  String mChapterName;
  int mLastOffset = 0;
  long mStartDownTime;
  /**
   * Three system settings watched by mBrightObserver, so changes to brightness mode, level or
   * auto-adjust made outside the app are applied to this window.
   */
  final Uri BRIGHTNESS_MODE_URI = Settings.System.getUriFor("screen_brightness_mode");
  final Uri BRIGHTNESS_URI = Settings.System.getUriFor("screen_brightness");
  final Uri BRIGHTNESS_ADJ_URI = Settings.System.getUriFor("screen_auto_brightness_adj");
  /**
   * Guards against registering or unregistering mBrightObserver twice across repeated resume and
   * pause cycles.
   */
  private boolean mIsRegisterBright;
  /**
   * Registered in onCreate for battery and time-tick broadcasts and unregistered in onDestroy; the
   * two calls must stay paired, or unregisterReceiver throws.
   */
  private BroadcastReceiver readReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
  };
  /**
   * Runs on a Handler made on the thread that builds the activity, so the brightness call below
   * touches the window on that thread.
   */
  private ContentObserver mBrightObserver = new ContentObserver(new Handler())
  {
    @Override
    public void onChange(boolean selfChange, Uri uri)
    {
      // Any of the three watched settings resets this window to the default brightness that
      // BrightnessUtils applies; other URIs are ignored.
      if (BRIGHTNESS_MODE_URI.equals(uri) || BRIGHTNESS_URI.equals(uri) || BRIGHTNESS_ADJ_URI.equals(uri))
      {
        BrightnessUtils.setDefaultBrightness(HReaderPageReaderActivity.this);
        return;
      }
    }
  };
  
  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The title feature and fullscreen flags must be set before setContentView, or
    // requestWindowFeature throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Layout, ids, animations, dimensions and drawables are all looked up by name through
    // ResourceUtils, so renaming a resource breaks the lookup at run time rather than at compile
    // time.
    setContentView(ResourceUtils.getResId(getApplicationContext(), "layout", "hreader_page_activity_read"));
    initViews();
    initMenuAnim();
    initData(getIntent());
    registerReadBroadcast();
    initListener();
    loadHelpDialog();
  }
  /**
   * Shows the full-screen usage guide until the user taps its image once; the tap records the flag
   * that makes later openings skip it.
   */
  private void loadHelpDialog()
  {
    if(!DownloadUtils.isHelpShown())
      {
      View helpDialogV = View.inflate(this, ResourceUtils.getResId(getApplicationContext(), "layout", "hreader_reader_help_dialog"), null);
      Dialog dialog = DialogHelper.showCustomDialog(this, helpDialogV, false, null);
      ImageView ivHelpImg = (ImageView) helpDialogV.findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "iv_help_img"));
      ivHelpImg.setImageResource(ResourceUtils.getResId(getApplicationContext(), "drawable", "hreader_guide_help"));
      if(dialog != null && !dialog.isShowing())
        {
          dialog.show();
        }
      // Sizes the dialog window to the whole display after it is shown; any failure is only
      // logged, and the guide then keeps the size from its layout.
      try
        {
        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
          WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            p.width = d.getWidth();
            p.height = d.getHeight();
            dialog.getWindow().setAttributes(p); // 设置生效
        }
      catch (Exception e)
        {
          e.printStackTrace();
        }
      ivHelpImg.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
          {
            DownloadUtils.setHelpShown();
            if (dialog != null && dialog.isShowing())
              {
                dialog.dismiss();
              }
          }
      });
      }
    }

    /**
     * Checks whether a chapter can be read and fetches it: nothing is requested while the book has
     * an active download or while the network is down. Otherwise a progress dialog is shown and
     * DownloadUtils.checkChapterPay is called with a CheckUserAssert that receives the book, the
     * chapter list and the target chapter. chapId is the 1-based chapter id, and isPreChapter says
     * the request came from turning backward.
     */
    final void checkChapterPayInfo(final int chapId, final int pageChapter, final boolean isPreChapter, final int isVIP, final boolean isFromCache)
      {
        // The id inside the passed book info wins over the intent's book id when both exist.
        String bookId = mBookInfo != null ? mBookInfo.mBookId : mBookId;
        DownloadUtils.log("readerTest", "checkBookPayInfo bookId:" + bookId);
        DownloadUtils.log("readerTest", "checkBookPayInfo chapID:" + chapId);
        // A book whose id is in the active download set gets only a wait message; no pay check
        // runs until that download leaves the set.
        if (ActiveDownloads.activeKeys.contains(String.valueOf(bookId)))
          {
            DialogHelper.showToast(HReaderPageReaderActivity.this, "下载中，请等待...", Toast.LENGTH_SHORT);
          }
        else
          {
            List<QReaderChapInfo> list = mBookChapListInfo.getChapterinfos();
            int chapIdLast = list.size();
            DownloadUtils.log("readerTest", "checkChapterPayInfo size:" + chapIdLast);
            DownloadUtils.log("readerTest", "checkChapterPayInfo chapIdLast:" + chapIdLast);
            if (!DownloadUtils.isNetworkAvailable(QReaderApplication.appContext))
              {
                // Hides any progress dialog left from an earlier request, so the screen is not
                // stuck on "loading" when the network drops.
                hideProgressDialog();
                Toast.makeText(HReaderPageReaderActivity.this, "糟糕，网络有点不对劲，请检查网络是否连接", Toast.LENGTH_SHORT).show();
                DownloadUtils.log("readerTest", "糟糕，网络有点不对劲，请检查网络是否连接");
              }
            else
              {
                showProgressDialog("正在加载");
                DownloadUtils.checkChapterPay(HReaderPageReaderActivity.this, bookId, chapId, isVIP, new CheckUserAssert(HReaderPageReaderActivity.this, mBookInfo, mBookChapListInfo, chapId, pageChapter, isPreChapter, isFromCache));
              }
          }
      }
    
    
    /**
     * Starts a background download of the chapters in array for bookId, skipping silently, apart
     * from a log line, when the network is down, when 10 or more downloads are active, or when a
     * chapter download or a prefetch for this book is already running.
     */
    final void downloadStepChapter(final String bookId, int[] array, int nextToChapterId)
      {
        DownloadUtils.log("readerTest", "downloadStepChapter-----");
        if (!DownloadUtils.isNetworkAvailable(QReaderApplication.appContext))
        {
          DownloadUtils.log("readerTest", "网络错误，请检查网络");
        }
        else
          {
            // With 10 keys in the set a new prefetch is refused, so at most 10 downloads run at
            // once through this path.
            if (ActiveDownloads.activeKeys.size() >= 10)
              {
              DownloadUtils.log("readerTest", "图书下载过多请耐心等待");
              }
            else if (ActiveDownloads.activeKeys.contains(bookId + "_downloadChap"))
              {
              DownloadUtils.log("readerTest", "图书当前章节正在下载，请耐心等待");
              }
            else
              {
                DownloadUtils.log("readerTest", "bookSet:" + ActiveDownloads.activeKeys );
                if(ActiveDownloads.activeKeys.contains(bookId + "_downloadChap_advance"))
                  {
                  DownloadUtils.log("readerTest", "图书当前预下载章节正在下载，请耐心等待");
                  }
                else
                  {
                    // The prefetch key is added before the download starts, so a second call for
                    // the same book is refused while the key remains in the set.
                    ActiveDownloads.activeKeys.add(bookId + "_downloadChap_advance");
                    DownloadUtils.log("readerTest", "addSet:" + ActiveDownloads.activeKeys);
                    DownloadUtils.downloadChapters(this.mBookChapListInfo, bookId, array, nextToChapterId);
                  }
                }
        }
      }
    
    /**
     * Closes whatever overlay is open and reports whether it did: the toolbar and bottom menu are
     * closed first, and the setting dialog only when the menus are already hidden. It returns
     * false when nothing was open. mIsReadMenu is cleared only in the menu branch.
     */
    final boolean hideReadMenu()
      {
        boolean val = true;
        // Visibility is checked rather than mIsReadMenu, so menus made visible by other code are
        // also closed.
        if (mLLToolBar.getVisibility() == View.VISIBLE || mLLBottom.getVisibility() == View.VISIBLE)
          {
            mLLToolBar.startAnimation(mTopOutAnimation);
            mLLBottom.startAnimation(mBottomOutAnimation);
            mLLToolBar.setVisibility(View.GONE);
            mLLBottom.setVisibility(View.GONE);
            mIsReadMenu = false;
          }
        else if (mSettingDialog != null && mSettingDialog.isShowing())
          {
            mSettingDialog.dismiss();
          }
        else
          {
            val = false;
          }
        return val;
      }
    
    /**
     * Loads everything that depends on the launch intent; it runs from onCreate and again from
     * onNewIntent, so each call builds a new wake lock, PageLoader and setting dialog. The intent
     * must carry extras, as startActivity packs them, or getExtras returns null and reading from
     * it throws.
     */
    private void initData(final Intent intent)
      {
        // Keeps the screen on at full brightness while reading; ON_AFTER_RELEASE lets it stay lit
        // briefly after onPause releases the lock. Acquire and release are paired in onResume and
        // onPause.
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "keep bright");
        final Bundle extras = intent.getExtras();
        this.mChapId = extras.getInt("chapterid");
        DownloadUtils.log("readerTest", "mChapId:" + mChapId);
        this.mChapterName = extras.getString("chaptername");
        DownloadUtils.log("readerTest", "mChapterName:" + mChapterName);
        this.mBookId = extras.getString("bookId");
        DownloadUtils.log("readerTest", "mBookId:" + mBookId);
        this.mLastOffset = extras.getInt("lastOffset");
        DownloadUtils.log("readerTest", "mLastOffset:" + mLastOffset);
        // Without a stored list the book has no chapters here: the reader opens nothing and a
        // page turn reaches the end of the book.
        mBookChapListInfo = ChapterPayResultHandler.loadChapterList(mBookId);
        if(mBookChapListInfo != null)
          {
            DownloadUtils.log("readerTest", "mBookChapListInfo is not null");
          }
        else
          {
            mBookChapListInfo = new QReaderChapListInfo();
          }
        // The top title shows the book name only when book info was passed; otherwise it keeps the
        // layout's text.
        this.mBookInfo = (QReaderBookInfo) extras.getSerializable("bookinfo");
        if(mBookInfo != null)
          {
            String bookName = mBookInfo.mBookName;
            mTvTopTitle.setText(bookName);
          }
        DownloadUtils.log("readerTest", "mBookInfo:" + mBookInfo);
        DownloadUtils.log("readerTest", "mPageView:" + mPageView);
        // The loader is built with the chapter list, so the list must be in place first, and the
        // book id is set before the chapter list is refreshed.
        this.mPageLoader = this.mPageView.getPageLoader(mBookChapListInfo);
        this.mPageLoader.setBookId(mBookId);
        
        mSettingDialog = new HReaderSettingDialog(this, mPageLoader);
        this.mPageLoader.refreshChapterList();
        // Converts the 1-based chapter id from the intent to the loader's 0-based position, e.g.
        // chapter 3 opens position 2.
        this.mPageLoader.skipToChapter(this.mChapId - 1);
        mIsNightModel = ReaderSettings.isReadNightMode();
        // Updates only the night-mode button; the PageLoader is told of a later change through
        // setDayOrNight in the night-mode click handler.
        toggleNightModel();
        DownloadUtils.markBookOpened(mBookId);
        // A reopen through onNewIntent starts with the menus closed.
        hideReadMenu();
      }
    
    private void initListener()
      {
        // Returning true consumes the long press, so the PageView never sees a long-click action
        // or haptic feedback from it.
        mPageView.setOnLongClickListener(new View.OnLongClickListener()
          {
            @Override
            public boolean onLongClick(View v)
              {
                return true;
              }
          });
        mLLTitleBack.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
            {
              finish();
            }
        });
        mTvSetting.setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              // The dialog is rebuilt here only if initData never created one; it is bound to the
              // PageLoader current at that moment.
              if (HReaderPageReaderActivity.this.mSettingDialog == null)
                {
                  mSettingDialog = new HReaderSettingDialog(HReaderPageReaderActivity.this, HReaderPageReaderActivity.this.mPageLoader);
                }
              if (mSettingDialog != null && !mSettingDialog.isShowing())
                {
                  mSettingDialog.show();
                }
            }
          });
        mTvCategory.setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {
                DownloadUtils.showCatalogDialog(HReaderPageReaderActivity.this, mPageLoader);
              }
          });
        mTvPreChapter.setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {
                skipPreChapter();
              }
          });
        mTvNextChapter.setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {
                skipNextChapter();
              }
          });
        mTvNightMode.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
            {
              // The flag is flipped and saved before the button and the page renderer are updated,
              // so all three read the same mode.
              mIsNightModel = !mIsNightModel;
              if (mIsNightModel)
                {
                  ReaderSettings.setNightMode(true);
                }
              else
                {
                  ReaderSettings.setNightMode(false);
                }
              toggleNightModel();
              mPageLoader.setDayOrNight();
              hideReadMenu();
            }
        });
        // Listeners are attached after initData because they use mPageLoader, mPageView and the
        // seek bar set up before.
        mPageView.setTouchListener(new PageViewTouchListener());
        mPageLoader.setOnPageChangeListener(new ReadPageChangeListener());
        mReadSeekBar.setOnSeekBarChangeListener(new ReadSeekBarChangeListener());
      }
    
    /**
     * Loads the four slide animations used by showReadMenu and hideReadMenu; the two exit
     * animations are shortened to 200 ms, and the enter animations keep the duration from their
     * resource.
     */
    private void initMenuAnim()
      {
        Context context = getApplicationContext();
        int slide_top_in = ResourceUtils.getResId(context, "anim", "hreader_slide_top_in");
        int slide_top_out = ResourceUtils.getResId(context, "anim", "hreader_slide_top_out");
        int slide_bottom_in = ResourceUtils.getResId(context, "anim", "hreader_slide_bottom_in");
        int slide_bottom_out = ResourceUtils.getResId(context, "anim", "hreader_slide_bottom_out");
        this.mTopInAnimation = AnimationUtils.loadAnimation(this, slide_top_in);
        this.mTopOutAnimation = AnimationUtils.loadAnimation(this, slide_top_out);
        this.mBottomInAnimation = AnimationUtils.loadAnimation(this, slide_bottom_in);
        this.mBottomOutAnimation = AnimationUtils.loadAnimation(this, slide_bottom_out);
        this.mTopOutAnimation.setDuration(200L);
        this.mBottomOutAnimation.setDuration(200L);
      }
    
    /**
     * Finds every view used by the activity by resource name; it must run before initData, which
     * writes to the title and asks the PageView for its loader.
     */
    private void initViews()
      {
        DownloadUtils.log("readerTest", "initViews--");
        Context context = this.getApplicationContext();
        int read_pv_page = ResourceUtils.getResId(context, "id", "read_pv_page");
        int ll_toolbar = ResourceUtils.getResId(context, "id", "ll_toolbar");
        int read_ll_bottom_menu = ResourceUtils.getResId(context, "id", "read_ll_bottom_menu");
        int read_tv_setting = ResourceUtils.getResId(context, "id", "read_tv_setting");
        int read_tv_category = ResourceUtils.getResId(context, "id", "read_tv_category");
        int read_sb_chapter_progress = ResourceUtils.getResId(context, "id", "read_sb_chapter_progress");
        int read_tv_page_tip = ResourceUtils.getResId(context, "id", "read_tv_page_tip");
        int read_tv_pre_chapter = ResourceUtils.getResId(context, "id", "read_tv_pre_chapter");
        int read_tv_next_chapter = ResourceUtils.getResId(context, "id", "read_tv_next_chapter");
        int read_tv_night_mode = ResourceUtils.getResId(context, "id", "read_tv_night_mode");
        int top_title = ResourceUtils.getResId(context, "id", "top_title");
        int title_left_back = ResourceUtils.getResId(context, "id", "title_left_back");
        mPageView = (PageView) findViewById(read_pv_page);
        mLLToolBar = (LinearLayout) findViewById(ll_toolbar);
        mLLBottom = (LinearLayout) findViewById(read_ll_bottom_menu);
        mTvSetting = (TextView) findViewById(read_tv_setting);
        mTvCategory = (TextView) findViewById(read_tv_category);
        mReadSeekBar = (SeekBar) findViewById(read_sb_chapter_progress);
        mTvReadTip = (TextView) findViewById(read_tv_page_tip);
        mTvPreChapter = (TextView) findViewById(read_tv_pre_chapter);
        mTvNextChapter = (TextView) findViewById(read_tv_next_chapter);
        mTvNightMode = (TextView) findViewById(read_tv_night_mode);
        mTvTopTitle = (TextView) findViewById(top_title);
        mLLTitleBack = (LinearLayout) findViewById(title_left_back);
        // On API levels 11 to 17 the page view draws in a software layer instead of hardware
        // acceleration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
          {
            mPageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
          }
        mPageView.setHapticFeedbackEnabled(false);
      }
    
    /**
     * Reads the page-turn mode from ReaderSettings on every call, so a mode changed in the setting
     * dialog takes effect at the next key press.
     */
    private boolean isScrollPageMode()
      {
        boolean val = false;
        int readPageModel = ReaderSettings.getPageModel();
        DownloadUtils.log("readerTest", "readPageModel:" + readPageModel);
        // 4 is the scroll page model
        if (readPageModel == 4)
          {
            val = true;
          }
          return val;
      }
    
    @Override
    protected void onDestroy()
      {
        super.onDestroy();
        unregisterReceiver(readReceiver);
      }
    
    /**
     * Handles only the volume and back keys: volume keys first close an open menu, then turn a
     * page unless the scroll mode is on, which shows a toast. Back closes the menu or finishes the
     * activity. Every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
      {
        boolean flag = false;
        switch (keyCode)
          {
          case KeyEvent.KEYCODE_VOLUME_UP :
            // With volume page turning off the key is not consumed, so the system still changes
            // the volume.
            if (DownloadUtils.isVolumePageTurn() == false)
              {
                return false;
              }
            if (mIsReadMenu == true)
              {
                hideReadMenu();
                flag = true;
              }
            else
              {
                if (isScrollPageMode())
                  {
                    Toast.makeText(getApplicationContext(), "滚动模式暂不支持音量键翻页，请您切换模式", Toast.LENGTH_LONG).show();
                    flag = true;
                  }
                else
                  {
                    flag = prePageVoice();
                  }
              }
            break;
          case KeyEvent.KEYCODE_VOLUME_DOWN :
            if (DownloadUtils.isVolumePageTurn() == false)
              {
                return false;
              }
            if (mIsReadMenu == true)
              {
                hideReadMenu();
                flag = true;
              }
            else
              {
                if (isScrollPageMode())
                {
                  Toast.makeText(getApplicationContext(), "滚动模式暂不支持音量键翻页，请您切换模式", Toast.LENGTH_LONG).show();
                  flag = true;
                } 
              else
                {
                  flag = nextPageVoice();
                }
              }
          break;
          case KeyEvent.KEYCODE_BACK :
            if (mIsReadMenu == true)
              {
                hideReadMenu();
                flag = true;
              }
            else
              {
                // finish is called before handing the key to the base class, so the activity
                // closes even if that call does not.
                finish();
                flag = super.onKeyDown(keyCode, event);
              }
          break;
          default :
            flag = super.onKeyDown(keyCode, event);
          break;
          }
        return flag;
      }
    
   
    /**
     * Both volume keys are consumed on release, even when volume page turning is off and onKeyDown
     * passed the press on.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
      {
        switch (keyCode)
          {
          case KeyEvent.KEYCODE_VOLUME_UP:
          case KeyEvent.KEYCODE_VOLUME_DOWN:
            {
              return true;
            }
          default:
            return super.onKeyUp(keyCode, event);
        }
      }
    
    /**
     * Turns one page forward, crossing into the next chapter when the current page is the last of
     * its chapter. Positions are 0-based: reading position 4 (chapter id 5) on its last page sets
     * the next position to 5; with 5 chapters the end-of-book dialog shows; otherwise chapter id 6
     * is opened from disk or sent to the pay check. Always returns true.
     */
    private boolean nextPageVoice()
      {
        int currentChapId = mPageLoader.getChapterPos();
        int currentPos = mPageLoader.getCurrentPageChapter();
        int totalSize = mPageLoader.getTotalPageChapter();
        
        DownloadUtils.log("readerTest", "currentPos:" + currentPos);
        DownloadUtils.log("readerTest", "currentChapId:" + currentChapId);
        DownloadUtils.log("readerTest", "totalPageChapter:" + totalSize);
        
        // getCurrentPageChapter is a 0-based page index within the chapter, so page 9 of 10 pages
        // (index 9) is the last one and falls through to the chapter switch.
        if(currentPos+1 < totalSize)
          {
          mPageLoader.skipToNextPage();
          }
        else
          {
            currentChapId = currentChapId+1;
            List<QReaderChapInfo> list = mBookChapListInfo.getChapterinfos();
            int totalChapSize = 0;
            // A null or empty list counts as zero chapters, so any chapter switch reaches the
            // end-of-book dialog.
            if(list != null && !list.isEmpty())
              {
                totalChapSize = list.size();
              }
            DownloadUtils.log("readerTest", "totalChapSize:" + totalChapSize);
            DownloadUtils.log("readerTest", "nextChapId:" + currentChapId);
            if (currentChapId >= totalChapSize ) {
              showEngPageDialog();
            } else {
              String nextChapPathName = ChapterPayResultHandler.chapterFilePath(mBookId, String.valueOf(currentChapId+1)); 
              boolean isHasExit = DownloadUtils.fileExists(nextChapPathName);
              if (isHasExit) {
                //加载下一章
                this.mPageLoader.skipToNextPage();
              } else {
                QReaderChapInfo chapInfo = mBookChapListInfo.getByChapterId(currentChapId+1);
                // An unknown chapter is treated as VIP (1) for the pay check.
                int isVIP = chapInfo != null ? chapInfo.getIsVIP() : 1;
                checkChapterPayInfo(currentChapId+1, 0, false, isVIP, false);
              }
          }
        }
        return true;
      }
    
    /**
     * Turns one page backward, crossing into the previous chapter at its first page. From position
     * 0 at page 0 the previous position is -1, so only a toast shows. From position 3 the chapter
     * with id 3 is opened from disk or sent to the pay check with isPreChapter set. Always returns
     * true.
     */
    private boolean prePageVoice()
      {
        int currentPos = mPageLoader.getCurrentPageChapter();
        int currentChapId = mPageLoader.getChapterPos();
        DownloadUtils.log("readerTest", "currentPos:" + currentPos);
        DownloadUtils.log("readerTest", "currentChapId:" + currentChapId);
        if(currentPos > 0)
          {
            mPageLoader.skipToPrePage();
          }
        else
          {
            currentChapId = currentChapId-1;
            if (currentChapId < 0) {
              Toast.makeText(getApplicationContext(), "没有上一章了", Toast.LENGTH_LONG).show();
            } else {
              String nextChapPathName = ChapterPayResultHandler.chapterFilePath(mBookId, String.valueOf(currentChapId+1)); 
              boolean isHasExit = DownloadUtils.fileExists(nextChapPathName);
              if (isHasExit) {
                this.mPageLoader.skipToPrePage();
              } else {
                QReaderChapInfo chapInfo = mBookChapListInfo.getByChapterId(currentChapId+1);
                int isVIP = chapInfo != null ? chapInfo.getIsVIP() : 1;
                checkChapterPayInfo(currentChapId+1, 0, true, isVIP, false);
              }
          }
        }
        return true;
      }
    
    @Override
    protected void onNewIntent(Intent intent)
      {
        super.onNewIntent(intent);
        this.initData(intent);
      }
    
    /**
     * Saves reading progress as the 1-based chapter id and the page index within it; the chapter
     * name comes from the list, or from the intent when the id is not in the list.
     */
    @Override
    protected void onPause()
      {
        super.onPause();
        int currentChapId = this.mPageLoader.getChapterPos()+1;
        int pageChapter = this.mPageLoader.getCurrentPageChapter();
        DownloadUtils.log("readerTest", "chapterPos:" + currentChapId);
        DownloadUtils.log("readerTest", "pageChapter:" + pageChapter);
        QReaderChapInfo chapInfo = mBookChapListInfo.getByChapterId(currentChapId);
        ChapterPayResultHandler.saveReadingProgress(mBookId, currentChapId, chapInfo != null ? chapInfo.getChapName() : mChapterName, pageChapter);
        // Brightness watching and the wake lock are dropped while the activity is in the
        // background and restored in onResume.
        unregisterBrightObserver();
        if (mWakeLock != null)
          {
            mWakeLock.release();
          }
      }
    
    @Override
    protected void onResume()
      {
        super.onResume();
        // Registered here, as onPause unregisters it.
        this.registerBrightObserver();
        this.setReadBrightness();
        if (mWakeLock != null)
          {
            mWakeLock.acquire();
          }
      }
    
    @Override
    protected void onStart()
      {
        super.onStart();
      }
    
    /**
     * Clears any earlier registration before adding the three URIs, so the observer is never
     * registered twice; false means only the exact setting URI triggers it. Failures are logged
     * and leave mIsRegisterBright false, so the next resume tries again.
     */
    private void registerBrightObserver()
    {
      try {
          if (mBrightObserver != null)
          {
              if (!mIsRegisterBright)
              {
                  final ContentResolver resolver = getContentResolver();
                  resolver.unregisterContentObserver(mBrightObserver);
                  resolver.registerContentObserver(
                           BRIGHTNESS_MODE_URI,
                           false, mBrightObserver);
                  resolver.registerContentObserver(
                           BRIGHTNESS_URI,
                           false, mBrightObserver);
                  resolver.registerContentObserver(
                           BRIGHTNESS_ADJ_URI,
                           false, mBrightObserver);
                  mIsRegisterBright = true;
              }
          }
      } catch (Throwable t) {
        DownloadUtils.log("readerTest", "register mBrightObserver error! " + t);
      }
  }
  
  /**
   * Clears the flag only after a successful unregister, so registerBrightObserver can register
   * again on the next resume.
   */
  private void unregisterBrightObserver()
  {
      try {
          if (mBrightObserver != null)
          {
              if (mIsRegisterBright)
              {
                  getContentResolver().unregisterContentObserver(mBrightObserver);
                  mIsRegisterBright = false;
              }
          }
      } catch (Throwable t) {
        DownloadUtils.log("readerTest", "unregister BrightnessObserver error! " + t);
      }
  }
  
    private void registerReadBroadcast()
      {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        intentFilter.addAction("android.intent.action.TIME_TICK");
        this.registerReceiver(readReceiver, intentFilter);
      }
    
    /**
     * Applies either the system brightness or the brightness stored in ReaderSettings, depending
     * on the follow-system setting; onResume calls it so a value changed elsewhere is applied on
     * return.
     */
    private void setReadBrightness()
      {
        boolean isFollow = ReaderSettings.isFollowSystem();
        DownloadUtils.log("readerTest", "isFollowSystem:" + isFollow);
        if (isFollow)
          {
            BrightnessUtils.setDefaultBrightness(HReaderPageReaderActivity.this);
          }
        else
          {
            BrightnessUtils.setBrightness(this, ReaderSettings.getBrightness());
          }
      }
    
    /**
     * The flag is set before the views appear, so a key pressed during the enter animation already
     * closes the menu.
     */
    final void showReadMenu()
      {
        mIsReadMenu = true;
        mLLToolBar.setVisibility(View.VISIBLE);
        mLLBottom.setVisibility(View.VISIBLE);
        mLLToolBar.startAnimation(mTopInAnimation);
        mLLBottom.startAnimation(mBottomInAnimation);
      }
    
    /**
     * Jumps to the start of the next chapter: from position 4 the next position is 5, which shows
     * a toast when the list has 5 chapters. Otherwise chapter id 6 is opened if its file exists,
     * or a pay check is started for it. Unlike nextPageVoice, the chapter is always treated as VIP
     * (1) here.
     */
    final void skipNextChapter()
      {
        int currentChapId = mPageLoader.getChapterPos()+1;
        List<QReaderChapInfo> list = mBookChapListInfo.getChapterinfos();
        int totalChapSize = 0;
        if(list != null && !list.isEmpty())
          {
            totalChapSize = list.size();
          }
        DownloadUtils.log("readerTest", "totalChapSize:" + totalChapSize);
        DownloadUtils.log("readerTest", "nextChapId:" + currentChapId);
        if (currentChapId >= totalChapSize ) {
          Toast.makeText(getApplicationContext(), "已经没有下一章了", Toast.LENGTH_LONG).show();
        } else {
          String nextChapPathName = ChapterPayResultHandler.chapterFilePath(mBookId, String.valueOf(currentChapId+1)); 
          boolean isHasExit = DownloadUtils.fileExists(nextChapPathName);
          if (isHasExit) {
            //加载下一章
            this.mPageLoader.skipNextChapter();
          } else {
            int isVIP = 1;
            checkChapterPayInfo(currentChapId+1, 0, false, isVIP, false);
          }
      }
    }
    
    /**
     * Jumps to the previous chapter: from position 0 only a toast shows; from position 3 the
     * chapter with id 3 is opened from disk or sent to the pay check with isPreChapter set and VIP
     * set to 1.
     */
    final void skipPreChapter()
      {
        int currentChapId = mPageLoader.getChapterPos() - 1;
        DownloadUtils.log("readerTest", "preChapId:" + currentChapId);
          if (currentChapId < 0) {
            Toast.makeText(getApplicationContext(), "已经没有上一章了", Toast.LENGTH_LONG ).show();
          } else {
            String nextChapPathName = ChapterPayResultHandler.chapterFilePath(mBookId, String.valueOf(currentChapId+1)); 
            boolean isHasExit = DownloadUtils.fileExists(nextChapPathName);
            if (isHasExit) {
              this.mPageLoader.skipPreChapter();
            } else {
              int isVIP = 1;
              checkChapterPayInfo(currentChapId+1, 0, true, isVIP, false);
            }
          }
      }
    

    /**
     * Starts the reader with the extras initData reads; chapterId is 1-based, and bookId and
     * bookinfo are sent separately, since either may be absent.
     */
    public static void startActivity(final Activity activity, final QReaderBookInfo qReaderBookInfo, final String bookId, final int chapterId, final String chapterName, final int lastOffset)
      {
        DownloadUtils.log("readerTest", "startActivity--");
        Intent intent = new Intent(activity, HReaderPageReaderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookinfo", qReaderBookInfo);
        bundle.putString("bookId", bookId);
        bundle.putInt("chapterid", chapterId);
        bundle.putString("chaptername", chapterName);
        bundle.putInt("lastOffset", lastOffset);
        intent.putExtras(bundle);
        activity.startActivity(intent);
      }
    
    /**
     * Splits a touch on the page into zones: a strip of toolbar-height width on the left turns
     * back; the same strip on the right turns forward, widened by the bottom-toolbar dimension
     * above KitKat. Any other touch below the top third opens the menu. With a width of 1080, a
     * strip of 100 and a widening of 50, the right zone starts at 980, or at 930 above KitKat. It
     * always returns false, so the PageView still receives the event.
     */
    class PageViewTouchListener implements View.OnTouchListener
      {
      public boolean onTouch(View v, MotionEvent event)
        {
          float x = event.getX();
          float y = event.getY();
          int toolbarH = getResources().getDimensionPixelSize(ResourceUtils.getResId(getApplicationContext(), "dimen", "hreader_page_readpage_toolbar_with_bottom_menu_height"));
          if (x < toolbarH)
            {
            // prePageVoice always returns true, so a touch in the left strip never reaches the
            // menu check.
            if (HReaderPageReaderActivity.this.prePageVoice())
              {
                return false;
              }
            }
          int scWidth = HReaderPageReaderActivity.this.mPageView.getWidth();
          int bottomToolBary = getResources().getDimensionPixelSize(ResourceUtils.getResId(getApplicationContext(), "dimen", "hreader_page_readpage_bottom_toolbar"));
          int rightEdge = scWidth - toolbarH;
          int wideRightEdge = rightEdge - bottomToolBary;
          if ((x > rightEdge) || (x > wideRightEdge && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT))
            {
            if (nextPageVoice())
              {
                return false;
              }
            }
          // Touches in the top third of the page, outside the two side strips, leave the menu
          // closed.
          if (y > HReaderPageReaderActivity.this.mPageView.getHeight() / 3)
            {
              showReadMenu();
            }
          return false;
        }
      }

    /**
     * Shows a chapter hint while the user drags and jumps to the chosen chapter position on
     * release; progress changes made in code do not show the hint.
     */
    class ReadSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
      {
        private int progress;
        
        public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser)
          {
            this.progress = progress;
            if (byUser)
              {
                mTvReadTip.setVisibility(View.VISIBLE);
                // Progress and maximum are 0-based, so both are shown plus one: progress 4 on a
                // maximum of 9 reads 5/10.
                mTvReadTip.setText(progress + 1 + "/" + (mReadSeekBar.getMax() + 1));
              }
          }
        
        public void onStartTrackingTouch(SeekBar seekBar)
          {
          }
        
        public void onStopTrackingTouch(SeekBar seekBar)
          {
            mTvReadTip.setVisibility(View.GONE);
            // Uses the last progress seen during the drag as the 0-based chapter position.
            mPageLoader.skipToChapter(this.progress);
          }
      }

    class ReadPageChangeListener implements PageLoader.OnPageChangeListener
      {
        @Override
        public void onChapterChange(final int pos)
          {
            DownloadUtils.log("readerTest", "onChapterChange:" + pos);
            DownloadUtils.log("readerTest", "mReadSeekBar max:" + mReadSeekBar.getMax());
            // Chapter positions outside the bar's range leave it unchanged, so setProgress never
            // receives a value past the maximum.
            if (pos >= 0 && pos <= mReadSeekBar.getMax())
            {
              mReadSeekBar.setProgress(pos);
            }
          }
        
        @Override
        public void onPageChange(final int pos, final int totalPage)
          {
          }
        
        /**
         * Starts a pay check for a chapter that failed to load, but only once the chapter list is
         * ready and the network is up. pos is the 0-based position, so it is sent as id pos + 1,
         * with VIP set to 1 and isFromCache set.
         */
        @Override
        public void onLoadChapterFailure(int pos)
          {
            if (mPageLoader != null && !mPageLoader.isChapterListPrepare())
            {
              return;
            }
            if (!DownloadUtils.isNetworkAvailable(QReaderApplication.appContext))
            {
              DialogHelper.showToast(HReaderPageReaderActivity.this, "网络被外星人偷走了！", Toast.LENGTH_SHORT);
              return;
            }
            DownloadUtils.log("readerTest", "onLoadChapterFailure pos:" + pos);
            pos = pos + 1;
            checkChapterPayInfo(pos, 0, false, 1, true);
          }
        
        /**
         * Sets the bar's maximum to count and resets it to the start, then stores count - 1 as
         * readMax; with 12 the bar spans 0 to 12 and readMax is 11.
         */
        @Override
        public void onPageCountChange(final int count)
          {
            if (mReadSeekBar != null)
            {
              mReadSeekBar.setMax(count);
              mReadSeekBar.setProgress(0);
              if (mPageLoader != null)
              {
                DownloadUtils.readingProgressInfo.put("readMax", mReadSeekBar.getMax() - 1);
              }
            }
          }
      }
    
    /**
     * Labels the button with the mode it switches to: in night mode it shows the day label and
     * morning icon, otherwise the night label and icon, drawn above the text.
     */
    protected void toggleNightModel()
      {
      if (mIsNightModel)
        {
        mTvNightMode.setText("日间");
        Drawable toggleRightDrawable = ContextCompat.getDrawable(this, ResourceUtils.getResId(getApplicationContext(), "drawable", "hreader_page_ic_read_menu_morning"));
        mTvNightMode.setCompoundDrawablesWithIntrinsicBounds(null, toggleRightDrawable, null, null);
        }
      else
        {
        mTvNightMode.setText("夜间");
        Drawable rightDrawable = ContextCompat.getDrawable(this, ResourceUtils.getResId(getApplicationContext(), "drawable", "hreader_page_ic_read_menu_night"));
        mTvNightMode.setCompoundDrawablesWithIntrinsicBounds(null, rightDrawable, null, null);
        }
      }
    
    /**
     * Shown when a forward page turn passes the last chapter; tapping the dialog's button closes
     * the reader.
     */
    protected void showEngPageDialog() {
      showWxtsDialog("该书已阅读到最后一页,去看看其它图书吧！",true,new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          finish();
        }
      },null);
    }
  }
