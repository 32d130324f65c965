package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mibetix.base.config.SdkConfig;
import com.mibetix.base.utils.ContextHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.StubAdServer;

/**
 * The host part: plays the platform under Robolectric, with the ad server stand-in in place.
 */
public final class SdkHost {

    /**
     * Starts the ad server stand-in and points the SDK at it with its own settings.
     */
    public static StubAdServer startServer() throws Exception {
        StubAdServer server = StubAdServer.start();
        // The SDK reads its context from this holder, so it is set before any request.
        ContextHolder.setGlobalAppContext(RuntimeEnvironment.getApplication());
        SdkConfig.useHttps = false;
        return server;
    }

    /**
     * Runs the main looper, its clock going with the real one, until the condition holds; fails
     * after ten seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline, independent of the looper's clock.
        long deadline = System.currentTimeMillis() + 10_000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Sleeping 10 ms and then advancing the looper 10 ms keeps its clock in step with real
            // time, so delayed tasks and background threads progress together.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Creates and shows the Activity the SDK started last, as the platform would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launchStartedActivity() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity consumes the intent, unlike peekNextStartedActivity, so each
        // started Activity is launched once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no Activity was started");
        }
        Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives the Activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(activityClass, intent).setup();
    }
}
