package com.bj.soft.hreader.page;

import com.bj.soft.hreader.bean.QReaderBookInfo;
import com.bj.soft.hreader.bean.QReaderChapListInfo;
import com.bj.soft.hreader.page.page.PageLoader;
import com.bj.soft.hreader.reader.ChapterDownloadListener;

/**
 * The pay check's answer for a chapter the page reader has no file of (chapId 1-based), as the other
 * reader's: a readable chapter is downloaded and opened (going back: on its last page) and its neighbour
 * prefetched; an unpaid one opens the purchase page, an expired login the login screen.
 */
final class CheckUserAssert extends ChapterDownloadListener
  {
  private final HReaderPageReaderActivity mActivity;
  private final String mBookId;
  private final QReaderChapListInfo mChapListInfo;
  private final int mChapId;
  private final int mPageChapter;
  private final boolean mIsPreChapter;

  CheckUserAssert(HReaderPageReaderActivity activity, QReaderBookInfo bookInfo, QReaderChapListInfo chapListInfo, int chapId, int pageChapter, boolean isPreChapter, boolean isFromCache)
    {
      // With no book info, the activity's book id is used, the same as mBookId below.
      super(activity, bookInfo != null ? bookInfo.mBookId : activity.mBookId, bookInfo, chapListInfo, chapId, 0);
      mActivity = activity;
      mBookId = bookInfo != null ? bookInfo.mBookId : activity.mBookId;
      mChapListInfo = chapListInfo;
      mChapId = chapId;
      mPageChapter = pageChapter;
      mIsPreChapter = isPreChapter;
    }

  @Override
  protected void openChapter()
    {
      // chapId is 1-based and the loader's positions are 0-based. Going back opens the chapter on
      // its last page; otherwise it opens on pageChapter.
      mActivity.mPageLoader.skipToChapter(mChapId - 1, mIsPreChapter ? PageLoader.LAST_PAGE : mPageChapter);
      // The chapter beyond, in the direction of reading, is fetched ahead.
      int next = mIsPreChapter ? mChapId - 1 : mChapId + 1;
      // At either end of the book, next can be 0 or one past the last chapter. The chapter count
      // is passed along with it.
      mActivity.downloadStepChapter(mBookId, new int[] { next }, mChapListInfo.getChapterinfos().size());
    }
  }
