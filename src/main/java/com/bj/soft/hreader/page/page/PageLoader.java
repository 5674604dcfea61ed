package com.bj.soft.hreader.page.page;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bj.soft.hreader.bean.QReaderBookLastRead;
import com.bj.soft.hreader.bean.QReaderChapInfo;
import com.bj.soft.hreader.bean.QReaderChapListInfo;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;
import com.bj.soft.hreader.reader.ChapterPayResultHandler;
import com.bj.soft.hreader.reader.ReaderSettings;
import com.bj.soft.hreader.reader.ReaderStyle;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays the current chapter's text file out into pages that fit the PageView, at the reader's font
 * size and colours, and draws the current page. Chapter positions are 0-based; the chapter files
 * are named by the 1-based chapter id.
 */
public class PageLoader
  {
  public interface OnPageChangeListener
    {
      /**
       * pos is the 0-based chapter position.
       */
      void onChapterChange(int pos);

      /**
       * pos is the 0-based page; totalPage is the number of pages in the chapter.
       */
      void onPageChange(int pos, int totalPage);

      /** The chapter at pos has no file on disk. */
      void onLoadChapterFailure(int pos);

      /** count is the last chapter position, the chapter count - 1. */
      void onPageCountChange(int count);
    }

  /** Asks openChapter for the chapter's last page. */
  public static final int LAST_PAGE = Integer.MAX_VALUE;

  private final PageView mPageView;
  QReaderChapListInfo mChapterList;
  private String mBookId;
  private OnPageChangeListener mListener;
  private boolean mIsChapterListPrepare;
  private boolean mIsResumed;
  /**
   * 0-based. The chapter file is named pos + 1.
   */
  private int mChapterPos;
  private int mPage;
  private String mText;
  /** Each page's lines, and the text offset where each page starts. */
  private final List<List<String>> mPages = new ArrayList<List<String>>();
  private final List<Integer> mPageStarts = new ArrayList<Integer>();
  private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int mLineHeight;

  PageLoader(PageView pageView)
    {
      mPageView = pageView;
      applyStyle();
    }

  public void setBookId(String bookId)
    {
      mBookId = bookId;
      // A new book gets one chance to resume at its saved page.
      mIsResumed = false;
    }

  public void setOnPageChangeListener(OnPageChangeListener listener)
    {
      mListener = listener;
      // A listener set after the chapter list and chapter were loaded gets them at once.
      if (mIsChapterListPrepare)
        {
          listener.onPageCountChange(getChapterCount() - 1);
          listener.onChapterChange(mChapterPos);
        }
    }

  public void refreshChapterList()
    {
      // A list is prepared only when it holds at least one chapter.
      mIsChapterListPrepare = getChapterCount() > 0;
      if (mIsChapterListPrepare && mListener != null)
        {
          mListener.onPageCountChange(getChapterCount() - 1);
        }
    }

  public boolean isChapterListPrepare()
    {
      return mIsChapterListPrepare;
    }

  public QReaderChapListInfo getChapterList()
    {
      return mChapterList;
    }

  public int getChapterPos()
    {
      return mChapterPos;
    }

  /** The 0-based page within the current chapter. */
  public int getCurrentPageChapter()
    {
      return mPage;
    }

  public int getTotalPageChapter()
    {
      return mPages.size();
    }

  /**
   * Opens the chapter at pos on its first page; the first chapter opened for a book resumes on the
   * page saved for it.
   */
  public void skipToChapter(int pos)
    {
      int page = 0;
      if (!mIsResumed)
        {
          mIsResumed = true;
          QReaderBookLastRead lastRead = ResourceUtils.getLastReadInfo(mBookId);
          // The saved chapter id is 1-based. mLastOffSet is used as a page index, which
          // layoutPages clamps to the chapter's last page.
          if (lastRead != null && lastRead.mChapId == pos + 1)
            {
              page = lastRead.mLastOffSet;
            }
        }
      skipToChapter(pos, page);
    }

  /**
   * Opens the chapter at pos on the given page (LAST_PAGE for its last one). Without its file the
   * current chapter stays and the listener hears onLoadChapterFailure.
   */
  public void skipToChapter(int pos, int page)
    {
      // Positions outside the list are ignored with no listener call. Stepping past the first or
      // last chapter therefore does nothing.
      if (pos < 0 || pos >= getChapterCount())
        {
          return;
        }
      File file = new File(ChapterPayResultHandler.chapterFilePath(mBookId, String.valueOf(pos + 1)));
      String text;
      try
        {
          // The whole file is read at once, sized by its length on disk.
          byte[] bytes = new byte[(int) file.length()];
          DataInputStream in = new DataInputStream(new FileInputStream(file));
          try
            {
              in.readFully(bytes);
            }
          finally
            {
              in.close();
            }
          text = new String(bytes, "UTF-8");
        }
      catch (Exception e)
        {
          DownloadUtils.log("readerTest", "chapter file missing: " + file);
          if (mListener != null)
            {
              mListener.onLoadChapterFailure(pos);
            }
          return;
        }
      // An explicit open also counts as resumed, so a later skipToChapter(pos) won't jump to the
      // saved page.
      mIsResumed = true;
      mChapterPos = pos;
      // Removing \r makes CRLF files split into lines just as LF files do.
      mText = text.replace("\r", "");
      // The page is set before layout, which clamps it; LAST_PAGE becomes the last page. If the
      // view has no size yet, the page is kept as asked until layout runs.
      mPage = page;
      layoutPages();
      if (mListener != null)
        {
          mListener.onChapterChange(pos);
        }
      pageChanged();
    }

  public void skipNextChapter()
    {
      skipToChapter(mChapterPos + 1, 0);
    }

  public void skipPreChapter()
    {
      skipToChapter(mChapterPos - 1, 0);
    }

  /** On a chapter's last page this opens the next chapter. */
  public void skipToNextPage()
    {
      if (mPage + 1 < mPages.size())
        {
          mPage++;
          pageChanged();
        }
      else
        {
          skipNextChapter();
        }
    }

  /** On a chapter's first page this opens the previous chapter on its last page. */
  public void skipToPrePage()
    {
      if (mPage > 0)
        {
          mPage--;
          pageChanged();
        }
      else
        {
          skipToChapter(mChapterPos - 1, LAST_PAGE);
        }
    }

  public void setDayOrNight()
    {
      applyStyle();
    }

  /**
   * Reads the night mode, text colour and font size from the settings again and lays the chapter
   * out anew, keeping the text at the top of the page on screen.
   */
  public void applyStyle()
    {
      int color;
      if (ReaderSettings.isReadNightMode())
        {
          color = mPageView.getResources().getColor(ResourceUtils.getResId(mPageView.getContext(), "color", "qreader_night_font_model"));
        }
      else
        {
          ReaderStyle.initStyle();
          color = ReaderStyle.loadContentColor(ReaderSettings.getTextColorIndex());
        }
      int fontSize = ReaderSettings.getFontSize();
      // 0 means unset. The default is saved so the settings panel steps from it too.
      if (fontSize == 0)
        {
          fontSize = DownloadUtils.getDefaultFontSize();
          ReaderSettings.setFontSize(fontSize);
        }
      mTextPaint.setColor(color);
      mTextPaint.setTextSize(fontSize);
      mTipPaint.setColor(color);
      mTipPaint.setTextSize(DownloadUtils.getSmallTextSize());
      mLineHeight = fontSize + DownloadUtils.getLineSpacing();
      // Relayout keeps the page whose start is the last one at or before the old page's start. For
      // example, starts [0,400,800] and an old start of 620 give page 1.
      if (!mPageStarts.isEmpty())
        {
          int start = mPageStarts.get(mPage);
          layoutPages();
          mPage = 0;
          while (mPage + 1 < mPageStarts.size() && mPageStarts.get(mPage + 1) <= start)
            {
              mPage++;
            }
          pageChanged();
        }
    }

  /**
   * Breaks the chapter text into lines by the paint's measure and the lines into pages. Runs again
   * when the view gets its size; until then there are no pages.
   */
  void layoutPages()
    {
      int keep = mPage;
      mPages.clear();
      mPageStarts.clear();
      // Horizontal padding goes on both sides. Four small-text heights are kept free for the
      // chapter name above and the page number below.
      int width = mPageView.getWidth() - 2 * DownloadUtils.getPaddingH();
      int height = mPageView.getHeight() - 4 * DownloadUtils.getSmallTextSize();
      // Leaving the list empty makes draw show only the background.
      if (mText == null || width <= 0 || height < mLineHeight)
        {
          return;
        }
      List<String> page = new ArrayList<String>();
      int used = 0;
      int offset = 0;
      mPageStarts.add(0);
      // The line break that ends the text makes no line of its own.
      String text = mText.endsWith("\n") ? mText.substring(0, mText.length() - 1) : mText;
      // The -1 keeps empty pieces, so "a\n\nb" gives "a", "" and "b". Each empty paragraph still
      // takes one blank line through the do-while.
      for (String para : text.split("\n", -1))
        {
          int p = 0;
          do
            {
              // A page closes before a line that would overflow it. offset + p is that line's
              // position in mText.
              if (used + mLineHeight > height)
                {
                  mPages.add(page);
                  mPageStarts.add(offset + p);
                  page = new ArrayList<String>();
                  used = 0;
                }
              // At least one character per line, so a glyph wider than the page can't stall the
              // loop. The min keeps the end inside the paragraph.
              int n = Math.max(1, mTextPaint.breakText(para, p, para.length(), true, width, null));
              n = Math.min(n, para.length() - p);
              page.add(para.substring(p, p + n));
              used += mLineHeight;
              p += n;
            }
          while (p < para.length());
          // The +1 accounts for the \n that split removed, so offsets stay aligned with mText.
          offset += para.length() + 1;
        }
      mPages.add(page);
      mPage = Math.min(keep, mPages.size() - 1);
    }

  private void pageChanged()
    {
      if (mListener != null)
        {
          mListener.onPageChange(mPage, mPages.size());
        }
      mPageView.invalidate();
    }

  private int getChapterCount()
    {
      List<QReaderChapInfo> list = mChapterList != null ? mChapterList.getChapterinfos() : null;
      return list != null ? list.size() : 0;
    }

  /** Background, chapter name, the page's lines and the page number. */
  void draw(Canvas canvas)
    {
      ReaderStyle.drawPageBackground((Activity) mPageView.getContext(), canvas);
      if (mPages.isEmpty())
        {
          return;
        }
      int padding = DownloadUtils.getPaddingH();
      int small = DownloadUtils.getSmallTextSize();
      // Drawing needs the chapter list whenever pages exist, since pages only come from an opened
      // chapter.
      QReaderChapInfo chapter = mChapterList.getChapterinfos().get(mChapterPos);
      canvas.drawText(chapter.getChapName(), padding, small * 3 / 2, mTipPaint);
      // Each line's baseline sits one line height below the previous one, starting under the
      // chapter name.
      int y = 2 * small;
      for (String line : mPages.get(mPage))
        {
          y += mLineHeight;
          canvas.drawText(line, padding, y, mTextPaint);
        }
      // The page number is shown 1-based.
      canvas.drawText((mPage + 1) + "/" + mPages.size() + "页", padding, mPageView.getHeight() - small / 2, mTipPaint);
    }
  }
