/*
 * A ProgressBar that draws an optional text label centred over the bar after the normal bar is
 * painted. The label text and colour are read from a styleable looked up by name through
 * ResourceUtils, while the size starts at 30 pixels. The setters store a new value and post an
 * invalidate, and onDraw reapplies colour and size to the paint. The paint is built in
 * onFinishInflate, so the label is drawn only after that callback has run.
 */
package com.bj.soft.hreader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bj.soft.hreader.push.ResourceUtils;

/**
 * 自定义ProgressBar
 *
 */
public class HReaderProgress extends ProgressBar {

    /**
     * 字体大小
     */
    private static final int DEFAULT_TEXT_SIZE = 30;
    /**
     * 默认字体颜色
     */
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;

    /**
     * 字体大小
     */
    private int mTextSize = DEFAULT_TEXT_SIZE;
    /**
     * 字体颜色
     */
    private int mTextColor = DEFAULT_TEXT_COLOR;
    /**
     * 画笔
     */
    private Paint mPaint;
    /**
     * A null or empty value means no label is drawn.
     */
    private String mText;

    public HReaderProgress(Context context) {
        this(context, null);
    }

    public HReaderProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HReaderProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // If reading the attributes throws, the exception is printed and the defaults stay in
        // place; the finally block recycles the TypedArray on both paths.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                ResourceUtils.getStyleableArray(context, "HReaderCustomerProgress"), defStyle, 0);
        try {
            mText = typedArray.getString(ResourceUtils
                    .getStyleableIndex(context, "HReaderCustomerProgress_progress_text"));
            mTextColor = typedArray.getColor(ResourceUtils
                    .getStyleableIndex(context, "HReaderCustomerProgress_progress_text_color"),
                    DEFAULT_TEXT_COLOR);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != typedArray) {
                typedArray.recycle();
            }
        }
    }

    /**
     * Called only from onFinishInflate; until then mPaint is null and onDraw skips the label.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect textBounds = new Rect();
        if (null != mPaint && !TextUtils.isEmpty(mText)) {
            // Color and size are reapplied on every draw so setTextColor and setTextSize take
            // effect without rebuilding the paint.
            mPaint.setColor(mTextColor);
            mPaint.setTextSize(mTextSize);
            mPaint.getTextBounds(mText, 0, mText.length(), textBounds);
            // Text bounds are measured from the baseline, so centerY is usually negative; for a
            // height of 40 and bounds from -20 to 0, centerY is -10 and the baseline lands at 30,
            // which centres the glyphs vertically.
            int y = getHeight() / 2 - textBounds.centerY();
            int x = (getWidth() - textBounds.width()) / 2;
            canvas.drawText(mText, x, y, mPaint);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    public void setText(String text) {
        mText = text;
        // postInvalidate queues a redraw and may be called from a thread other than the UI thread,
        // unlike invalidate.
        postInvalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        postInvalidate();
    }

    public void setTextSize(int size) {
        mTextSize = size;
        // Negative sizes fall back to the 30-pixel default; zero is kept as given.
        if (size < 0) {
            mTextSize = DEFAULT_TEXT_SIZE;
        }
        postInvalidate();
    }

}
