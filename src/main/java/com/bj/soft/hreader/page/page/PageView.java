package com.bj.soft.hreader.page.page;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bj.soft.hreader.bean.QReaderChapListInfo;

/**
 * Shows the current page of its PageLoader. A tap goes to the touch listener, which picks the page
 * turn or the menu by where it lands; a swipe goes there as a tap on the edge it moves away from.
 */
public class PageView extends View
  {
  /**
   * Made by getPageLoader; until then, drawing and resizing do nothing.
   */
  private PageLoader mPageLoader;
  private View.OnTouchListener mTouchListener;
  private float mDownX;

  public PageView(Context context, AttributeSet attrs)
    {
      super(context, attrs);
    }

  /** The loader is made once; each call hands it the book's chapter list. */
  public PageLoader getPageLoader(QReaderChapListInfo chapterList)
    {
      if (mPageLoader == null)
        {
          mPageLoader = new PageLoader(this);
        }
      mPageLoader.mChapterList = chapterList;
      return mPageLoader;
    }

  public void setTouchListener(View.OnTouchListener touchListener)
    {
      mTouchListener = touchListener;
    }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
      super.onSizeChanged(w, h, oldw, oldh);
      if (mPageLoader != null)
        {
          // The pages are laid out again for the new size. Before any loader exists there is
          // nothing to lay out.
          mPageLoader.layoutPages();
        }
    }

  @Override
  protected void onDraw(Canvas canvas)
    {
      if (mPageLoader != null)
        {
          mPageLoader.draw(canvas);
        }
    }

  @Override
  public boolean onTouchEvent(MotionEvent event)
    {
      if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
          // Kept so the lift can be compared with it to tell a swipe from a tap.
          mDownX = event.getX();
        }
      else if (event.getAction() == MotionEvent.ACTION_UP && mTouchListener != null)
        {
          float dx = event.getX() - mDownX;
          // A move within the touch slop stays a tap where it landed. For example, dx = -40 with a
          // slop of 16 becomes a tap at x = width - 1.
          if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
            {
              // Swiping left turns forward (right edge), swiping right turns back (left edge).
              event.setLocation(dx < 0 ? getWidth() - 1 : 0, 0);
            }
          mTouchListener.onTouch(this, event);
        }
      // Always true, so after the DOWN this view keeps getting the UP. Returning false on DOWN
      // would lose it.
      return true;
    }
  }
