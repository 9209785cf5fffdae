package com.caltanix.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltanix.sdk.db.bean.StringValuesBean;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;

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
        activity.server.stop();
        // J8: the table downloaded while idling; the same md5 and language again, server stopped.
        StringValuesBean table = LanguageResourceUtils.getStringBean();
        ExampleActivity.print("J8", "saved md5 " + LocalStorageUtils.retrieve(activity, "resource_md5", null) + ", downloaded "
                + table.getLang() + " (md5 " + table.getMd5() + "): " + table.getStrings());
        LanguageResourceUtils.setDefaultResource();
        LanguageResourceUtils.requestResource(table.getMd5(), "pt");
        table = LanguageResourceUtils.getStringBean();
        ExampleActivity.print("J8", "server stopped, from the database " + table.getLang() + " (md5 " + table.getMd5() + "): " + table.getStrings());
    }

    /** Runs the main looper, and Robolectric's clock with it, for the given simulated seconds. */
    static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }
}
