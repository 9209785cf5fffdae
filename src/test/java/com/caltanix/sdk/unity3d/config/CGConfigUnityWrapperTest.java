/*
 * Feeds config templates and remote values through CGConfigUnityWrapper and checks the messages it
 * sends to its delegate. The delegate appends each JSON message to messages, and next() reads them
 * in arrival order, turning each into "callback detail" for one-line asserts.
 * FirebaseRemoteConfig.publish sets what the next fetch sees, so the test can show a fetched value
 * staying inactive until activation.
 */
package com.caltanix.sdk.unity3d.config;

import static org.junit.Assert.assertEquals;

import com.caltanix.sdk.TestLoopers;
import com.caltanix.sdk.firebase.remoteconfig.CGRemoteconfigHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CGConfigUnityWrapperTest {
    private final List<String> messages = new ArrayList<>();
    /**
     * Index of the next unread message; next() advances it.
     */
    private int read;

    /** The next message not yet read, waiting for it if need be. */
    private String next() throws Exception {
        // The wait's result isn't checked; if nothing arrived, messages.get throws and the test
        // fails there.
        TestLoopers.await(() -> messages.size() > read, 3);
        JSONObject message = new JSONObject(messages.get(read++));
        // Example: a message with no "message" field and error {"code":3104} becomes
        // "onConfigTemplateFail 3104".
        return message.getString("callbackFunctionName") + " " + message.optString("message",
                new JSONObject(message.optString("error", "{}")).optString("code"));
    }

    @Test
    public void fetchedValuesBecomeActiveOverTheTemplate() throws Exception {
        CGRemoteconfigHelper.getInstance().initialize(new JSONObject());
        CGConfigUnityWrapper.setDelegate(messages::add);
        // Of these two bad templates, only one message arrives before the good template's success:
        // a failure with code 3104.
        CGConfigUnityWrapper.setConfigTemplate("not json");
        CGConfigUnityWrapper.setConfigTemplate("{\"nested\":{\"x\":1}}");
        assertEquals("onConfigTemplateFail 3104", next());
        CGConfigUnityWrapper.setConfigTemplate("{\"t_level\":1,\"t_mode\":\"easy\"}");
        assertEquals("onConfigTemplateSuccessful {\"t_level\":1,\"t_mode\":\"easy\"}", next());

        FirebaseRemoteConfig.publish("t_level", 5);
        CGConfigUnityWrapper.fetchConfig();
        assertEquals("onFetchSuccessful fetched", next());
        // The published 5 is fetched but not active, so the template's 1 still answers.
        assertEquals("1", CGConfigUnityWrapper.getConfigParam("t_level"));
        CGConfigUnityWrapper.activateConfig();
        // activate reports true because the fetched map differs from the active one.
        assertEquals("onActivateSuccessful true", next());
        JSONObject all = new JSONObject(CGConfigUnityWrapper.getAllConfigParams());
        assertEquals(5, all.getInt("t_level"));
        assertEquals("easy", all.getString("t_mode"));
        assertEquals("", CGConfigUnityWrapper.getConfigParam("t_missing"));

        CGConfigUnityWrapper.fetchAndActivateConfig();
        // Nothing new was published, so the fetched map equals the active one and activation
        // reports false; publishing t_mode then makes them differ and gives true.
        assertEquals("onFetchAndActivateSuccessful false", next());
        FirebaseRemoteConfig.publish("t_mode", "hard");
        CGConfigUnityWrapper.fetchAndActivateConfig();
        assertEquals("onFetchAndActivateSuccessful true", next());
        assertEquals("hard", CGConfigUnityWrapper.getConfigParam("t_mode"));
    }
}
