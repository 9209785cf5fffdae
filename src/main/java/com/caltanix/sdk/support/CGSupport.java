/*
 * Acts as a single shared module that loads support helpers listed in a JSON config and passes
 * lifecycle and user events on to each of them. initialize reads the "adapters" array and fetches
 * each adapter's own config object. It maps the aliases, resolves the helper class through
 * getHelper, initializes the helper and stores it in supportHelpers under the mapped name. Every
 * callback below then walks that map and calls the same method on each stored helper.
 * openSupportMethod does not use the map: it resolves a helper by name through getHelper and
 * invokes a public no-argument method on it.
 */
package com.caltanix.sdk.support;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CGSupport extends BaseModule {
    private static final String LOG_TAG = "CGSupport";
    /**
     * The format joins the two parts with a dot, so this yields "7.0.35.0.0".
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "7.0.35.0", 0);
    /**
     * The instance is created eagerly, and with the private constructor this is the only one the
     * class makes.
     */
    private static final CGSupport instance = new CGSupport();
    private static CGLogUtil mLogUtil = new CGLogUtil("support", LOG_TAG);
    /**
     * Keys are lowercased names after aliasing, so "rate" is stored as "rating". A helper is
     * stored only if its initialize returned without throwing.
     */
    private Map<String, BaseSupportHelper> supportHelpers = new HashMap<>();

    private CGSupport() {
    }

    @Override
    public void initialize(JSONObject params) throws Exception {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION)).build());
        // If "adapters" is missing, the JSON exception leaves initialize, and moduleInitialized
        // stays false.
        JSONArray adapters = params.getJSONArray("adapters");

        for(int i = 0; i < adapters.length(); ++i) {
            // Locale.ROOT keeps lowercasing the same on every device locale, so "Rate" always
            // becomes "rate".
            String adapter = adapters.getString(i).toLowerCase(Locale.ROOT);
            try {
                // The config key is looked up before aliasing, so it must be "rate" or "bot", not
                // "rating" or "robot". A missing key skips the adapter like a failing helper.
                JSONObject adapterParams = params.getJSONObject(adapter);
                // Map configuration aliases to helper package names
                if ("rate".equals(adapter)) {
                    adapter = "rating";
                }

                if ("bot".equals(adapter)) {
                    adapter = "robot";
                }

                BaseSupportHelper helper = getHelper(adapter);
                helper.initialize(adapterParams);
                // This runs only after helper.initialize succeeds. A name listed twice is
                // initialized again, and the new entry replaces the old one.
                this.supportHelpers.put(adapter, helper);
            } catch (Exception e) {
                e.printStackTrace();
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Support Module initialize failed").build());
            }
        }

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Enabled helpers: " + this.supportHelpers.keySet()).build());
        // This is set even when every adapter failed, and isHelperEnabled relies on it.
        this.moduleInitialized = true;
    }

    // Resolves com.caltanix.sdk.support.<name>.CG<Name>Helper via its static getInstance()
    private static BaseSupportHelper getHelper(String helperName) {
        // The name is lowercased again because openSupportMethod passes the caller's raw name
        // here.
        String helperSource = helperName.toLowerCase(Locale.ROOT);
        // For example, "rating" resolves to com.caltanix.sdk.support.rating.CGRatingHelper. An
        // empty name throws here because charAt(0) has no character.
        String helperPath = String.format("com.caltanix.sdk.support.%s.CG%c%sHelper", helperSource, Character.toUpperCase(helperSource.charAt(0)), helperSource.substring(1));
        // A null argument array calls getInstance with no arguments. The cast throws
        // ClassCastException if the returned object is not a BaseSupportHelper.
        return (BaseSupportHelper) ReflectionUtils.invokeStaticMethod(helperPath, "getInstance", (Object[]) null);
    }

    @Override
    public void onStart() {
        // HashMap order is unspecified, so helpers get callbacks in no fixed order. An exception
        // from one helper skips the rest and propagates. Before initialize the map is empty and
        // nothing happens, and every forwarding method below works the same way.
        Iterator<String> iterator = this.supportHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String helperName = iterator.next();
            this.supportHelpers.get(helperName).onStart();
        }

    }

    @Override
    public void onStop() {
        Iterator<String> iterator = this.supportHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String helperName = iterator.next();
            this.supportHelpers.get(helperName).onStop();
        }

    }

    @Override
    public void onPause() {
        Iterator<String> iterator = this.supportHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String helperName = iterator.next();
            this.supportHelpers.get(helperName).onPause();
        }

    }

    @Override
    public void onResume() {
        Iterator<String> iterator = this.supportHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String helperName = iterator.next();
            this.supportHelpers.get(helperName).onResume();
        }

    }

    @Override
    public void onDestroy() {
        Iterator<String> iterator = this.supportHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String helperName = iterator.next();
            this.supportHelpers.get(helperName).onDestroy();
        }

    }

    @Override
    public boolean isUserLoginRequired() {
        // Returning false marks this module as not needing a logged-in user.
        return false;
    }

    @Override
    public void onUserLogin(String uid) {
        Iterator<String> iterator = this.supportHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String helperName = iterator.next();
            this.supportHelpers.get(helperName).onUserLogin(uid);
        }

    }

    @Override
    public void onUserInfoUpdate(UserInfo userInfo) {
        Iterator<String> iterator = this.supportHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String helperName = iterator.next();
            this.supportHelpers.get(helperName).onUserInfoUpdate(userInfo);
        }

    }

    @Override
    public void onUserLogout() {
        Iterator<String> iterator = this.supportHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String helperName = iterator.next();
            this.supportHelpers.get(helperName).onUserLogout();
        }

    }

    @Override
    public void onNewUser(String status) {
        Iterator<String> iterator = this.supportHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String helperName = iterator.next();
            this.supportHelpers.get(helperName).onNewUser(status);
        }

    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        Iterator<String> iterator = this.supportHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String helperName = iterator.next();
            this.supportHelpers.get(helperName).onInstallReferrerReceiver(context, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator<String> iterator = this.supportHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String helperName = iterator.next();
            this.supportHelpers.get(helperName).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isHelperEnabled(String name) {
        // The name must match a stored key exactly, for example "rating", not "rate" or "Rating".
        return this.isModuleInitialized() && this.supportHelpers.containsKey(name);
    }

    public static void openSupportMethod(String name, String method) {
        try {
            BaseSupportHelper helper = getHelper(name);
            // getMethod finds only public methods, including inherited ones, that have this exact
            // name and no parameters.
            Method supportMethod = helper.getClass().getMethod(method);
            // Exceptions thrown inside the invoked method arrive wrapped in
            // InvocationTargetException and are only printed.
            supportMethod.invoke(helper);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            // Only these three exceptions are caught. Errors from getHelper, such as a
            // ClassCastException, reach the caller.
            e.printStackTrace();
        }

    }

    public static CGSupport getInstance() {
        return instance;
    }
}
