/*
 * Robolectric tests of the settings screen. Each switch row is checked against the DownloadUtils
 * getter that reads its stored value. The tests also cover the brightness bar, clearing the cache
 * through a confirm dialog, updating the shelf against BookServer, and the preference, service,
 * logout and back rows. Every test sets up the activity through one controller, and the last test
 * reuses that controller to pause and resume the same activity after saving a user.
 */
package com.bj.soft.hreader.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bj.soft.hreader.MainLooper;
import com.bj.soft.hreader.app.QReaderLoginActivity;
import com.bj.soft.hreader.app.QReaderSelectSexAct;
import com.bj.soft.hreader.bean.QReaderBookInfo;
import com.bj.soft.hreader.bean.QReaderUserInfo;
import com.bj.soft.hreader.db.UserStore;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.server.BookServer;
import com.yxxinglin.xzid1636.R;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HReaderSettingActTest {

	/**
	 * JUnit makes a new test instance for each test, so every test gets its own controller.
	 * pause().resume() then acts on the activity that open() returned.
	 */
	private final ActivityController<HReaderSettingAct> controller = Robolectric.buildActivity(HReaderSettingAct.class);

	private HReaderSettingAct open() {
		return controller.setup().get();
	}

	/**
	 * The switch counts as on only when its image was created from hreader_switch_on; any other
	 * drawable reads as off.
	 */
	private static boolean isOn(HReaderSettingAct act, int imageId) {
		ImageView image = act.findViewById(imageId);
		return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.hreader_switch_on;
	}

	/**
	 * Each pair is a clickable row and its switch image. Index i here must match STORED[i], so
	 * both arrays have to be reordered together.
	 */
	private static final int[][] ROWS = { { R.id.delete_ll_book, R.id.iv_delete_switch },
			{ R.id.ll_night_mode, R.id.iv_nightmode_switch }, { R.id.follow_ll_setting_light, R.id.iv_follow_setting_light },
			{ R.id.ll_auto_buy, R.id.iv_auto_buy_switch }, { R.id.ll_show_market, R.id.iv_show_market },
			{ R.id.ll_volume_page, R.id.iv_volume_page_switch } };
	/**
	 * These getters read back the stored value for each row in ROWS, in the same order.
	 */
	private static final BooleanSupplier[] STORED = { DownloadUtils::isDeleteBookOn, DownloadUtils::isNightMode,
			DownloadUtils::isFollowSystemLight, DownloadUtils::isAutoBuy, DownloadUtils::isShowMarket,
			DownloadUtils::isVolumePageTurn };

	@Test
	public void eachSwitchRowFlipsImageAndStoredValueTogether() {
		HReaderSettingAct act = open();
		ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
		// Night mode is row 1 and starts off. The loop turns it on, and the test expects one extra
		// view on the decor.
		int decorChildren = decor.getChildCount();
		// For each row, the image must agree with the stored value before the click, and both must
		// have flipped after it.
		for (int i = 0; i < ROWS.length; i++) {
			boolean before = isOn(act, ROWS[i][1]);
			assertEquals(before, STORED[i].getAsBoolean());
			act.findViewById(ROWS[i][0]).performClick();
			assertEquals(!before, isOn(act, ROWS[i][1]));
			assertEquals(!before, STORED[i].getAsBoolean());
		}
		// night mode was off: the window is dimmed at once, and undimmed when switched back
		assertEquals(decorChildren + 1, decor.getChildCount());
		act.findViewById(R.id.ll_night_mode).performClick();
		assertEquals(decorChildren, decor.getChildCount());
	}

	@Test
	public void storedValuesAreShownOnOpening() {
		// The values are seeded before open() so that the screen reads them on creation. Some are
		// set through named setters and the rest through raw preference keys.
		DownloadUtils.setDeleteBookOn(true);
		DownloadUtils.putCommonBoolean("hreader_common_night_mode", true);
		DownloadUtils.putBoolean("pre_key_follow_setting_light", false);
		DownloadUtils.putBoolean("pre_key_auto_buy", true);
		DownloadUtils.putBoolean("qr_is_show_market", false);
		DownloadUtils.setVolumePage(false);
		DownloadUtils.putInt("pre_key_screen_light", 77);
		HReaderSettingAct act = open();
		// The expected states follow the seeded values in ROWS order: delete on, night on,
		// follow-system off, auto-buy on, market off, volume paging off.
		boolean[] shown = { true, true, false, true, false, false };
		for (int i = 0; i < ROWS.length; i++) {
			assertEquals(shown[i], isOn(act, ROWS[i][1]));
		}
		assertEquals(77, ((SeekBar) act.findViewById(R.id.seekbar_screen_light)).getProgress());
		// Brightness is applied as a fraction of 255, so 77 gives about 0.302.
		assertEquals(77 / 255f, act.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void brightnessBarAppliesStoresAndStopsFollowingTheSystem() {
		HReaderSettingAct act = open();
		SeekBar bar = act.findViewById(R.id.seekbar_screen_light);
		// The tracking-start callback is fired through the shadow's listener before
		// setProgress(200). The test then expects 200/255 (about 0.784) on the window, 200 stored,
		// and following the system turned off.
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		bar.setProgress(200);
		assertEquals(200 / 255f, act.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(200, DownloadUtils.getScreenLight(act));
		assertFalse(DownloadUtils.isFollowSystemLight());
		assertFalse(isOn(act, R.id.iv_follow_setting_light));

		// Turning follow-system on is expected to give BRIGHTNESS_OVERRIDE_NONE. Turning it off
		// again restores the stored 200/255.
		act.findViewById(R.id.follow_ll_setting_light).performClick();
		assertTrue(DownloadUtils.isFollowSystemLight());
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, act.getWindow().getAttributes().screenBrightness, 0f);
		act.findViewById(R.id.follow_ll_setting_light).performClick();
		assertEquals(200 / 255f, act.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	/**
	 * The toast count is never reset between calls, so it adds up. That is why the second clear
	 * waits for a count of 2 rather than 1.
	 */
	private static void clearCache(HReaderSettingAct act, int toasts) throws InterruptedException {
		act.findViewById(R.id.ll_clean_cache).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainLooper.waitFor(() -> ShadowToast.shownToastCount() == toasts);
		assertEquals("缓存清理成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheDeletesTheFoldersAfterConfirming() throws Exception {
		HReaderSettingAct act = open();
		// Each folder gets a nested file, so the folders can only be gone if the whole tree is
		// deleted.
		String[] dirs = { DownloadUtils.getDownloadPath(), DownloadUtils.getCachePath(), DownloadUtils.getImagePath() };
		for (String dir : dirs) {
			new File(dir, "sub").mkdirs();
			assertTrue(new File(dir, "sub/a.txt").createNewFile());
		}
		clearCache(act, 1);
		for (String dir : dirs) {
			assertFalse(new File(dir).exists());
		}
		// the folders are gone now: clearing again still reports
		clearCache(act, 2);
	}

	private static void addBook(String id, int lastChap) {
		QReaderBookInfo book = new QReaderBookInfo();
		book.mBookId = id;
		book.mChapIdlast = lastChap;
		DownloadUtils.insertBook(book);
	}

	/**
	 * A dialog is expected to show right after the click and to be dismissed by the time the given
	 * toast appears.
	 */
	private static void updateShelf(HReaderSettingAct act, String toast) throws InterruptedException {
		act.findViewById(R.id.ll_update_shelf_book).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		MainLooper.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void updateShelfRecordsTheServersLatestChapters() throws Exception {
		// The server's latest chapter for book 1001 is expected to be 4, above the stored 1, so
		// that book is flagged as updated. Book 1002 stays unflagged.
		BookServer.start();
		addBook("1001", 1);
		addBook("1002", 2);
		updateShelf(open(), "图书已更新");
		QReaderBookInfo updated = DownloadUtils.findBookOnShelf("1001");
		assertEquals(4, updated.mChapIdlast);
		assertEquals(1, updated.mHasUpdate);
		assertEquals(0, DownloadUtils.findBookOnShelf("1002").mHasUpdate);
	}

	@Test
	public void updateWithAnEmptyShelfSaysSo() throws Exception {
		updateShelf(open(), "书架没有图书,请添加书籍阅读吧");
	}

	@Test
	public void preferenceServiceLogoutAndBackRows() {
		HReaderSettingAct act = open();
		// The preference row's intent is replayed to start the sex picker. Picking girl stores 2
		// under qr_read_sex and finishes the picker.
		act.findViewById(R.id.ll_read_preference).performClick();
		Intent select = shadowOf(act).getNextStartedActivity();
		QReaderSelectSexAct sex = Robolectric.buildActivity(QReaderSelectSexAct.class, select).setup().get();
		sex.findViewById(R.id.qr_select_girl).performClick();
		assertEquals(2, DownloadUtils.getIntPref("qr_read_sex", 0));
		assertTrue(sex.isFinishing());

		// With no saved user, the service dialog's message ends with the bare "ID：". After a user
		// is saved and the screen is paused and resumed, the message is expected to end with that
		// user id.
		act.findViewById(R.id.hreader_tv_right).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("ID："));
		QReaderUserInfo user = new QReaderUserInfo();
		user.mUserId = "u1001";
		UserStore.save(user);
		controller.pause().resume();
		act.findViewById(R.id.hreader_tv_right).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("u1001"));

		act.findViewById(R.id.hreader_logout_btn).performClick();
		assertEquals(QReaderLoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());

		// The first activity is finishing after logout, so a second one tests the back row, which
		// finishes with the push-right-in enter animation.
		HReaderSettingAct other = Robolectric.buildActivity(HReaderSettingAct.class).setup().get();
		other.findViewById(R.id.hreader_ll_back).performClick();
		assertTrue(other.isFinishing());
		assertEquals(R.anim.hreader_push_right_in, shadowOf(other).getPendingTransitionEnterAnimationResourceId());
	}
}
