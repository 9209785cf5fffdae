/*
 * Checks CGDynamiclinkUnityWrapper end to end on a Robolectric activity. A short-link build
 * reports back to the delegate as JSON, and gotoLink opens a URL only once some activity can
 * handle it. The helper is configured with a link domain and a base link. FirebaseDynamicLinks
 * builds the short link as that domain plus a new random path token, which is why only the prefix
 * is checked.
 */
package com.caltanix.sdk.unity3d.dynamiclink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.TestLoopers;
import com.caltanix.sdk.firebase.dynamiclink.CGDynamiclinkHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CGDynamiclinkUnityWrapperTest {

    @Test
    public void resultsReachUnityAsJsonAndGotoLinkOpensView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextConstantUtils.initialize(activity, "1001", "key");
        ContextConstantUtils.getCurrentUser().setUid("u1");
        CGDynamiclinkHelper.getInstance().initialize(new JSONObject()
                .put("domain", "https://links.game.example").put("baselink", "https://game.example/i"));
        List<String> messages = new ArrayList<>();
        CGDynamiclinkUnityWrapper.setDelegate(messages::add);
        // Clears anything delivered before the build, so messages.get(0) is the build's answer.
        messages.clear();

        CGDynamiclinkUnityWrapper.buildShortDynamicLink("gift");
        // The answer is posted to the main looper, so the test waits for it instead of reading at
        // once.
        TestLoopers.await(() -> !messages.isEmpty(), 3);
        JSONObject built = new JSONObject(messages.get(0));
        assertEquals("onBuildShortLinkSuccess", built.getString("callbackFunctionName"));
        assertTrue(built.getString("shortLink").startsWith("https://links.game.example/"));

        String url = "https://game.example/news?tag=a%20b";
        CGDynamiclinkUnityWrapper.gotoLink(url);
        // No activity resolves the URL yet, so gotoLink starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        // The resolver is registered for a view intent with this exact URL; after that, gotoLink
        // starts one.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        CGDynamiclinkUnityWrapper.gotoLink(url);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The URL, including its encoded %20, must arrive unchanged as the intent's data; action
        // and data are joined so a failure shows both.
        assertEquals(Intent.ACTION_VIEW + " " + url, view.getAction() + " " + view.getDataString());
    }
}
