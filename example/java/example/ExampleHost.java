/*
 * A single Robolectric test that runs ExampleApp from start to finish against a local ad server,
 * which it always stops in the finally block. It waits for the splash Activity start, launches
 * that Activity and prints its title and description. It then advances the main looper five
 * seconds, tears the Activity down if it is finishing, waits for onAdClosed, and finally loads the
 * native ad.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.mibetix.base.core.SplashView;
import com.mibetix.base.view.SplashAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import adserver.StubAdServer;

/**
 * Runs the example app under Robolectric against the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void runExample() throws Exception {
        StubAdServer server = SdkHost.startServer();
        try {
            final ExampleApp app = new ExampleApp(RuntimeEnvironment.getApplication(), System.out);

            app.preloadAndShowSplash();
            // peekNextStartedActivity leaves the Intent in place, so launchStartedActivity can
            // still take it.
            SdkHost.waitFor("the splash Activity", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            ActivityController<SplashAdActivity> splash = SdkHost.launchStartedActivity();
            SplashAdActivity activity = splash.get();
            System.out.println("[host] SplashAdActivity shows title=" + ((TextView) activity.findViewById(SplashView.ID_TITLE)).getText()
                    + " desc=" + ((TextView) activity.findViewById(SplashView.ID_DESC)).getText());
            // Moves the main looper's clock ahead five seconds, which runs any delayed tasks due
            // in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            if (activity.isFinishing()) {
                System.out.println("[host] the countdown ended the splash");
                // Runs the rest of the lifecycle so the Activity's destroy callbacks fire.
                splash.pause().stop().destroy();
            }
            SdkHost.waitFor("onAdClosed", () -> app.splashClosed);

            app.loadNative();
            SdkHost.waitFor("the native ad", () -> app.nativeDone);
        } finally {
            server.stop();
        }
    }
}
