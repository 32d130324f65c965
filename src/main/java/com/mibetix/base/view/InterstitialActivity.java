/*
 * Shows an ad full screen in its own activity. show parks the ad in a static field and starts the
 * activity from the application context. onCreate takes the ad out of that field and installs its
 * layout and a listener, and the lifecycle callbacks pass resume, pause and destroy on to the ad.
 * The back button does nothing until the ad reports that back is enabled.
 */
package com.mibetix.base.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.mibetix.base.AdEvents;
import com.mibetix.base.MibeTixView;
import com.mibetix.base.utils.ContextHolder;

/** 全屏插屏广告Activity */
public class InterstitialActivity extends Activity {
  /**
   * Hands the ad from show to onCreate; onCreate clears it so a later launch cannot pick up the
   * same ad.
   */
  private static MibeTixView pendingAd;
  private MibeTixView activeAd;
  private boolean backAllowed;

  /**
   * 显示一个插屏广告
   *
   * @param pAdView 待展示的广告
   */
  public static void show(MibeTixView pAdView) {
    pendingAd = pAdView;
    Intent intent = new Intent(ContextHolder.getGlobalAppContext(), InterstitialActivity.class);
    // NEW_TASK is needed because the intent is started from an application context, not from an
    // activity.
    intent.addFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    // If no activity resolves, nothing is started and pendingAd stays set until the next show.
    if (intent.resolveActivity(ContextHolder.getGlobalAppContext().getPackageManager()) != null) {
      ContextHolder.getGlobalAppContext().startActivity(intent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before any content is set, so these calls run ahead of
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    super.onCreate(savedInstanceState);
    // Locks the orientation the device had at launch: portrait stays portrait, and any other
    // orientation becomes sensor landscape.
    setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    activeAd = InterstitialActivity.pendingAd;
    InterstitialActivity.pendingAd = null;
    // With no ad or no interstitial layout there is nothing to show, so the activity closes at
    // once.
    if (activeAd == null || activeAd.getInterstitialLayout() == null) {
      finish();
      return;
    }

    activeAd.setContext(this);
    activeAd.setListener(
        new AdEvents.Listener() {
          @Override
          public final void onClose() {
            finish();
          }

          @Override
          public final void onBackEnabled() {
            backAllowed = true;
          }
        });
    setContentView(activeAd.getInterstitialLayout());
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (activeAd != null) {
      activeAd.onActivityResumed(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (activeAd != null) {
      activeAd.onActivityPaused(this);
    }
  }

  @Override
  protected void onDestroy() {
    // The ad is told about the destroy first and then released from this activity.
    if (activeAd != null) {
      activeAd.onActivityDestroy(this);
      activeAd = null;
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // Until backAllowed is set, back presses are swallowed.
    if (backAllowed) {
      super.onBackPressed();
    }
  }
}
