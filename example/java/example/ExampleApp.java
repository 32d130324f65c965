/*
 * Runs the SDK the way an app would and prints each listener callback to the given stream. It
 * preloads a splash ad, shows it from inside the preload's success callback, then loads a native
 * ad. Printer prints every event under a name, and the anonymous subclasses add the next step. The
 * subclasses also set splashClosed and nativeDone, which ExampleHost polls to know when each stage
 * is over.
 */
package example;

import android.content.Context;

import com.mibetix.base.callback.AdEventListener;
import com.mibetix.base.core.AdRequestParams;
import com.mibetix.base.core.AdvanceNative;
import com.mibetix.base.core.MibeTixSDK;
import com.mibetix.base.core.PANative;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.vo.AdsVO;

import java.io.PrintStream;

/**
 * The app side of the example: what an app does with the SDK, printing what its listeners hear.
 */
public final class ExampleApp {

    /**
     * Passed as the slotId of the splash preload and of the splash show.
     */
    public static final String SPLASH_SLOT = "1001";
    /**
     * Passed as the slotId of the native request.
     */
    public static final String NATIVE_SLOT = "2002";

    private final Context context;
    private final PrintStream out;
    /**
     * Volatile because ExampleHost's wait loop reads these flags while the SDK's callbacks write
     * them.
     */
    public volatile boolean splashClosed;
    public volatile boolean nativeDone;

    public ExampleApp(Context context, PrintStream out) {
        this.context = context;
        this.out = out;
    }

    /**
     * Preloads a splash ad and shows it once its files are cached.
     */
    public void preloadAndShowSplash() {
        // preloadSplashAd wraps this listener in a caching listener, and onReceiveAdVoSucceed
        // arrives only once the splash files are on disk.
        MibeTixSDK.preloadSplashAd(context, SPLASH_SLOT, new Printer("splash preload") {
            @Override
            public void onReceiveAdVoSucceed(AdsVO result) {
                super.onReceiveAdVoSucceed(result);
                // The show waits for the preload because showSplashAd reports onReceiveAdFailed
                // when no cached splash with its files is ready.
                MibeTixSDK.showSplashAd(SPLASH_SLOT, new Printer("splash") {
                    @Override
                    public void onAdClosed(PANative result) {
                        super.onAdClosed(result);
                        // The host waits on this flag before it moves on to the native ad.
                        splashClosed = true;
                    }
                });
            }
        });
    }

    public void loadNative() {
        AdRequestParams request = new AdRequestParams();
        request.slotId = NATIVE_SLOT;
        request.isNative = true;
        // isNative makes RequestHolder create an AdvanceNative, so the cast in onReceiveAdSucceed
        // holds.
        MibeTixSDK.loadAd(context, request, AdType.NATIVE, new Printer("native") {
            @Override
            public void onReceiveAdSucceed(PANative result) {
                AdvanceNative ad = (AdvanceNative) result;
                // Prints its own line instead of calling super, to add the title, description and
                // image URL.
                out.println("[native] onReceiveAdSucceed title=" + ad.getTitle() + " desc=" + ad.getDesc()
                        + " image=" + ad.getImageUrl());
                nativeDone = true;
            }

            @Override
            public void onReceiveAdFailed(PANative result) {
                super.onReceiveAdFailed(result);
                // Set on failure as well, so the host's wait ends whether or not an ad came back.
                nativeDone = true;
            }
        });
    }

    /**
     * Prints each callback it hears.
     */
    private class Printer extends AdEventListener {
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        /**
         * A null detail prints only the name and the event, for example "[native] onShowSucceed".
         */
        void print(String event, Object detail) {
            out.println("[" + name + "] " + event + (detail == null ? "" : " " + detail));
        }

        @Override
        public void onReceiveAdSucceed(PANative result) {
            print("onReceiveAdSucceed", null);
        }

        @Override
        public void onReceiveAdVoSucceed(AdsVO result) {
            print("onReceiveAdVoSucceed", "adid=" + result.adid);
        }

        @Override
        public void onReceiveAdFailed(PANative result) {
            // getErrorsMsg() is null when the request recorded no errors, and then only the event
            // name is printed.
            print("onReceiveAdFailed", result.getErrorsMsg());
        }

        @Override
        public void onShowSucceed(PANative result) {
            print("onShowSucceed", null);
        }

        @Override
        public void onLandPageShown(PANative result) {
            print("onLandPageShown", null);
        }

        @Override
        public void onAdClicked(PANative result) {
            print("onAdClicked", null);
        }

        @Override
        public void onAdClosed(PANative result) {
            print("onAdClosed", null);
        }
    }
}
