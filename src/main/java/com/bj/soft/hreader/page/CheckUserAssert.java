package com.bj.soft.hreader.page;

import android.text.TextUtils;
import android.widget.Toast;

import com.bj.soft.hreader.app.QReaderLoginActivity;
import com.bj.soft.hreader.bean.QReaderBookInfo;
import com.bj.soft.hreader.bean.QReaderChapListInfo;
import com.bj.soft.hreader.bean.QReaderChapPayStatus;
import com.bj.soft.hreader.bookstore.QRBookStoreProtocol;
import com.bj.soft.hreader.bookstore.QRPurchaseWebActivity;
import com.bj.soft.hreader.download.ActiveDownloads;
import com.bj.soft.hreader.download.BooleanCallback;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.download.PayStatusCallback;
import com.bj.soft.hreader.page.page.PageLoader;
import com.bj.soft.hreader.reader.ChapterPayResultHandler;
import com.bj.soft.hreader.utils.DialogHelper;

/**
 * The pay check's answer for a chapter the page reader has no file of (chapId 1-based): a readable
 * chapter is downloaded and opened (going back: on its last page) and its neighbour prefetched; an
 * unpaid one opens the purchase page, an expired login the login screen.
 */
final class CheckUserAssert implements PayStatusCallback
  {
  private final HReaderPageReaderActivity mActivity;
  private final QReaderBookInfo mBookInfo;
  private final QReaderChapListInfo mChapListInfo;
  private final int mChapId;
  private final int mPageChapter;
  private final boolean mIsPreChapter;

  CheckUserAssert(HReaderPageReaderActivity activity, QReaderBookInfo bookInfo, QReaderChapListInfo chapListInfo, int chapId, int pageChapter, boolean isPreChapter, boolean isFromCache)
    {
      mActivity = activity;
      mBookInfo = bookInfo;
      mChapListInfo = chapListInfo;
      mChapId = chapId;
      mPageChapter = pageChapter;
      mIsPreChapter = isPreChapter;
    }

  @Override
  public void result(QReaderChapPayStatus payStatus)
    {
      final String bookId = mBookInfo != null ? mBookInfo.mBookId : mActivity.mBookId;
      if (payStatus == null)
        {
          mActivity.hideProgressDialog();
          DialogHelper.showToast(mActivity, "系统繁忙，请稍后重试！", Toast.LENGTH_SHORT);
        }
      else if (payStatus.mStatus == 0)
        {
          if (ActiveDownloads.activeKeys.size() >= 10 || ActiveDownloads.activeKeys.contains(bookId + "_downloadChap"))
            {
              mActivity.hideProgressDialog();
              DialogHelper.showToast(mActivity, "下载中，请等待...", Toast.LENGTH_SHORT);
              return;
            }
          String url = "";
          if (!TextUtils.isEmpty(payStatus.mRes))
            {
              try
                {
                  url = QRBookStoreProtocol.parserChapDownloadURL(DownloadUtils.decryptResource(payStatus.mRes, "YOUR_RESOURCE_KEY"));
                }
              catch (Exception e)
                {
                  e.printStackTrace();
                }
            }
          if (TextUtils.isEmpty(url))
            {
              mActivity.hideProgressDialog();
              DialogHelper.showToast(mActivity, "下载地址有误，请稍后重试！", Toast.LENGTH_SHORT);
              return;
            }
          ActiveDownloads.activeKeys.add(bookId + "_downloadChap");
          DownloadUtils.downloadChapter(mActivity, bookId, mChapId, url, new BooleanCallback()
            {
              @Override
              public void result(boolean isSuccess)
                {
                  mActivity.hideProgressDialog();
                  ActiveDownloads.activeKeys.remove(bookId + "_downloadChap");
                  openChapter(bookId, isSuccess);
                }
            });
        }
      else if (payStatus.mStatus == 100014)
        {
          // 登录失效
          mActivity.hideProgressDialog();
          DialogHelper.showToast(mActivity, payStatus.msg, Toast.LENGTH_SHORT);
          QReaderLoginActivity.start(mActivity, "");
        }
      else
        {
          mActivity.hideProgressDialog();
          DialogHelper.showToast(mActivity, payStatus.msg, Toast.LENGTH_SHORT);
          QRPurchaseWebActivity.starActivity(mActivity, DownloadUtils.getPurchaseUrl(bookId, String.valueOf(mChapId)), "书城");
        }
    }

  private void openChapter(String bookId, boolean isSuccess)
    {
      if (!isSuccess || !DownloadUtils.fileExists(ChapterPayResultHandler.chapterFilePath(bookId, String.valueOf(mChapId))))
        {
          DialogHelper.showToast(mActivity, "章节内容获取失败，请重试！", Toast.LENGTH_SHORT);
          return;
        }
      mActivity.mPageLoader.skipToChapter(mChapId - 1, mIsPreChapter ? PageLoader.LAST_PAGE : mPageChapter);
      // The chapter beyond, in the direction of reading, is fetched ahead.
      int next = mIsPreChapter ? mChapId - 1 : mChapId + 1;
      mActivity.downloadStepChapter(bookId, new int[] { next }, mChapListInfo.getChapterinfos().size());
    }
  }
