/*
 * Checks that CGFirebase loads its helpers from the adapter names in the config, forwards
 * lifecycle calls and activity results to them, and stays uninitialized when the config is
 * incomplete. The module is a singleton, so setUp clears the moduleInitialized field on BaseModule
 * by reflection before each test.
 */
package com.caltanix.sdk.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.firebase.dynamiclink.CGDynamiclinkHelper;
import com.caltanix.sdk.firebase.dynamiclink.CGDynamiclinkHelperTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CGFirebaseTest {
    private final CGFirebase firebase = CGFirebase.getInstance();

    @Before
    public void setUp() throws Exception {
        Field initialized = BaseModule.class.getDeclaredField("moduleInitialized");
        initialized.setAccessible(true);
        initialized.set(firebase, false);
    }

    @Test
    public void loadsHelpersByNameAndForwardsLifecycle() throws Exception {
        // Adapter names are matched regardless of case, and each listed adapter needs its own
        // config object under the lowercase name.
        firebase.initialize(new JSONObject("{\"adapters\":[\"DynamicLink\",\"remoteconfig\"],"
                + "\"dynamiclink\":{},\"remoteconfig\":{}}"));
        assertTrue(firebase.isModuleInitialized());

        List<String> results = new ArrayList<>();
        CGDynamiclinkHelper.getInstance().setDelegate(new CGDynamiclinkHelperTest.Recorder(results));
        firebase.onStart();
        firebase.onResume();
        // Only request code 991 is expected to reach the dynamic-link helper, which reports it as
        // the unknown share result.
        firebase.onActivityResult(990, 0, null);
        firebase.onActivityResult(991, 0, null);
        assertEquals(List.of("unknown"), results);
    }

    @Test
    public void adapterNamesDoNotDependOnTheDeviceLocale() throws Exception {
        Locale device = Locale.getDefault();
        // Turkish rules lowercase "I" to a dotless "ı", so a locale-sensitive lowercasing would
        // turn DYNAMICLINK into a name that matches no helper.
        Locale.setDefault(Locale.forLanguageTag("tr-TR"));
        try {
            firebase.initialize(new JSONObject("{\"adapters\":[\"DYNAMICLINK\"],\"dynamiclink\":{}}"));
        } finally {
            Locale.setDefault(device);
        }
        assertTrue(firebase.isModuleInitialized());
    }

    @Test
    public void incompleteConfigLeavesModuleUninitialized() throws Exception {
        // Three cases that each leave the module uninitialized: no adapters list, a listed adapter
        // without its config, and an adapter with no helper.
        String[] configs = {"{\"dynamiclink\":{}}",
                "{\"adapters\":[\"dynamiclink\",\"remoteconfig\"],\"dynamiclink\":{}}",
                "{\"adapters\":[\"crashlytics\"],\"crashlytics\":{}}"};
        for (String config : configs) {
            firebase.initialize(new JSONObject(config));
            assertFalse(config, firebase.isModuleInitialized());
        }
    }
}
