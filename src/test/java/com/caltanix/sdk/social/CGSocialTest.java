/*
 * Tests CGSocial with the facebook helper backed by a FacebookSignIn stub, whose account and
 * sign-in state the tests set directly. Each answer a CGCallback gets is collected in order, so
 * the assertions index into the list. Other tests cover how the config's adapter lists fill the
 * static type lists in CGDataControl, and how SocialUser writes its JSON. setUp signs the shared
 * stub out and clears its account before each test.
 */
package com.caltanix.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.CGError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import facebooksignin.FacebookSignIn;

@RunWith(RobolectricTestRunner.class)
public class CGSocialTest {

    /** Every answer a callback got: the JSON, or the CGError. */
    private final List<Object> answers = new ArrayList<>();
    private final CGCallback callback = new CGCallback() {
        @Override
        public void onSuccess(JSONObject result) {
            answers.add(result);
        }

        @Override
        public void onError(CGError error) {
            answers.add(error);
        }
    };

    @Before
    public void setUp() {
        FacebookSignIn.getInstance().signOut();
        FacebookSignIn.getInstance().setAccount(null);
    }

    /**
     * Builds the Bundle that login, logout and isUserLoggedIn read the type from.
     */
    private static Bundle type(String socialType) {
        Bundle bundle = new Bundle();
        bundle.putString("social_type", socialType);
        return bundle;
    }

    /**
     * Every profile shares the id fb-1, so a rename keeps the same user.
     */
    private static FacebookSignIn.Profile profile(String name) {
        return new FacebookSignIn.Profile("fb-1", name, "a@mail.example", "male", "https://pic.example/1.png");
    }

    @Test
    public void loginThroughFacebookHelper() throws Exception {
        CGSocial social = CGSocial.getInstance();
        // adapters_v2 names are matched regardless of case, as are the login and logout types
        // below.
        social.initialize(new JSONObject("{\"adapters_v2\":[\"FaceBook\"],\"facebook\":{\"app_id\":\"fb-app\"}}"));
        FacebookSignIn.getInstance().setAccount(profile("Bo"));

        social.login(type("FACEBOOK"), callback);
        JSONObject user = (JSONObject) answers.get(0);
        assertEquals("fb-1", user.getString("uid"));
        assertEquals("https://pic.example/1.png", user.getString("pic"));
        assertEquals("Bo", user.getString("name"));
        // The access token is expected to start with the configured app_id and a dot.
        assertTrue(user.getString("access_token").startsWith("fb-app."));
        assertTrue(social.isUserLoggedIn(type("facebook")));

        // the update answers the refreshed profile under the same session
        FacebookSignIn.getInstance().setAccount(profile("Bo Renamed"));
        social.onSocialUserUpdate("facebook", callback);
        JSONObject updated = (JSONObject) answers.get(1);
        assertEquals("Bo Renamed", updated.getString("name"));
        // The update keeps the original access token rather than issuing a new one.
        assertEquals(user.getString("access_token"), updated.getString("access_token"));

        social.logout(type("Facebook"));
        assertFalse(social.isUserLoggedIn(type("facebook")));
        social.onSocialUserUpdate("facebook", callback);
        assertEquals(CGError.UserNotLoggedIn, answers.get(2));
    }

    @Test
    public void loginCancelledOrUnknownType() throws Exception {
        CGSocial social = new CGSocial();
        social.initialize(new JSONObject("{\"adapters\":[\"facebook\"],\"facebook\":{\"app_id\":\"fb-app\"}}"));
        // the user backs out of the sign-in screen
        social.onSocialLogin("facebook", callback);
        // With no account on the stub, the login answers SocialLoginCancel.
        assertEquals(Arrays.asList(CGError.SocialLoginCancel), answers);
        assertFalse(social.isUserLoggedIn(type("facebook")));

        // unknown types, and onSocialLogin with a type not lowercased, never answer
        FacebookSignIn.getInstance().setAccount(profile("Bo"));
        social.login(type("line"), callback);
        social.onSocialLogin("Facebook", callback);
        assertEquals(1, answers.size());
        assertFalse(social.isUserLoggedIn(type("line")));
        // A Bundle with no social_type makes login throw a NullPointerException instead of
        // answering.
        assertThrows(NullPointerException.class, () -> social.login(new Bundle(), callback));
    }

    @Test
    public void typeListsAndFailingHelpers() throws Exception {
        // "adapters" is used without "adapters_v2"; facebook lacks its app_id and line has no helper
        CGSocial social = new CGSocial();
        social.initialize(new JSONObject("{\"adapters\":[\"Facebook\",\"LINE\"],\"facebook\":{},\"line\":{},"
                + "\"adapters_unloading\":[\"Google\"],\"recommend_adapters\":[\"Line\"]}"));
        assertTrue(social.isModuleInitialized());
        // The type list holds the adapters, then adapters_unloading, all lowercased. Only the
        // adapters count as verifiable, and the recommended list is lowercased too.
        assertEquals(Arrays.asList("facebook", "line", "google"), CGDataControl.getTypeList());
        assertEquals(Arrays.asList("facebook", "line"), CGDataControl.getVerifiableSocialTypeList());
        assertEquals(Arrays.asList("line"), CGDataControl.getRecommendList());
        // Listed types whose helper failed to load or has no helper are not enabled.
        assertFalse(social.isHelperEnabled("facebook"));
        assertFalse(social.isHelperEnabled("line"));

        // "adapters_v2" wins over "adapters"
        new CGSocial().initialize(new JSONObject("{\"adapters\":[\"line\"],\"adapters_v2\":[\"facebook\"],"
                + "\"facebook\":{\"app_id\":\"fb-app\"}}"));
        assertEquals(Arrays.asList("facebook"), CGDataControl.getTypeList());

        // neither list: initialize throws and the module stays uninitialized
        CGSocial none = new CGSocial();
        assertThrows(Exception.class, () -> none.initialize(new JSONObject("{}")));
        assertFalse(none.isModuleInitialized());
    }

    @Test
    public void socialUserToJson() throws Exception {
        SocialUser user = new SocialUser("u1", null, "Ana", "f", "a@mail.example", "tok");
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("uid", "extra-uid");
        extras.put("region", "eu");
        user.setExtraParams(extras);
        // Setting null after a map keeps the earlier extras: region is still written, and the
        // extras' uid does not override the user's own uid.
        user.setExtraParams(null);
        JSONObject json = user.toJson();
        assertEquals("u1", json.getString("uid"));
        assertEquals("eu", json.getString("region"));
        assertEquals("tok", json.getString("access_token"));
        // No pic is written for this user, and no mac_key is written while none is set.
        assertFalse(json.has("pic"));
        assertFalse(json.has("mac_key"));

        // An empty mac key is left out, just like an unset one.
        user.setMacKey("");
        assertFalse(user.toJson().has("mac_key"));
        user.setMacKey("mk");
        assertEquals("mk", user.toJson().getString("mac_key"));
    }
}
