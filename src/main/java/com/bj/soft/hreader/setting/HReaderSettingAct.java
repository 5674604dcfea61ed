/*
 * Settings screen of the reader. It builds the view tree, gives each row its own small listener
 * class from this package, and shows every toggle in the state saved through DownloadUtils. The
 * listeners reach back into the package-private switch images, the user info and the helper
 * methods here, so this activity is the state they all share. Toggles write their preference at
 * once rather than when the screen closes. Opening through start and closing through finish give
 * the matching slide animations.
 */
package com.bj.soft.hreader.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bj.soft.hreader.app.CheckUpParser;
import com.bj.soft.hreader.app.QReaderBaseActivity;
import com.bj.soft.hreader.bean.QReaderUserInfo;
import com.bj.soft.hreader.db.UserStore;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;
import com.bj.soft.hreader.utils.ActivityAnimUtil;

public class HReaderSettingAct
  extends QReaderBaseActivity
{
  /**
   * Static entry point: launches this screen from any activity and sets the left-side push
   * animations on the caller.
   */
  public static void start(Activity activity)
  {
    Intent intent = new Intent(activity, HReaderSettingAct.class);
    activity.startActivity(intent);
    ActivityAnimUtil.overrideTransition(activity, ResourceUtils.getResId(activity.getApplicationContext(), "anim", "hreader_push_left_in"), ResourceUtils.getResId(activity.getApplicationContext(), "anim", "hreader_push_left_out"));
  }
  
  // Gives the listeners of this package access to the inherited confirm dialog
  static void showConfirmDialog(HReaderSettingAct act, String message, boolean cancelable, View.OnClickListener okListener, View.OnClickListener cancelListener)
  {
    // Forwards the message and OK listener to the inherited showWxtsDialog.
    act.showWxtsDialog(message, true, okListener, null);
  }
  
  /**
   * Loads the shelf books. ShelfCheckCallback then either runs the per-book update check or
   * reports an empty shelf, and both paths hide the progress dialog that CheckUpdateClickListener
   * showed.
   */
  protected final void checkShelfUpdate()
  {
    CheckUpParser.loadShelfBooks(this, new ShelfCheckCallback(this));
  }
  
  /**
   * Every close, including the back row's, goes through here and applies the right-side push
   * animations after super.finish.
   */
  public void finish()
  {
    super.finish();
    ActivityAnimUtil.overrideTransition(this, ResourceUtils.getResId(getApplicationContext(), "anim", "hreader_push_right_in"), ResourceUtils.getResId(getApplicationContext(), "anim", "hreader_push_right_out"));
  }
  
  private LinearLayout backLayout;
  private LinearLayout cacheLayout;
  /**
   * The switch image fields are package-private so the toggle listeners can swap their pictures
   * directly.
   */
  ImageView cacheSwitch;
  private LinearLayout cleanCacheLayout;
  
  private LinearLayout followLightLayout;
  ImageView followLightSwitch;
  private Button logoutButton;
  private SeekBar lightSeekBar;
  private LinearLayout nightModeLayout;
  ImageView nightModeSwitch;
  private TextView serviceText;
  private TextView titleView;
  private LinearLayout volumePageLayout;
  ImageView volumePageSwitch;
  private LinearLayout autoBuyLayout;
  ImageView autoBuySwitch;
  private LinearLayout updateShelfLayout;
  private LinearLayout readPreferenceLayout;

  private LinearLayout showMarketLayout;
  ImageView showMarketSwitch;
  /**
   * Filled in onResume; ServiceClickListener falls back to an empty user id while it is null.
   */
  QReaderUserInfo userInfo = null;
  
  /**
   * Inflates the layout, finds each view by resource name through ResourceUtils, and attaches one
   * listener per row. It then sets every switch image from its stored preference, so the screen
   * opens showing the saved state.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Every view is looked up by name at run time, so the layout named here must hold each id used
    // below; the wiring that follows uses each view with no null check.
    setContentView(ResourceUtils.getResId(getApplicationContext(), "layout", "hreader_setting_act"));
    this.backLayout = ((LinearLayout)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_ll_back")));
    this.titleView = ((TextView)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_tv_title")));
    this.cacheLayout = ((LinearLayout)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "delete_ll_book")));
    this.cacheSwitch = ((ImageView)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "iv_delete_switch")));
    this.lightSeekBar = ((SeekBar)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "seekbar_screen_light")));

    this.nightModeLayout = ((LinearLayout)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "ll_night_mode")));
    this.nightModeSwitch = ((ImageView)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "iv_nightmode_switch")));
    
    this.followLightLayout = ((LinearLayout)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "follow_ll_setting_light")));
    this.followLightSwitch = ((ImageView)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "iv_follow_setting_light")));
    this.cleanCacheLayout = ((LinearLayout)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "ll_clean_cache")));
    this.serviceText = ((TextView)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_tv_right")));
    this.autoBuyLayout = ((LinearLayout)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "ll_auto_buy")));
    this.autoBuySwitch = ((ImageView)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "iv_auto_buy_switch")));
    this.updateShelfLayout = ((LinearLayout)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "ll_update_shelf_book")));
    
    this.showMarketLayout = ((LinearLayout)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "ll_show_market")));
    this.showMarketSwitch = ((ImageView)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "iv_show_market")));
    
    this.volumePageLayout = ((LinearLayout)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "ll_volume_page")));
    this.volumePageSwitch = ((ImageView)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "iv_volume_page_switch")));
    
    this.readPreferenceLayout = ((LinearLayout)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "ll_read_preference")));
    
    this.logoutButton = ((Button)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_logout_btn")));
    
    // Each listener keeps this activity to reach its views and methods; the brightness slider gets
    // a change listener instead of a click listener.
    this.backLayout.setOnClickListener(new BackClickListener(this));
    this.cacheLayout.setOnClickListener(new CacheSwitchClickListener(this));
    this.volumePageLayout.setOnClickListener(new VolumePageClickListener(this));
    this.lightSeekBar.setOnSeekBarChangeListener(new ScreenLightSeekListener(this));

    this.nightModeLayout.setOnClickListener(new NightModeClickListener(this));
    this.followLightLayout.setOnClickListener(new FollowLightClickListener(this));
    this.serviceText.setOnClickListener(new ServiceClickListener(this));
    this.autoBuyLayout.setOnClickListener(new AutoBuyClickListener(this));
    this.cleanCacheLayout.setOnClickListener(new ClearCacheClickListener(this));

    this.updateShelfLayout.setOnClickListener(new CheckUpdateClickListener(this));
    
    this.showMarketLayout.setOnClickListener(new ShowMarketClickListener(this));
    
    this.readPreferenceLayout.setOnClickListener(new SelectSexClickListener(this));

    this.logoutButton.setOnClickListener(new LogoutClickListener(this));
    
    this.titleView.setText("设置");
    // The right-hand header text serves as the customer service entry, wired to
    // ServiceClickListener above.
    this.serviceText.setText("联系客服");
    this.serviceText.setVisibility(View.VISIBLE);
    
    // Images are set only from the saved preferences here; later the listeners change the image
    // and the preference together, which keeps them aligned.
    if (DownloadUtils.isDeleteBookOn())
    {
      int onRes = ResourceUtils.getResId(getApplicationContext(), "drawable", "hreader_switch_on");
      this.cacheSwitch.setImageResource(onRes);
    }
    else
    {
      int offRes = ResourceUtils.getResId(getApplicationContext(), "drawable", "hreader_switch_off");
      this.cacheSwitch.setImageResource(offRes);
    }
    
    if (DownloadUtils.isNightMode())
    {
      int onRes = ResourceUtils.getResId(getApplicationContext(), "drawable", "hreader_switch_on");
      this.nightModeSwitch.setImageResource(onRes);

    }
    else
    {
      int offRes = ResourceUtils.getResId(getApplicationContext(), "drawable", "hreader_switch_off");
      this.nightModeSwitch.setImageResource(offRes);
    }
    
    int lightProgress = DownloadUtils.getScreenLight(getApplicationContext());
    
    // The seek listener is already attached, so if this value differs from the slider's current
    // position onProgressChanged runs, which applies and stores the brightness even while
    // follow-system is on.
    this.lightSeekBar.setProgress(lightProgress);
    
    boolean followLightOn = DownloadUtils.isFollowSystemLight();
    
    // The two drawable ids are looked up once and shared by the remaining four switches.
    int onRes = ResourceUtils.getResId(getApplicationContext(), "drawable", "hreader_switch_on");
    int offRes = ResourceUtils.getResId(getApplicationContext(), "drawable", "hreader_switch_off");
    if (followLightOn)
    {
      this.followLightSwitch.setImageResource(onRes);
    }
    else
    {
      this.followLightSwitch.setImageResource(offRes);
    }
    
    if (DownloadUtils.isAutoBuy())
    {
      this.autoBuySwitch.setImageResource(onRes);
    }
    else
    {
      this.autoBuySwitch.setImageResource(offRes);
    }
    
    if (DownloadUtils.isShowMarket())
    {
      this.showMarketSwitch.setImageResource(onRes);
    }
    else
    {
      this.showMarketSwitch.setImageResource(offRes);
    }
    
    if (DownloadUtils.isVolumePage())
    {
      this.volumePageSwitch.setImageResource(onRes);
    }
    else
    {
      this.volumePageSwitch.setImageResource(offRes);
    }
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
  protected void onPause()
  {
    super.onPause();
  }
  
  protected void onResume()
  {
    super.onResume();
    // Reloaded on every resume so the customer service dialog gets the current user's id.
    this.userInfo = UserStore.getUser();
  }
  
  protected void onStop()
  {
    super.onStop();
  }
}
