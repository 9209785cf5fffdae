/*
 * Loads each configured caffeine helper by reflection, initializes it with its own config section,
 * and forwards activity start and user login to every loaded helper. It also keeps a register URL.
 * That URL comes from caffeine_server_url or the first mobile domain, and is replaced by whichever
 * domain the connectivity check reports as valid. One static listener receives push events:
 * registering it first delivers and clears any push saved in local storage, and it is told the
 * notification permission state when the settings screen returns.
 */
package com.caltanix.sdk.caffeine;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.domain.CGDomainConnectivityCheckCallback;
import com.caltanix.sdk.domain.CGDomainConnectivityChecker;
import com.caltanix.sdk.domain.CGDomainConnectivityInfo;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CGCaffeine extends BaseModule {
    /**
     * Besides the push code, registerPushNotificationListener calls onReceivePushNotification for
     * a saved push, with supplier "google" and isBackClick false.
     */
    public interface OnReceivePushNotificationListener extends Proguard {
        void onPushRegisterReady(boolean enabled, String token);

        void onNotificationAuthorizationStatus(boolean isOpen);

        // Push Notification 点击接收回调
        void onReceivePushNotification(String supplier, boolean isBackClick, String extraInfo);

        // Push Notification 点击返回回调（自定义）
        void onPushNotificationClickBack(String extraInfo);
    }

    private static final String LOG_TAG = "CGCaffeine";
    /**
     * Appends a trailing ".0", giving "7.0.18.0.0".
     */
    private static final String SUB_MODULE_VERSION = String.format(Locale.getDefault(), "%s.%s", "7.0.18.0", 0);

    /**
     * Keyed by lower-case helper name and filled only in initialize. isHelperEnabled, onStart and
     * onUserLogin read it.
     */
    private Map<String, BaseCaffeineHelper> caffeineHelpers;
    /**
     * Stays null unless caffeine_server_url or a non-empty mobile_domain_list is configured.
     */
    private String registerUrl;

    /**
     * Static so the static register method can set it without the instance; onDestroy clears it.
     */
    private static OnReceivePushNotificationListener notificationListener = null;

    /**
     * Eagerly built, and the constructor is private, so getInstance is the only way to reach it.
     */
    private static final CGCaffeine instance = new CGCaffeine();
    private CGCaffeine() {
        caffeineHelpers = new HashMap<>();
    }

    private static CGLogUtil mLogUtil = new CGLogUtil("caffeine", LOG_TAG);

    @Override
    public void initialize(final JSONObject configuration) throws Exception {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs(String.format(Locale.getDefault(), "Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION)).build());

        try {
            // An explicit server URL wins here; the domain list below fills registerUrl only if it
            // is still empty.
            if(configuration.has("caffeine_server_url")) {
                registerUrl = configuration.getString("caffeine_server_url");
            }

            if(configuration.has("mobile_domain_list")) {
                JSONArray domains = configuration.getJSONArray("mobile_domain_list");
                List<String> domainList = new ArrayList<>();
                for (int i = 0; i < domains.length(); i++) {
                    domainList.add(domains.getString(i));
                }
                if(domainList.size() > 0) {
                    if(TextUtils.isEmpty(registerUrl)) {
                        registerUrl = StringUtils.supplementingSlash(domainList.get(0));
                        registerUrl += "register";
                    }
                    // On error the callback only logs and keeps the current URL. A valid domain
                    // overwrites registerUrl even when caffeine_server_url supplied it.
                    CGDomainConnectivityInfo info = new CGDomainConnectivityInfo(domainList, CGNormalReportLog.CAFFEINE_MODULE, new CGDomainConnectivityCheckCallback() {
                        @Override
                        public void domainConnectivityCheckCallback(CGError error, String validDomain, String validIpAddr) {
                            if(error != null) {
                                String errorDesc = error.toJsonString();
                                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "Caffeine DomainConnectivityCheck error:" + errorDesc);
                            } else if(!TextUtils.isEmpty(validDomain)) {
                                registerUrl = StringUtils.supplementingSlash(validDomain);
                                registerUrl += "register";
                            }
                        }
                    });
                    CGDomainConnectivityChecker.getInstance().registerDomainConnectivityInfo(info);
                }
            }

            // adapters is required: a missing key throws, the catch below logs it, and
            // moduleInitialized stays false.
            JSONArray helpers = configuration.getJSONArray("adapters");
            for (int i = 0; i < helpers.length(); i++) {
                // Names are lower-cased, so config sections must use lower-case keys; for example,
                // adapter "AppsFlyer" reads the "appsflyer" section.
                String helperName = helpers.getString(i).toLowerCase(Locale.ROOT);
                JSONObject helperConfig = new JSONObject();
                // A missing section gives the helper an empty config object rather than null.
                if (configuration.has(helperName)) {
                    helperConfig = configuration.getJSONObject(helperName);
                }

                BaseCaffeineHelper caffeineHelper = getHelper(helperName);
                // A helper that fails to load or initialize stops the loop. Helpers already stored
                // stay in the map, but the module is not marked initialized.
                caffeineHelper.initialize(helperConfig);

                // A repeated name runs getHelper and initialize again and overwrites the earlier
                // entry.
                caffeineHelpers.put(helperName, caffeineHelper);
            }

            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                    .logs("Enabled helpers: " + caffeineHelpers.keySet()).build());
            // Reached only after every listed helper initialized; isHelperEnabled depends on this
            // flag.
            moduleInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                    .logs("Caffeine module initialize failed").build());
        }
    }

    public static void registerPushNotificationListener(final OnReceivePushNotificationListener listener) {
        // There must be a current activity: a null one throws at getPackageName.
        Activity activity = ContextConstantUtils.getCurrentActivity();

        // 获取通知
        String pushKey = activity.getPackageName() + "_push";

        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE).logLevel(CGLog.LogLevel.d)
                .logs("read notification: " + pushKey).build());
        String savedPush = LocalStorageUtils.retrieve(activity, pushKey, null);
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE).logLevel(CGLog.LogLevel.d)
                .logs("read saved_push: " + savedPush).build());
        // A saved push is delivered once and then wiped, so registering again does not deliver it
        // a second time.
        if (null != savedPush) {
            listener.onReceivePushNotification("google", false, savedPush);
            LocalStorageUtils.wipe(activity, pushKey);
        }

        // Replaces any earlier listener; only one is held at a time.
        notificationListener = listener;
    }

    @Override
    public boolean isHelperEnabled(String helperName) {
        // False until initialize succeeds, even for names already in the map.
        return isModuleInitialized() && caffeineHelpers.containsKey(helperName);
    }

    private BaseCaffeineHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        helperName = helperName.toLowerCase(Locale.ROOT);
        // "appsflyer" resolves to com.caltanix.sdk.caffeine.appsflyer.CGAppsflyerHelper, which
        // must have a static getInstance. An empty name throws at charAt(0).
        String className = String.format(Locale.getDefault(), "com.caltanix.sdk.caffeine.%s.CG%c%sHelper", helperName, Character.toUpperCase(helperName.charAt(0)), helperName.substring(1));
        // Calls the class's static no-argument getInstance. A result that is not a
        // BaseCaffeineHelper fails the cast with ClassCastException, which initialize's catch
        // handles.
        return (BaseCaffeineHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    @Override
    public void onStart() {
        // Runs every helper in the map, including ones stored before a failed initialize.
        for(String key : caffeineHelpers.keySet()) {
            caffeineHelpers.get(key).onStart();
        }
    }

    @Override
    public void onUserLogin(String fpid) {
        for(String key : caffeineHelpers.keySet()) {
            caffeineHelpers.get(key).onUserLogin(fpid);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the notification settings screen
        if (requestCode == 11334){
            if (notificationListener != null) {
                // Reports the current permission state whether or not the user changed it.
                boolean isNotificationEnable = DeviceUtils.isNotificationEnabled(ContextConstantUtils.getCurrentActivity());
                notificationListener.onNotificationAuthorizationStatus(isNotificationEnable);
            }
        }
    }

    @Override
    public boolean isUserLoginRequired() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this a push finds no listener until registerPushNotificationListener runs again.
        notificationListener = null;
    }

    public static CGCaffeine getInstance() {
        return instance;
    }

    public static OnReceivePushNotificationListener getNotificationListener() {
        return notificationListener;
    }

    /**
     * Null before initialize sets it, and it may change later when the connectivity check calls
     * back.
     */
    public String getRegisterUrl() {
        return registerUrl;
    }

}
