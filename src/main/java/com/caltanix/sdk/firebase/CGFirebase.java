/*
 * Loads and manages the Firebase sub-helpers named in the module config. `initialize` reads the
 * "adapters" list and looks up a class by reflection for each name. It initializes that helper
 * with the config section stored under the lowercased name, then records it in `firebaseHelpers`.
 * The start, stop, pause, resume and activity-result callbacks are then forwarded to every
 * recorded helper. Before `initialize` runs, or when it registers nothing, the map is empty and
 * these callbacks do nothing.
 */
package com.caltanix.sdk.firebase;

import android.content.Intent;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CGFirebase extends BaseModule {
    private static final CGFirebase instance = new CGFirebase();
    private static final String LOG_TAG = CGFirebase.class.getSimpleName();
    /**
     * Keyed by lowercased adapter name, and filled only inside `initialize`. It is a `HashMap`, so
     * lifecycle fan-out order does not follow the order in the config. A duplicate adapter name is
     * initialized again and keeps a single entry.
     */
    private Map<String, BaseFirebaseHelper> firebaseHelpers = new HashMap<>();
    private static final String SUB_MODULE_VERSION = String.format(Locale.getDefault(), "%s.%s",
            "7.0.35.0", 0);
    private static CGLogUtil mLogUtil = new CGLogUtil("firebase", LOG_TAG);

    private CGFirebase() {

    }

    @Override
    public void initialize(JSONObject cfg) throws Exception {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format(Locale.getDefault(), "Module:%s,Version:%s",
                        LOG_TAG, SUB_MODULE_VERSION))
                .build());

        try {
            JSONArray adapters = cfg.getJSONArray("adapters");
            for (int i = 0; i < adapters.length(); i++) {
                // Lowercasing with `Locale.ROOT` means "DynamicLink" in the list looks up the
                // config section "dynamiclink". A missing section makes `getJSONObject` throw,
                // which ends the loop.
                String adapterName = adapters.getString(i).toLowerCase(Locale.ROOT);
                JSONObject adapterCfg = cfg.getJSONObject(adapterName);
                BaseFirebaseHelper helper = getHelper(adapterName);
                helper.initialize(adapterCfg);
                // Stored only after the helper's `initialize` returns, so a helper that throws is
                // never registered.
                firebaseHelpers.put(adapterName, helper);
            }

            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Enabled helpers: " + firebaseHelpers.keySet())
                    .build());

            // Reached only when every listed adapter was loaded and initialized without an
            // exception.
            moduleInitialized = true;
        } catch (Exception e) {
            // The exception is swallowed, so callers never see it despite the throws clause.
            // Helpers registered in earlier iterations stay in the map and still receive lifecycle
            // calls.
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("firebase Module initialize failed")
                    .build());
        }
    }

    private BaseFirebaseHelper getHelper(String name) throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        name = name.toLowerCase(Locale.ROOT);
        // Example: "dynamiclink" becomes
        // com.caltanix.sdk.firebase.dynamiclink.CGDynamiclinkHelper, and that class's static
        // getInstance is called. An empty name throws at charAt(0).
        return (BaseFirebaseHelper) ReflectionUtils.invokeStaticMethod(String.format(Locale.getDefault(),
                "com.caltanix.sdk.firebase.%s.CG%c%sHelper", name,
                Character.toUpperCase(name.charAt(0)), name.substring(1)),
                "getInstance", null);
    }

    @Override
    public void onStart() {
        // Each lifecycle method below forwards to every registered helper in map iteration order.
        for (String name : firebaseHelpers.keySet()) {
            firebaseHelpers.get(name).onStart();
        }
    }

    @Override
    public void onStop() {
        for (String name : firebaseHelpers.keySet()) {
            firebaseHelpers.get(name).onStop();
        }
    }

    @Override
    public void onPause() {
        for (String name : firebaseHelpers.keySet()) {
            firebaseHelpers.get(name).onPause();
        }
    }

    @Override
    public void onResume() {
        for (String name : firebaseHelpers.keySet()) {
            firebaseHelpers.get(name).onResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String name : firebaseHelpers.keySet()) {
            firebaseHelpers.get(name).onActivityResult(requestCode, resultCode, data);
        }
    }

    public static CGFirebase getInstance() {
        return instance;
    }
}
