package com.caltanix.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltanix.sdk.firebase.CGFirebase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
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
        // J10/J11: Messenger's send intent was started; the game forwards its result to the module.
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        ExampleActivity.print("J10", "started " + sent.intent + " text=" + sent.intent.getStringExtra(Intent.EXTRA_TEXT)
                + " requestCode=" + sent.requestCode);
        CGFirebase.getInstance().onActivityResult(sent.requestCode, Activity.RESULT_OK, null);
        // A browser is installed; gotoLink opens the link in it.
        String news = "https://game.caltanix.example/news";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(news)), browser);
        ExampleUnity.call("dynamiclink.CGDynamiclinkUnityWrapper", "gotoLink", news);
        ExampleActivity.print("J11", "gotoLink started " + shadowOf(activity).getNextStartedActivity());
        idle(8);
        ExampleActivity.print("J5", "report_result recorded: " + activity.server.reportResults);
        for (java.util.Map<String, String> event : activity.server.biEvents) {
            ExampleActivity.print("J10", "BI event " + event.get("event_name") + " " + event.get("params") + " user " + event.get("user_id"));
        }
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
