/*
 * Checks that the support module builds its helpers from a JSON config, and that the rating
 * helper's dialog, store-page and in-app review paths behave as configured, under Robolectric.
 * Each test starts from setUp, which puts both singletons back in their empty starting state
 * through reflection, since the same instances serve every test. storeApp makes the package
 * manager answer https view intents; the rating paths need that before they show or open anything.
 * button finds dialog views by resource name, and logged searches the helper's log tag.
 */
package com.caltanix.sdk.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.TestLoopers;
import com.caltanix.sdk.support.rating.CGRatingHelper;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CGSupportTest {
    /**
     * Store page prefix: a started view intent's data is this plus the package id, e.g. STORE +
     * "game.one".
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private Activity activity;
    private String pkg;
    private final List<String> actions = new ArrayList<>();
    /**
     * These are shared singletons, which is why setUp resets their fields by reflection instead of
     * making new objects.
     */
    private final CGSupport support = CGSupport.getInstance();
    private final CGRatingHelper rating = CGRatingHelper.getInstance();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pkg = activity.getPackageName();
        ContextConstantUtils.initialize(activity, "1001", "key");
        // Logging is switched on because several checks look for the rating helper's log messages.
        LogUtil.setLOG(true);
        set(support, CGSupport.class, "supportHelpers", new HashMap<>());
        set(support, BaseModule.class, "moduleInitialized", false);
        // Both flags go back to false, so rating calls refuse until a test initializes the module,
        // as the refusal test expects.
        for (String f : new String[]{"isModuleInitialized", "helpEnabled"}) {
            set(rating, CGRatingHelper.class, f, false);
        }
        // Clearing the stored review info means the first inAppReview call of a test starts with a
        // request.
        for (String f : new String[]{"mReviewInfo", "mFragment", "rateListener", "mRatingTheme"}) {
            set(rating, CGRatingHelper.class, f, null);
        }
    }

    @Test
    public void initializeRegistersAliasedHelpersAndForwardsCalls() throws Exception {
        storeApp();
        // Adapter names are matched regardless of case: "Rate" reaches the 'rate' section and
        // registers the helper under "rating". "nosuch", with no helper behind it, is passed over
        // without stopping the others.
        support.initialize(new JSONObject("{'adapters':['Rate','nosuch'],'rate':{'pkgname':'" + pkg + "'},'nosuch':{}}"));
        assertTrue(support.isHelperEnabled("rating"));
        assertFalse(support.isHelperEnabled("rate"));
        assertFalse(support.isHelperEnabled("nosuch"));

        // A shown dialog is the evidence that support.onStop reached the rating helper, because
        // onStop dismisses it; openSupportMethod then names the helper and method as strings and
        // must give the same result.
        rating.showRateAlert(pkg);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        support.onStop();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        rating.showRateAlert(pkg);
        CGSupport.openSupportMethod("rating", "onStop");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void initializeFailures() throws Exception {
        assertFalse(support.isHelperEnabled("rating"));
        // the rating helper without pkgname is skipped, the module still starts
        support.initialize(new JSONObject("{'adapters':['rate'],'rate':{}}"));
        assertTrue(support.isModuleInitialized());
        assertFalse(support.isHelperEnabled("rating"));
        // gotoRating starts nothing here; no store app is registered in this test either.
        rating.gotoRating(pkg);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // an adapter without its config section is skipped as well
        set(support, BaseModule.class, "moduleInitialized", false);
        support.initialize(new JSONObject("{'adapters':['rate']}"));
        assertTrue(support.isModuleInitialized());
        assertFalse(support.isHelperEnabled("rating"));
    }

    @Test
    public void rateDialogStorePageAndInAppReview() throws Exception {
        storeApp();
        // The 'helpshift' adapter registers the test's help helper, which is what makes the
        // feedback button visible below.
        support.initialize(new JSONObject("{'adapters':['rate','helpshift'],'rate':{'pkgname':'" + pkg + "'},'helpshift':{}}"));
        rating.registerRateListener(new CGRatingHelper.OnAlertToRateListener() {
            public void onFeedbackAction(String id) { actions.add("feedback"); }
            public void onRateAction(String id) { actions.add("rate"); }
            public void onCloseUIAction(String id) { actions.add("close"); }
        });
        // The theme is given by style name; each dialog's context must carry that style's resource
        // id.
        rating.setRateTheme("cg_rate_dialog_dark");
        // Each round opens a fresh dialog, clicks one button and expects it closed. The listener
        // calls come back in button order, and only the rate button starts the store page, for the
        // id passed to showRateAlert rather than the configured pkgname.
        for (String button : new String[]{"cg_rate_feedback", "cg_rate_close", "cg_rate_rate"}) {
            rating.showRateAlert("game.one");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(ResourceUtils.getStyleId(activity, "cg_rate_dialog_dark"),
                    ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
            assertEquals(View.VISIBLE, button(dialog, button).getVisibility());
            button(dialog, button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("feedback", "close", "rate"), actions);
        assertEquals(STORE + "game.one", shadowOf(activity).getNextStartedActivity().getDataString());

        // The trailing space in "game.two " is trimmed before it goes into the store URL.
        rating.gotoRating("game.two ");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "game.two", store.getDataString());

        // The first call only requests review info, so the request is logged but no flow yet. The
        // second call finds the stored info and launches the flow, whose success is logged once
        // the main looper runs the posted listener.
        rating.inAppReview(activity);
        assertFalse(logged("flow.addOnCompleteListener success"));
        assertTrue(TestLoopers.await(() -> logged("request.addOnCompleteListener success"), 2));
        rating.inAppReview(activity);
        assertTrue(TestLoopers.await(() -> logged("flow.addOnCompleteListener success"), 2));
    }

    @Test
    public void ratingRefusesWithoutInitOrStoreOrOwnPackage() throws Exception {
        // Before initialize, all three calls refuse: no dialog, no started activity, and a "not
        // inited" log line.
        rating.showRateAlert(pkg);
        rating.gotoRating(pkg);
        rating.inAppReview(activity);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("rating module isn`t inited"));

        // no store app installed: neither the dialog nor the store page opens
        rating.initialize(new JSONObject("{'pkgname':'other.app'}"));
        rating.showRateAlert(pkg);
        rating.gotoRating(pkg);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // pkgname of another app: no rate button, feedback only with a help helper
        storeApp();
        rating.showRateAlert(pkg);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, button(dialog, "cg_rate_rate").getVisibility());
        assertEquals(View.GONE, button(dialog, "cg_rate_feedback").getVisibility());
        // With both other buttons hidden, close is still shown and still dismisses the dialog.
        button(dialog, "cg_rate_close").performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Registers an activity with an https view filter in the default category, so a store URL
     * resolves; without it the rating paths open nothing.
     */
    private void storeApp() {
        ComponentName store = new ComponentName("store.app", "store.app.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    /**
     * Returns null when the dialog has no view with that id name.
     */
    private View button(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtils.getId(activity, name));
    }

    /**
     * True if any message logged so far under the "CGRatingHelper" tag contains text; a substring
     * match, so a fragment of the message is enough.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("CGRatingHelper").stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * The field is looked up on owner rather than on the target's class because getDeclaredField
     * sees only fields declared in that exact class, and moduleInitialized lives in BaseModule.
     */
    private static void set(Object target, Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
