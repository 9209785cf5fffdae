package com.caltanix.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the example game under Robolectric and runs its main looper until the SDK's answers are in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle(1);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ExampleActivity.print("J7", "popup " + (popup != null && popup.isShowing() ? "shows" : "missing") + ": "
                + (popup == null ? "" : ((TextView) popup.getContentView().findViewById(
                com.caltanix.sdk.utils.ResourceUtils.getId(activity, "textItem"))).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        ExampleActivity.print("J7", "popup after 1.6 s: " + (popup != null && popup.isShowing() ? "shows" : "gone"));
        ExampleActivity.print("J6", "sandbox toast: " + ShadowToast.getTextOfLatestToast());
        idle(8);
        ExampleActivity.print("J5", "report_result recorded: " + activity.server.reportResults);
        ExampleActivity.print("J13", "register url: " + com.caltanix.sdk.caffeine.CGCaffeine.getInstance().getRegisterUrl()
                + ", server recorded token -> uid: " + activity.server.pushTokens);
        activity.server.stop();
    }

    /** Runs the main looper, and Robolectric's clock with it, for the given simulated seconds. */
    static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }
}
