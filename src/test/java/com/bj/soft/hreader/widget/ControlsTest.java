/*
 * Robolectric tests that build the custom widgets in code inside a plain activity and drive them
 * with synthetic touch events or direct calls. They cover the slide menu's scroll position after
 * showMenu, hideMenu and drags, and when the refresh layout intercepts gestures. They also cover
 * the listeners DialogHelper wires up, the grid's measured height in an unbounded parent, and the
 * progress bar's XML attributes, read back by reflection. settle() moves main-looper time forward
 * and calls computeScroll so that scroll animations reach their end without real frames.
 */
package com.bj.soft.hreader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bj.soft.hreader.utils.DialogHelper;
import com.yxxinglin.xzid1636.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first commit's controls, placed as a layout would place them. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	/**
	 * One fresh activity per test instance hosts whichever widget the test builds.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void slideMenuOpensAndClosesByCallAndByDrag() {
		// The menu gets a 300px-wide left view first, then a main frame holding a ViewPager with
		// the viewpager id, as a layout would nest them.
		HReaderSlideMenu menu = new HReaderSlideMenu(activity, null);
		View left = new View(activity);
		menu.addView(left, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT));
		FrameLayout main = new FrameLayout(activity);
		ViewPager pager = new ViewPager(activity);
		pager.setId(R.id.viewpager);
		main.addView(pager);
		menu.addView(main);
		activity.setContentView(menu);
		// Idling runs the pending layout pass so that the menu has sizes before it scrolls.
		shadowOf(Looper.getMainLooper()).idle();

		menu.showMenu();
		settle(menu);
		assertTrue(menu.isShowMenu());
		// When open, the menu is scrolled left by the left view's full width of 300.
		assertEquals(-300, menu.getScrollX());
		menu.hideMenu();
		settle(menu);
		assertEquals(0, menu.getScrollX());

		// a drag that shows more than half the menu snaps it open; less snaps it shut
		drag(menu, 200);
		// A drag of 200 shows more than half of the 300px menu, so it snaps open to -300.
		assertTrue(menu.isShowMenu());
		assertEquals(-300, menu.getScrollX());
		// Dragging back 250 from the open edge leaves only 50 of 300 shown, less than half, so the
		// menu snaps shut.
		drag(menu, -250);
		assertFalse(menu.isShowMenu());
		assertEquals(0, menu.getScrollX());
	}

	/**
	 * Rightward drags start at x 0 and leftward ones at 300, the open menu's edge. All events
	 * share time 0, and settle() lets the snap finish.
	 */
	private void drag(HReaderSlideMenu menu, int dx) {
		int from = dx > 0 ? 0 : 300;
		menu.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
		menu.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, from + dx, 10, 0));
		menu.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, from + dx, 10, 0));
		settle(menu);
	}

	/**
	 * Twenty steps of 100 ms give two seconds of looper time, calling computeScroll at each step
	 * to advance the scroll.
	 */
	private static void settle(View view) {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			view.computeScroll();
		}
	}

	@Test
	public void refreshLayoutLeavesSidewaysDragsToThePager() {
		HReaderVpSwipeRefreshLayout refresh = new HReaderVpSwipeRefreshLayout(activity);
		refresh.addView(new TextView(activity));
		activity.setContentView(refresh);
		shadowOf(Looper.getMainLooper()).idle();

		// This gesture moves 200 sideways and only 10 down, so the refresh layout is expected to
		// leave it alone.
		assertFalse(refresh.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
		assertFalse(refresh.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 110, 0)));
		// the rest of that gesture stays with the pager, even when it turns downwards
		assertFalse(refresh.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 400, 0)));
		// a new downward gesture is the refresh layout's own
		refresh.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// After a new DOWN, a move of 5 sideways and 200 down is expected to be intercepted.
		assertTrue(refresh.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 105, 300, 0)));
	}

	@Test
	public void dialogButtonsCallTheListenersTheyAreGiven() {
		List<String> clicked = new ArrayList<String>();
		// showConfirmDialog shows the dialog itself, whereas createAlertDialog only builds one,
		// which needs show().
		DialogHelper.showConfirmDialog(activity, "提示", "确定吗", "确定", "取消", (d, w) -> clicked.add("confirm"), null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DialogHelper.createAlertDialog(activity, "提示", "退出吗", "退出", "继续", null, (d, w) -> clicked.add("cancel")).show();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the dismissals run before the test checks the latest dialog is no longer
		// showing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("confirm", "cancel"), clicked);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void gridMeasuresAllItsRowsInsideAScrollingParent() {
		// Ten items in two columns make five rows of at least 50 each. Under an UNSPECIFIED height
		// the grid must measure at least 250.
		HReaderGridView grid = new HReaderGridView(activity);
		grid.setNumColumns(2);
		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View item = super.getView(position, convertView, parent);
				item.setMinimumHeight(50);
				return item;
			}
		});
		grid.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertTrue(grid.getMeasuredHeight() >= 5 * 50);
	}

	@Test
	public void progressBarTakesItsTextAndColourFromXml() throws Exception {
		// The attribute set is built in code. The fields are then read by reflection, where
		// "#ff0000" must equal Color.RED.
		HReaderProgress bar = new HReaderProgress(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.progress_text, "50%")
				.addAttribute(R.attr.progress_text_color, "#ff0000").build());
		assertEquals("50%", field(bar, "mText"));
		assertEquals(Color.RED, field(bar, "mTextColor"));
	}

	/**
	 * Fields are looked up on HReaderProgress itself, so only fields that class declares can be
	 * read.
	 */
	private static Object field(Object target, String name) throws Exception {
		Field field = HReaderProgress.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}
