/*
 * A two-child ViewGroup that slides a menu in from the left over a main view. Child 0 is the menu,
 * laid out just left of the visible area, and child 1 is the main view; opening the menu scrolls
 * this view to a negative X equal to the menu width. Touch moves drag the scroll directly, and on
 * release the Scroller animates to whichever state is closer, driven frame by frame by
 * computeScroll. The ViewPager inside the main view is found in onLayout, and the interception
 * logic uses it to leave horizontal swipes to the pager unless it is on its first page.
 */
package com.bj.soft.hreader.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;

/**
 * 滑动菜单布局
 *
 */
public class HReaderSlideMenu extends ViewGroup {

	/**
	 * 上下文
	 */
	private Context mContext;
    /**
     * scroller
     */
	private Scroller scroller;
	/**
	 * ViewPager
	 */
	private ViewPager mViewPager;
	
	/**
	 * 最小滑动距离
	 */
	private int mTouchSlop;
	/**
	 * Screen width, used as the divisor for the fade effect in onScrollChanged.
	 */
	private int mScreenWidth;
	/**
	 * Last touch position; onTouchEvent moves mMostRecentX forward on each move so every step
	 * scrolls by the change since the previous event.
	 */
	private int mMostRecentX;
	private int mMostRecentY;
	
	/**
	 * 左右两个布局
	 */
	private View mMainView;
	
	private View mLeftView;
	
	/**
	 * Target state read by switchView; showMenu, hideMenu and the release handler set it before
	 * calling switchView.
	 */
	private final int MENU_VIEW = 1;
	private final int MAIN_VIEW = 2;
	
	/**
	 * 当前view
	 */
	private int currentView = MAIN_VIEW;
	
	public HReaderSlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		scroller = new Scroller(mContext);
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mScreenWidth = DownloadUtils.getScreenWidth(context);
	}
	
	/***
     * 测量子view
     */
    private void initView(int widthMeasureSpec, int heightMeasureSpec) {
        View leftView = getChildAt(0);
        LayoutParams layoutParams = leftView.getLayoutParams();
        // The left child's layout width becomes a measure spec within this view's own.
        leftView.measure(getChildMeasureSpec(widthMeasureSpec, 0, layoutParams.width), heightMeasureSpec);

        View mainView = getChildAt(1);
        mainView.measure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * Builds the scroll needed to reach the target: with a 300-pixel menu and scrollX at -100,
     * opening gives dx = -300 - (-100) = -200 over 400 ms, since duration is twice the distance.
     */
    private void switchView(){
         int scrollX = getScrollX();
         int dx = 0;
         if (currentView == MAIN_VIEW){
        	 dx = 0 - scrollX;
         }else if(currentView==MENU_VIEW){
        	 dx = -getChildAt(0).getWidth() - scrollX;
         }
         scroller.startScroll(scrollX, 0, dx, 0 ,Math.abs(dx)*2);
         invalidate();
    }
 
    @Override
	public void computeScroll() {
    	// computeScrollOffset returns true while the animation runs, and each invalidate schedules
    	// the next frame until it ends.
    	if(scroller.computeScrollOffset()){
			scrollTo(scroller.getCurrX(),0);
			invalidate();
		}
	}
    
	/**
	 * 显示菜单
	 */
	public void showMenu(){
		currentView = MENU_VIEW;
		switchView();
	}
	
	/**
	 * 隐藏菜单
	 */
	public void hideMenu(){
		currentView = MAIN_VIEW;
		switchView();
	}
	
	public boolean isShowMenu() {
		return currentView == MENU_VIEW;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMostRecentX = (int) ev.getX();
			mMostRecentY = (int) ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			int x = (int)ev.getX();
			int y = (int)ev.getY();
			int dx = x - mMostRecentX;
			int dy = y - mMostRecentY;
			// While the menu is open, any horizontal move past the touch slop is taken here so the
			// drag can close it.
			if (Math.abs(dx) > mTouchSlop && isShowMenu()) {
				intercept = true;
				break;
			}
			int currentItem=mViewPager.getCurrentItem();
			// With the menu closed, only a rightward swipe that is more horizontal than vertical
			// and starts while the pager shows its first page is taken; other swipes stay with the
			// pager.
			if (dx > mTouchSlop && !isShowMenu() && dx>Math.abs(dy) && currentItem==0) {
				intercept = true;
				break;
			}
			break;

		default:
			break;
		}
		
		if(intercept)
			return intercept;
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(changed){
			 mLeftView = getChildAt(0);  
			 // The menu is placed at negative X, so it is off screen at scroll 0 and becomes
			 // visible as the scroll goes negative.
			 mLeftView.layout(-mLeftView.getMeasuredWidth(), 0, 0, b - t);
			 mMainView = getChildAt(1);
			 mMainView.layout(0, 0, r - l, b - t);
			 int viewpagerId = ResourceUtils.getResourceId(mContext.getApplicationContext(), "id", "viewpager");
			 mViewPager = (ViewPager) mMainView.findViewById(viewpagerId);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		 initView(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		 // For scroll -360 on a 720-pixel screen, percent is 0.5, giving the menu alpha 0.7 and
		 // the main view alpha 0.7.
		 float percent = -l/(float)mScreenWidth;
		 mLeftView.setAlpha(0.2f + percent);
		 mMainView.setAlpha(1-0.6f*percent);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMostRecentX = (int) event.getX();
			mMostRecentY = (int) event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX();
			// Finger movement is inverted: moving right makes dx negative, which scrolls toward
			// the menu.
			int dx = mMostRecentX - x;
			int scrollx = getScrollX();
			int newScroll = scrollx + dx;

			// The scroll is clamped between minus the menu width (menu fully open) and 0 (menu
			// hidden).
			if (newScroll < (-getChildAt(0).getWidth())) {
				scrollTo((-getChildAt(0).getWidth()), 0);
			} else if (newScroll > 0) {
				scrollTo(0, 0);
			} else {
				scrollBy(dx, 0);
			}
			mMostRecentX = x;
			break;
			
		case MotionEvent.ACTION_UP:
			// With a 300-pixel menu the threshold is -150, so releasing at scroll -200 snaps open
			// and releasing at -100 snaps closed.
			int menuWidth = -getChildAt(0).getWidth()/2;//菜单栏显示的一半时决定的边界
			int nowScrollx = getScrollX();
			if (nowScrollx < menuWidth) {
				currentView = MENU_VIEW;
			}else {
				currentView = MAIN_VIEW;
			}
	        switchView();
			break;

		default:
			break;
		}

		// Every event is consumed so the move and up events of the same gesture keep arriving
		// here.
		return true;
	}
	
}
