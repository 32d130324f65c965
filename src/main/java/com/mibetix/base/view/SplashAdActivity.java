/*
 * Shows a full-screen splash ad. launch puts the ad and slot id into the intent and stores the
 * listener in ListenerRegistry, since a listener object cannot travel in the intent. onCreate
 * reads them back, renders a SplashView and wires the skip view so that a click or the end of the
 * countdown finishes the activity. onDestroy notifies the listener, cancels the timer and removes
 * the registry entry.
 */
package com.mibetix.base.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mibetix.base.callback.AdEventListener;
import com.mibetix.base.config.Const;
import com.mibetix.base.core.MibeTixSDK;
import com.mibetix.base.core.SplashView;
import com.mibetix.base.utils.ContextHolder;
import com.mibetix.base.utils.ListenerRegistry;
import com.mibetix.base.vo.AdsSplashVO;

public class SplashAdActivity extends Activity {
    /**
     * Back presses are ignored unless this is true.
     */
    private boolean allowBack;
    private SplashView splashView;
    private SkipView skipView;
    private AdEventListener adListener;

    /**
     * launch and onCreate must use these same keys to pass the ad, the slot id and the listener.
     */
    private static String AD_KEY = "splash_ad_key";
    private static String SLOT_ID_KEY = "splash_slotId";
    private static String LISTENER_KEY = "SplashActivity_listener_key";


    public static void launch(AdsSplashVO adsVO, final String slotId, AdEventListener adListener) {
        Intent intent = new Intent(ContextHolder.getGlobalAppContext(), SplashAdActivity.class);
        // NEW_TASK is needed when starting from the application context; the other flags keep the
        // ad out of recents and skip the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(AD_KEY, adsVO);
        intent.putExtra(SLOT_ID_KEY, slotId);
        // With a null listener nothing is stored, so onCreate finds no AdEventListener unless an
        // entry is already registered.
        if (adListener != null) {
            ListenerRegistry.INSTANCE.listeners.put(LISTENER_KEY, adListener);
        }
        ContextHolder.getGlobalAppContext().startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before setContentView, which requestWindowFeature
        // requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // full screen, hardware accelerated
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);
        // The orientation is locked to the one in effect at start. Portrait stays portrait, and
        // anything else becomes sensor landscape.
        boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setRequestedOrientation(isPort ?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        AdsSplashVO adsVO = (AdsSplashVO) getIntent().getSerializableExtra(AD_KEY);
        String slotId = getIntent().getStringExtra(SLOT_ID_KEY);
        // A missing ad ends the activity at once. onDestroy still runs with adListener, splashView
        // and skipView null, which is why it null-checks each one.
        if (adsVO == null) {
            finish();
            return;
        }

        Object listenerObj = ListenerRegistry.INSTANCE.listeners.get(LISTENER_KEY);
        if (listenerObj instanceof AdEventListener) {
            adListener = (AdEventListener) listenerObj;
        }

        splashView = new SplashView(this);
        splashView.renderPage(adsVO, adListener);
        setContentView(splashView);

        // This lookup only works after setContentView, and it relies on renderPage having added a
        // SkipView with SplashView.ID_CLOSE.
        skipView = findViewById(SplashView.ID_CLOSE);

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The countdown starts one second after creation on the shared handler; the timer may be
        // null, so it is checked first.
        Const.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (skipView.timer != null) {
                    skipView.timer.start();
                }
            }
        }, 1000L);

        skipView.setOverListener(new SkipView.OverListener() {
            @Override
            public void onOver() {
                finish();
            }
        });

        //preload next ad
        MibeTixSDK.preloadSplashAd(this, slotId, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The listener is told before splashView.clear() runs, so it receives the view while it is
        // still intact.
        if (adListener != null) adListener.onAdClosed(splashView);
        if (splashView != null) splashView.clear();
        if (skipView != null && skipView.timer != null) {
            skipView.timer.cancel();
        }
        // Removing the entry keeps a later launch without a listener from picking up this one.
        ListenerRegistry.INSTANCE.listeners.remove(LISTENER_KEY);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (allowBack) super.onBackPressed();
    }
}
