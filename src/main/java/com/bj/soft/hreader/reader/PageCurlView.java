/*
 * Animates a sliding page turn: touchPoint.x is a horizontal offset that splits the view between
 * the current and next page bitmaps supplied by ReaderStyle. onTouchMove sets it from the drag
 * distance, while onTouchUp, turnPage and startTurnAnimation start 500 ms Scroller runs whose
 * positions computeScroll copies into touchPoint each frame. onDraw redraws both bitmaps clipped
 * at that offset. The isScroller flag is only stored and returned here.
 */
package com.bj.soft.hreader.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.bj.soft.hreader.download.DownloadUtils;

public final class PageCurlView extends View {
	private int viewWidth = 0;
	private int viewHeight = 0;
	private Paint paint = null;
	private Path curlPath = null;
	private Path nextPagePath = null;
	private Scroller scroller = null;
	private PointF touchPoint = new PointF();
	private boolean isScroller = false;

	public PageCurlView(Context context, int viewW, int viewH) {
		super(context);
		this.viewWidth = viewW;
		this.viewHeight = viewH;
		this.curlPath = new Path();
		this.nextPagePath = new Path();
		this.paint = new Paint();
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setAntiAlias(true);
		this.paint.setDither(true);
		this.scroller = new Scroller(getContext());
		touchPoint.x = 0.01F;
		touchPoint.y = 0.01F;
	}

	/**
	 * 触摸结束处理
	 */
	public final void onTouchUp() {
		DownloadUtils.logD("bsmithTest", "doTouchUp---------");
		// 开始动画
		int endX = 0;
		DownloadUtils.logD("bsmithTest", "startAnimation------------");
		// A rightward drag finishes at viewWidth; a leftward one finishes just past the left edge,
		// at -(viewWidth + viewWidth/30). With viewWidth 720 and x -200 the distance is -544,
		// ending at -744. With no drag the distance is 0.
		if (this.touchPoint.x > 0) {
			endX = (int) (viewWidth - this.touchPoint.x);
		} else if (this.touchPoint.x < 0) {
			endX = -(int) (this.viewWidth + this.touchPoint.x + this.viewWidth / 30);
		}
		scroller.startScroll((int) this.touchPoint.x, 0, endX, 0, 500);
		postInvalidate();
		setScroll(false);
	}

	/**
	 * 触摸事件处理
	 * 
	 * @param startEvent
	 *            起始触摸
	 * @param event
	 *            当前触摸
	 */
	public final boolean onTouchMove(MotionEvent startEvent, MotionEvent event) {
		DownloadUtils.logD("bsmithTest", "doTouchEvent---------");
		// Only x follows the finger, as the distance from where the touch started.
		this.touchPoint.x = (event.getX() - startEvent.getX());
		postInvalidate();
		return true;
	}

	/**
	 * 翻页处理
	 * 
	 * @param isLeft
	 *            true=向左翻页，false相反
	 */
	public final boolean turnPage(Boolean isLeft) {
		DownloadUtils.logD("bsmithTest", "doVoiceEvent------------");
		// Both directions start from 0 and travel a full view width.
		int startx = 0;
		if (isLeft) {
			scroller.startScroll(startx, 0, -viewWidth, 0, 500);
		} else {
			scroller.startScroll(startx, 0, viewWidth, 0, 500);
		}
		postInvalidate();
		return true;
	}

	/**
	 * 滚动中断处理,动画加快速度直接到终点
	 */
	public final void abortScroll() {
		DownloadUtils.logD("bsmithTest", "abortAnimation------------");
		if (!this.scroller.isFinished()) {
			this.scroller.abortAnimation();
		}
	}

	public final void startTurnAnimation(Boolean isLeft) {
		// 开始动画
		DownloadUtils.logD("bsmithTest", "startAnimation2------------");
		// Unlike turnPage this posts no redraw; call refresh so computeScroll starts copying
		// scroller positions.
		if (isLeft) {
			this.scroller.startScroll(0, 0, -this.viewWidth, 0, 500);
		} else {
			scroller.startScroll(0, 0, this.viewWidth, 0, 500);
		}
	}

	public final void refresh() {
		postInvalidate();
	}

	/**
	 * 移动处理
	 */
	@Override
	public final void computeScroll() {
		super.computeScroll();
		// While the scroller runs, each frame copies its position into touchPoint and asks for
		// another frame.
		if (this.scroller.computeScrollOffset()) {
			this.touchPoint.x = scroller.getCurrX();
			this.touchPoint.y = scroller.getCurrY();
			postInvalidate();
		}
	}

	public final boolean getIsScroll() {
		DownloadUtils.logD("bsmithTest", "mIsScroll--" + this.isScroller);
		return this.isScroller;
	}

	@Override
	protected final void onDraw(Canvas canvas) {

		Bitmap curBitmap = ReaderStyle.getCurPageBitmap(viewWidth, viewHeight);
		Path pathCur = this.curlPath;

		// Clipping with XOR against the rectangle from x to the right edge leaves the strip left
		// of x; the current bitmap, shifted by x - viewWidth, shows its right-hand part there.
		if (touchPoint.x >= 0) {
			pathCur.reset();
			pathCur.moveTo(touchPoint.x, 0);
			pathCur.lineTo(touchPoint.x, viewHeight);
			pathCur.lineTo(viewWidth, viewHeight);
			pathCur.lineTo(viewWidth, 0);
			pathCur.close();
			canvas.save();
			canvas.clipPath(pathCur, Region.Op.XOR);
			canvas.drawBitmap(curBitmap, (-this.viewWidth + this.touchPoint.x),
					0, null);
			canvas.restore();
		} else {
			// For a leftward offset the current page moves left by |x|: with viewWidth 720 and x
			// -200, the strip 0 to 520 shows bitmap columns 200 to 719.
			pathCur.reset();
			pathCur.moveTo(viewWidth + touchPoint.x, 0);
			pathCur.lineTo(viewWidth + touchPoint.x, viewHeight);
			pathCur.lineTo(viewWidth, viewHeight);
			pathCur.lineTo(viewWidth, 0);
			pathCur.close();
			canvas.save();
			canvas.clipPath(pathCur, Region.Op.XOR);
			canvas.drawBitmap(curBitmap, touchPoint.x, 0, null);
			canvas.restore();
		}

		Bitmap nextBitmap = ReaderStyle.getNextPageBitmap(viewWidth, viewHeight);

		Path pathNext = this.nextPagePath;
		pathNext.reset();
		pathNext.moveTo(touchPoint.x, 0);
		pathNext.lineTo(touchPoint.x, viewHeight);
		pathNext.lineTo(viewWidth, viewHeight);
		pathNext.lineTo(viewWidth, 0);
		pathNext.close();
		canvas.save();
		// The next page is drawn unshifted where both rectangles overlap: from x to the right edge
		// when x >= 0, from viewWidth + x otherwise, which is 520 in the example above.
		canvas.clipPath(pathCur);
		canvas.clipPath(pathNext, Region.Op.INTERSECT);
		canvas.drawBitmap(nextBitmap, 0, 0, null);
		canvas.restore();
	}

	public final void setScroll(boolean isScroll) {
		this.isScroller = isScroll;
	}

	/**
	 * Takes effect on the next draw; it posts no redraw.
	 */
	public final void setTouchX(int x) {
		this.touchPoint.x = x;
	}
}
