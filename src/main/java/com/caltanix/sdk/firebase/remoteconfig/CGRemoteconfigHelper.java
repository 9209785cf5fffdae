package com.caltanix.sdk.firebase.remoteconfig;

import com.caltanix.sdk.firebase.BaseFirebaseHelper;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Remote config (adapter "remoteconfig"): the template gives the in-app defaults, a fetch gets
 * what the console published and an activate makes it the active values.
 */
public class CGRemoteconfigHelper extends BaseFirebaseHelper {
    private static final CGRemoteconfigHelper instance = new CGRemoteconfigHelper();
    private static final String LOG_TAG = CGRemoteconfigHelper.class.getSimpleName();
    private static final String NOT_INITIALIZED = "remoteconfig is not initialized";
    private FirebaseRemoteConfig remoteConfig;
    private Delegate delegate;

    private CGRemoteconfigHelper() {
    }

    public static CGRemoteconfigHelper getInstance() {
        return instance;
    }

    public interface Delegate {
        void onFetchResult(boolean success, String message);

        /**
         * @param message on success "true" when the active values changed, else "false"
         */
        void onActivateResult(boolean success, String message);

        void onFetchAndActivateResult(boolean success, String message);

        /**
         * @param message on success the template as JSON
         */
        void onConfigTemplateResult(boolean success, String message);
    }

    @Override
    public void initialize(JSONObject cfg) throws Exception {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.FIREBASE_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .logs("initialize " + cfg)
                .build());
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Each call replaces the defaults; a value that is not a string, number or boolean fails it.
     */
    public void setConfigTemplate(HashMap<String, Object> template) {
        if (remoteConfig == null) {
            answer(d -> d.onConfigTemplateResult(false, NOT_INITIALIZED));
            return;
        }
        try {
            remoteConfig.setDefaults(template);
            answer(d -> d.onConfigTemplateResult(true, new JSONObject(template).toString()));
        } catch (IllegalArgumentException e) {
            answer(d -> d.onConfigTemplateResult(false, e.getMessage()));
        }
    }

    public void fetchConfig() {
        if (remoteConfig == null) {
            answer(d -> d.onFetchResult(false, NOT_INITIALIZED));
            return;
        }
        remoteConfig.fetch(result -> answer(d -> d.onFetchResult(true, "fetched")));
    }

    public void activateConfig() {
        if (remoteConfig == null) {
            answer(d -> d.onActivateResult(false, NOT_INITIALIZED));
            return;
        }
        remoteConfig.activate(changed -> answer(d -> d.onActivateResult(true, String.valueOf(changed))));
    }

    public void fetchAndActivateConfig() {
        if (remoteConfig == null) {
            answer(d -> d.onFetchAndActivateResult(false, NOT_INITIALIZED));
            return;
        }
        remoteConfig.fetchAndActivate(changed -> answer(d -> d.onFetchAndActivateResult(true, String.valueOf(changed))));
    }

    /**
     * JSON of the active values over the template's, "{}" before initialize.
     */
    public String getAllConfigParams() {
        return remoteConfig == null ? "{}" : new JSONObject(remoteConfig.getAll()).toString();
    }

    /**
     * "" for a key without a value.
     */
    public String getConfigParam(String key) {
        return remoteConfig == null ? "" : remoteConfig.getString(key);
    }

    private interface Answer {
        void to(Delegate delegate);
    }

    /**
     * Answers the delegate set at that moment; without one the result is only logged.
     */
    private void answer(Answer answer) {
        if (delegate == null) {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "no delegate for the result");
            return;
        }
        answer.to(delegate);
    }
}
