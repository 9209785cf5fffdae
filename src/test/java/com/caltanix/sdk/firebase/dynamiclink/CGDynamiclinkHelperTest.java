/*
 * Tests the dynamic-link helper under Robolectric: building a short link for a payload, reading
 * the payload back from the intent that opened the app, and sharing a link to the messenger app.
 * Results arrive through the delegate, so each test reads the newest recorded entry. setUp resets
 * the singleton helper's config and the static onNewIntent before each test. A stub server
 * collects the BI events where a test needs them.
 */
package com.caltanix.sdk.firebase.dynamiclink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.TestLoopers;
import com.caltanix.sdk.bi.CGBi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class CGDynamiclinkHelperTest {
    /**
     * Short links are expected as this domain plus a single word-character path segment.
     */
    static final String DOMAIN = "https://links.game.example";

    /** Records each delegate call as "name:argument". */
    public record Recorder(List<String> results) implements CGDynamiclinkHelper.Delegate {
        public void onRequestPayloadSuccess(String payload) { results.add("payload:" + payload); }
        public void onRequestPayloadFail(CGError error) { results.add("payloadFail:" + error); }
        public void onBuildShortLinkSuccess(String shortLink) { results.add("link:" + shortLink); }
        public void onBuildShortLinkFail(CGError error) { results.add("linkFail:" + error); }
        public void onShareToMessengerFail(CGError error) { results.add("shareFail:" + error); }
        public void onShareToMessengerUnknow() { results.add("unknown"); }
    }

    private final List<String> results = new ArrayList<>();
    private final CGDynamiclinkHelper helper = CGDynamiclinkHelper.getInstance();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextConstantUtils.initialize(activity, "1001", "key");
        ContextConstantUtils.getCurrentUser().setUid("u1");
        ContextConstantUtils.onNewIntent = null;
        helper.initialize(new JSONObject().put("domain", DOMAIN).put("baselink", "https://game.example/invite"));
        helper.setDelegate(new Recorder(results));
        results.clear();
    }

    /**
     * Waits up to 3 simulated seconds for a new result, then returns the newest entry whether or
     * not a new one arrived.
     */
    private String last() throws InterruptedException {
        int size = results.size();
        TestLoopers.await(() -> results.size() > size, 3);
        return now();
    }

    /**
     * Reads the newest result without waiting, for calls that answer synchronously.
     */
    private String now() {
        return results.get(results.size() - 1);
    }

    @Test
    public void shortLinkOpensWithItsPayloadAndIsSharedToMessenger() throws Exception {
        VendorServer server = new VendorServer("key");
        // BI events are sent to the stub server so the share events can be checked.
        CGBi.setBiEndpoint(server.url() + "/bi_event");
        helper.buildShortDynamicLink("a b&c");
        String link = last().substring("link:".length());
        // The payload contains a space and an ampersand, and requestPayload is expected to return
        // it unchanged.
        assertTrue(link, link.matches(DOMAIN + "/\\w+"));
        // requestPayload reads the link from onNewIntent, so setting it stands for the app being
        // opened by that link.
        ContextConstantUtils.onNewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        helper.requestPayload();
        assertEquals("payload:a b&c", last());

        helper.shareToMessenger("gift");
        // Without the messenger package installed, sharing fails with AppNotInStalled.
        assertEquals("shareFail:AppNotInStalled", last());
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = CGInnerPeresenter.MESSENGER_PACKAGE_NAME;
        shadowOf(activity.getPackageManager()).installPackage(messenger);
        helper.shareToMessenger("gift");
        // The share starts an activity for result with ACTION_SEND aimed at the messenger package.
        // Its text extra holds the link, and the link's last segment is the token.
        TestLoopers.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 3);
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND + " " + CGInnerPeresenter.MESSENGER_PACKAGE_NAME, send.getAction() + " " + send.getPackage());
        String token = Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT)).getLastPathSegment();
        // redeem_shortLink for each link shared, share_shortlink when Messenger opens
        TestLoopers.await(() -> server.biEvents.size() == 3, 5);
        // One of the events must be share_shortlink, with the sender uid and the token in params
        // and with the user and game ids alongside.
        assertTrue(server.biEvents.toString(), server.biEvents.stream().anyMatch(e -> (e.get("event_name") + e.get("params")
                + e.get("user_id") + e.get("game_id")).equals("share_shortlink{\"sender_id\":\"u1\",\"token\":\"" + token + "\"}u11001")));
        server.stop();
    }

    @Test
    public void missingUserDomainOrLinkIsReported() throws Exception {
        // A domain with a path still works: links are built under that path.
        helper.initialize(new JSONObject().put("domain", DOMAIN + "/x"));
        ContextConstantUtils.onNewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DOMAIN + "/x/unknown"));
        helper.buildShortDynamicLink("p");
        helper.requestPayload();
        TestLoopers.await(() -> results.size() == 2, 3);
        assertTrue(results.get(0).startsWith("link:" + DOMAIN + "/x/"));
        // A link under the configured domain whose token is unknown fails with
        // DynamicLinkPayloadFail.
        assertEquals("payloadFail:DynamicLinkPayloadFail", results.get(1));
        ContextConstantUtils.onNewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/abc"));
        helper.requestPayload();
        // A link from another host is not an error: the payload simply comes back empty.
        assertEquals("payload:", last());

        ContextConstantUtils.getCurrentUser().setUid(null);
        helper.shareToMessenger("p");
        // With no uid, sharing fails at once with UserNotLoggedIn.
        assertEquals("shareFail:UserNotLoggedIn", now());
        ContextConstantUtils.getCurrentUser().setUid("u1");
        helper.initialize(new JSONObject().put("domain", ""));
        helper.buildShortDynamicLink("p");
        // An empty domain makes building fail right away with DynamicLinkBuildFail.
        assertEquals("linkFail:DynamicLinkBuildFail", now());
        helper.shareToMessenger("p");
        // The share path reports the same build error, whose extra text is "domain is empty;".
        assertEquals("shareFail:DynamicLinkBuildFail domain is empty;", now() + " " + CGError.DynamicLinkBuildFail.getExtra());
    }
}
