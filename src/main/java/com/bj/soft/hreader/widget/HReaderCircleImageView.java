/*
 * Draws the image clipped to the largest circle centred in the view, then, when a border width is
 * set, strokes a ring in a fixed colour just inside that circle. setBorderWidth stores the width
 * and invalidates the view, so the next onDraw uses it.
 */
package com.bj.soft.hreader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片，可带一圈边框（阅读背景色块用边框标出当前选中的背景）
 */
public class HReaderCircleImageView extends ImageView {
	/**
	 * Rebuilt on every draw from the current size, so a resized view needs no extra handling.
	 */
	private final Path circle = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth = 0;

	public HReaderCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.parseColor("#E8554E"));
	}

	/** Border width in pixels; 0 draws none. */
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is the smaller half-size, so a 200×100 view gets a circle of radius 50 centred at
		// (100, 50).
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		circle.reset();
		circle.addCircle(cx, cy, r, Path.Direction.CW);
		// save and restore limit the clip to the image, so the border drawn afterwards is not
		// clipped away.
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centred on its path, so the radius is pulled in by half the width to
			// keep the whole ring inside the clip circle; with width 8 and r 50 it is drawn at
			// radius 46 and covers 42 to 50.
			canvas.drawCircle(cx, cy, r - borderWidth / 2f, borderPaint);
		}
	}
}
