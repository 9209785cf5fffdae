/*
 * Drives ExampleActivity under Robolectric and then checks what the SDK left behind. run registers
 * a store app first and builds the activity through setup, which runs onCreate and so every job.
 * It then advances the main looper with idle before checking the toast popup, the rate dialog and
 * its buttons, Messenger's send intent, a browser for gotoLink, and what the VendorServer
 * recorded. Started activities are read from a queue, so started and the for-result loop consume
 * intents and later reads see only newer ones. The server is stopped before the last language
 * request.
 */
package com.caltanix.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltanix.sdk.db.bean.StringValuesBean;
import com.caltanix.sdk.firebase.CGFirebase;
import com.caltanix.sdk.support.CGSupport;
import com.caltanix.sdk.support.rating.CGRatingHelper;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the example game under Robolectric and runs its main looper until the SDK's answers are in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        // Runs before the activity is built, so the store page can resolve when onCreate calls
        // gotoRating.
        registerStore();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // One simulated second, ten 100 ms steps, lets the toast and other short posted work run.
        idle(1);
        // The toast is looked for as the latest popup window, and its text is read from the view
        // ResourceUtils resolves for "textItem"; with no popup the line prints "missing" and an
        // empty text.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ExampleActivity.print("toast", "popup " + (popup != null && popup.isShowing() ? "shows" : "missing") + ": "
                + (popup == null ? "" : ((TextView) popup.getContentView().findViewById(
                com.caltanix.sdk.utils.ResourceUtils.getId(activity, "textItem"))).getText()));
        // Advancing 1.6 s more shows whether the popup is dismissed by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        ExampleActivity.print("toast", "popup after 1.6 s: " + (popup != null && popup.isShowing() ? "shows" : "gone"));
        ExampleActivity.print("settings", "sandbox toast: " + ShadowToast.getTextOfLatestToast());
        // Rating: the rate dialog the game showed, the store page gotoRating opened, the player's taps
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExampleActivity.print("rating", "dialog " + (dialog != null && dialog.isShowing() ? "shows" : "missing")
                + ", buttons: " + buttons(dialog) + "; store page started: " + started(activity));
        // The support module's onStop is called by name through openSupportMethod, then the dialog
        // shown during setup is checked again.
        CGSupport.openSupportMethod("rating", "onStop");
        ExampleActivity.print("rating", "after onStop the dialog " + (dialog.isShowing() ? "shows" : "is gone"));
        // Each pass shows a fresh rate alert and clicks one button on it, first close and then
        // rate, so each click lands on its own dialog.
        for (String button : new String[]{"cg_rate_close", "cg_rate_rate"}) {
            CGRatingHelper.getInstance().showRateAlert(activity.getPackageName());
            ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(activity, button)).performClick();
        }
        // started drains the started intents up to the next VIEW one, so this shows what the rate
        // click opened.
        ExampleActivity.print("rating", "rate opened " + started(activity)
                + ", dialog " + (ShadowDialog.getLatestDialog().isShowing() ? "shows" : "closed"));
        // Only lines of the CGRatingHelper tag that contain "Listener" are printed; the in-app
        // review was posted with a one-second delay, which the first idle already ran.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CGRatingHelper")) {
            if (item.msg.contains("Listener")) {
                ExampleActivity.print("rating", "review: " + item.msg);
            }
        }
        // Dynamic links: Messenger's send intent was started; the game forwards its result to the module.
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        while (!Intent.ACTION_SEND.equals(sent.intent.getAction())) {
            sent = shadowOf(activity).getNextStartedActivityForResult();
        }
        ExampleActivity.print("dynamiclink", "started " + sent.intent + " text=" + sent.intent.getStringExtra(Intent.EXTRA_TEXT)
                + " requestCode=" + sent.requestCode);
        // Its request code is handed back with RESULT_OK, as the game's onActivityResult would
        // forward it.
        CGFirebase.getInstance().onActivityResult(sent.requestCode, Activity.RESULT_OK, null);
        // A browser is installed; gotoLink opens the link in it.
        String news = "https://game.caltanix.example/news";
        // The browser is registered for a VIEW intent on exactly this URI, so this link resolves
        // to it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(news)), browser);
        ExampleUnity.call("dynamiclink.CGDynamiclinkUnityWrapper", "gotoLink", news);
        ExampleActivity.print("unity-link", "gotoLink started " + shadowOf(activity).getNextStartedActivity());
        // Eight simulated seconds cover the three-second delayed onUserLogin and give the report,
        // push, BI and resource requests time to finish before the server's records are read.
        idle(8);
        ExampleActivity.print("report", "report_result recorded: " + activity.server.reportResults);
        ExampleActivity.print("push", "register url: " + com.caltanix.sdk.caffeine.CGCaffeine.getInstance().getRegisterUrl()
                + ", server recorded token -> uid: " + activity.server.pushTokens);
        for (java.util.Map<String, String> event : activity.server.biEvents) {
            ExampleActivity.print("dynamiclink", "BI event " + event.get("event_name") + " " + event.get("params") + " user " + event.get("user_id"));
        }
        // Stopped after its records are read and before the language check, so the request below
        // cannot download from it.
        activity.server.stop();
        // Language: the table downloaded while idling; the same md5 and language again, server stopped.
        StringValuesBean table = LanguageResourceUtils.getStringBean();
        // The md5 saved under "resource_md5" is shown next to the table the download left in
        // place.
        ExampleActivity.print("language", "saved md5 " + LocalStorageUtils.retrieve(activity, "resource_md5", null) + ", downloaded "
                + table.getLang() + " (md5 " + table.getMd5() + "): " + table.getStrings());
        // setDefaultResource runs first, as in runLanguage, then the request asks again with the
        // downloaded md5 and "pt".
        LanguageResourceUtils.setDefaultResource();
        LanguageResourceUtils.requestResource(table.getMd5(), "pt");
        table = LanguageResourceUtils.getStringBean();
        ExampleActivity.print("language", "server stopped, from the database " + table.getLang() + " (md5 " + table.getMd5() + "): " + table.getStrings());
    }

    /** A store app that opens the store pages (https://play.google.com/...). */
    static void registerStore() {
        // The filter matches VIEW intents in the default category with https data on
        // play.google.com at any port; the activity is added before its filter.
        ComponentName store = new ComponentName("com.example.store", "com.example.store.DetailsActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataAuthority("play.google.com", null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    /**
     * Skips started intents until a VIEW one and returns its action and data, or "nothing" once
     * the queue is empty; skipped intents are gone for later calls.
     */
    static String started(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent == null ? "nothing" : intent.getAction() + " " + intent.getDataString();
    }

    /**
     * Reports each of the three rate buttons as shown or hidden, e.g. "cg_rate_rate shown
     * cg_rate_feedback hidden cg_rate_close shown"; trim drops the trailing space.
     */
    static String buttons(Dialog dialog) {
        StringBuilder shown = new StringBuilder();
        for (String name : new String[]{"cg_rate_rate", "cg_rate_feedback", "cg_rate_close"}) {
            View button = dialog.findViewById(ResourceUtils.getId(dialog.getContext(), name));
            shown.append(name).append(button.getVisibility() == View.VISIBLE ? " shown " : " hidden ");
        }
        return shown.toString().trim();
    }

    /** Runs the main looper, and Robolectric's clock with it, for the given simulated seconds. */
    static void idle(int seconds) throws InterruptedException {
        // Steps 100 ms at a time, seconds × 10 steps, sleeping 30 ms of real time per step so
        // threads outside the looper can progress; idle(8) makes 80 steps, about 2.4 s of real
        // time.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }
}
