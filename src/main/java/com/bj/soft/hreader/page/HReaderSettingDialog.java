/*
 * Builds the dialog from a layout found by name, anchors it to the bottom at full width, and wires
 * five background thumbnails and two font buttons. Each change is first written to the stored
 * reader settings and then pushed to the page loader through applyStyle, which reads them back.
 * The chosen background is marked by a 2dp border on its thumbnail.
 */
package com.bj.soft.hreader.page;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.page.page.PageLoader;
import com.bj.soft.hreader.push.ResourceUtils;
import com.bj.soft.hreader.reader.ReaderSettings;
import com.bj.soft.hreader.reader.ReaderStyle;
import com.bj.soft.hreader.widget.HReaderCircleImageView;

/**
 * The reading settings panel of the page reader: five backgrounds and the font size, each applied
 * to the page loader at once (the same choices as the other reader's panel).
 */
public class HReaderSettingDialog extends Dialog
  {
  private final HReaderPageReaderActivity mActivity;
  private final PageLoader mPageLoader;
  /**
   * Position i is the background index that clicking thumbnail i stores; the array must be as long
   * as bgIds.
   */
  private final HReaderCircleImageView[] mBgViews = new HReaderCircleImageView[5];
  private final TextView mTvFontSize;

  public HReaderSettingDialog(HReaderPageReaderActivity activity, PageLoader pageLoader)
    {
      super(activity);
      mActivity = activity;
      mPageLoader = pageLoader;
      Context context = activity.getApplicationContext();
      View view = View.inflate(activity, ResourceUtils.getResId(context, "layout", "hreader_reader_setting_dialog"), null);
      setContentView(view);
      // Window layout is set after setContentView; the dialog is full width and only as tall as
      // its content.
      getWindow().setGravity(Gravity.BOTTOM);
      getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      String[] bgIds = {"iv_bg_default", "iv_bg_1", "iv_bg_2", "iv_bg_3", "iv_bg_4"};
      for (int i = 0; i < bgIds.length; i++)
        {
          // A final copy per pass, so each listener keeps its own index rather than the loop
          // variable.
          final int index = i;
          mBgViews[i] = (HReaderCircleImageView) view.findViewById(ResourceUtils.getResId(context, "id", bgIds[i]));
          mBgViews[i].setOnClickListener(new View.OnClickListener()
            {
              @Override
              public void onClick(View v)
                {
                  changeReadBackground(index);
                }
            });
        }
      // Marks the thumbnail of the background already in effect when the dialog opens.
      updateBgBorders(ReaderStyle.getBgIndex());
      mTvFontSize = (TextView) view.findViewById(ResourceUtils.getResId(context, "id", "hreader_tv_font_size"));
      // Shows the stored size as it is, which may be 0 if none was saved; the first button press
      // replaces it with the default plus or minus 2.
      mTvFontSize.setText(ReaderSettings.getFontSize() + "");
      view.findViewById(ResourceUtils.getResId(context, "id", "btnFontJIAN")).setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
            {
              changeFontSize(-2);
            }
        });
      view.findViewById(ResourceUtils.getResId(context, "id", "btnFontAdd")).setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
            {
              changeFontSize(2);
            }
        });
    }

  private void updateBgBorders(int bgIndex)
    {
      for (int i = 0; i < mBgViews.length; i++)
        {
          // Only the view at bgIndex gets a border, so one thumbnail is marked for any index 0 to
          // 4.
          mBgViews[i].setBorderWidth(DownloadUtils.dpToPx(mActivity, i == bgIndex ? 2.0F : 0.0F));
        }
    }

  /** A background chosen in night mode also switches back to day mode, as in the other reader. */
  private void changeReadBackground(int bgIndex)
    {
      updateBgBorders(bgIndex);
      ReaderStyle.setBgIndex(bgIndex);
      // The stored night colours are reset to index 0 and the activity's flag cleared before
      // toggleNightModel is called.
      if (ReaderSettings.isReadNightMode())
        {
          ReaderSettings.setBgIndex(0);
          ReaderSettings.setTextColorIndex(0);
          ReaderSettings.setReadNightMode(false);
          mActivity.mIsNightModel = false;
          mActivity.toggleNightModel();
        }
      // Must run after the settings are stored, since applyStyle reads them back.
      mPageLoader.applyStyle();
    }

  /** Steps of 2 between the minimum font size and dimen_40sp, the limits of the other reader. */
  private void changeFontSize(int step)
    {
      int level = ReaderSettings.getFontSize();
      // 0 means no size has been saved yet.
      if (0 == level)
        {
          level = DownloadUtils.getDefaultFontSize();
        }
      // getDimension gives pixels for this device, cut down to an int.
      int max = (int) mActivity.getResources().getDimension(ResourceUtils.getResId(mActivity.getApplicationContext(), "dimen", "dimen_40sp"));
      // The limit is checked on the size before the step. With a max of 40, a size of 38 goes to
      // 40 and further presses do nothing.
      if (step < 0 ? level > DownloadUtils.getMinFontSize() : level < max)
        {
          level += step;
          // Saved first, so applyStyle lays the pages out at the new size.
          ReaderSettings.setFontSize(level);
          mTvFontSize.setText(String.valueOf(level));
          mPageLoader.applyStyle();
        }
    }
  }
