/*
 * Bridges Unity remote-config calls to CGRemoteconfigHelper and reports outcomes back as JSON
 * strings. setDelegate stores the Unity callback and registers one shared delegate with the
 * helper. Each delegate method builds an object naming the Unity-side callback and carrying either
 * the message on success or a CGError JSON string on failure, then sends it through
 * CGWrapperUtils.UnitySendMessage. fetchConfig, activateConfig and fetchAndActivateConfig only
 * start the helper's work, and their results come back through that delegate once setDelegate has
 * registered it. setConfigTemplate turns a JSON object string into a map for the helper, and the
 * two getters return the helper's values unchanged.
 */
package com.caltanix.sdk.unity3d.config;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.firebase.remoteconfig.CGRemoteconfigHelper;
import com.caltanix.sdk.unity3d.CGWrapperUtils;
import com.caltanix.sdk.unity3d.core.CGSDKUnityCallBack;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private holder of static entry points only; it is never instantiated here.
 */
class CGConfigUnityWrapper {

    private static final String LOG_TAG = "CGConfigUnityWrapper";
    private static CGLogUtil mLogUtil = new CGLogUtil("wrapper", LOG_TAG);

    /**
     * Null until setDelegate runs; each delegate message is sent to whatever callback is stored
     * when the message is built.
     */
    private static CGSDKUnityCallBack callBack;

    /**
     * One instance, shared by every setDelegate call.
     */
    private static CGRemoteconfigHelper.Delegate delegate = new CGRemoteconfigHelper.Delegate() {
        @Override
        public void onFetchResult(boolean success, String message) {
            JSONObject jsonObject = new JSONObject();
            try {
                // For example, success with "ok" sends the callback name "onFetchSuccessful" and
                // "ok" under MESSAGE.
                if (success) {
                    jsonObject.put(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "onFetchSuccessful");
                    jsonObject.put(CGWrapperUtils.MESSAGE, message);
                } else {
                    jsonObject.put(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "onFetchFail");
                    // On failure the message becomes the error's extra, and the error's JSON form
                    // goes under ERROR instead of MESSAGE.
                    CGError cgError = CGError.RemoteConfigFetchFail;
                    cgError.setExtra(message);
                    jsonObject.put(CGWrapperUtils.ERROR, cgError.toJsonString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent in every case, success, failure or JSON error.
            CGWrapperUtils.UnitySendMessage(callBack, jsonObject.toString());
        }

        @Override
        public void onActivateResult(boolean success, String message) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (success) {
                    // The same pattern as fetch, with the Activate callback names and error.
                    jsonObject.put(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "onActivateSuccessful");
                    jsonObject.put(CGWrapperUtils.MESSAGE, message);
                } else {
                    jsonObject.put(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "onActivateFail");
                    CGError cgError = CGError.RemoteConfigActivateFail;
                    cgError.setExtra(message);
                    jsonObject.put(CGWrapperUtils.ERROR, cgError.toJsonString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CGWrapperUtils.UnitySendMessage(callBack, jsonObject.toString());
        }

        @Override
        public void onFetchAndActivateResult(boolean success, String message) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (success) {
                    // The same pattern, with the FetchAndActivate callback names and error.
                    jsonObject.put(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "onFetchAndActivateSuccessful");
                    jsonObject.put(CGWrapperUtils.MESSAGE, message);
                } else {
                    jsonObject.put(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "onFetchAndActivateFail");
                    CGError cgError = CGError.RemoteConfigFetchAndActivateFail;
                    cgError.setExtra(message);
                    jsonObject.put(CGWrapperUtils.ERROR, cgError.toJsonString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CGWrapperUtils.UnitySendMessage(callBack, jsonObject.toString());
        }

        @Override
        public void onConfigTemplateResult(boolean success, String message) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (success) {
                    // The same pattern, with the ConfigTemplate callback names and error.
                    jsonObject.put(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "onConfigTemplateSuccessful");
                    jsonObject.put(CGWrapperUtils.MESSAGE, message);
                } else {
                    jsonObject.put(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "onConfigTemplateFail");
                    CGError cgError = CGError.RemoteConfigTemplateFail;
                    cgError.setExtra(message);
                    jsonObject.put(CGWrapperUtils.ERROR, cgError.toJsonString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CGWrapperUtils.UnitySendMessage(callBack, jsonObject.toString());
        }
    };

    public static void setDelegate(CGSDKUnityCallBack unityCallBack) {
        // Logs only whether the callback is null, not its contents.
        mLogUtil.logToTerminal(mLogUtil.setBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("unity setDelegate unityCallBack:%s", unityCallBack != null ? "non-null" : "null")).build());
        // The delegate is registered before the callback is stored.
        CGRemoteconfigHelper.getInstance().setDelegate(delegate);
        callBack = unityCallBack;
    }

    public static void setConfigTemplate(String template) {
        // A null template is ignored without logging.
        if (template == null) {
            return;
        }

        // Only strings that start with "{" and end with "}" are parsed; for example "[1,2]" or "
        // {}" with a leading space reach no helper call, though they are still logged below.
        if (template.startsWith("{") && template.endsWith("}")) {
            HashMap<String, Object> map = new HashMap<>();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(template);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Values are copied as org.json returns them, so nested objects stay
                    // JSONObject or JSONArray, and a JSON null stays JSONObject.NULL.
                    Object value = jsonObject.get(key);
                    map.put(key, value);
                }
                // Only a parsed template is passed on; a parse error keeps the current one.
                CGRemoteconfigHelper.getInstance().setConfigTemplate(map);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Logs the raw template whether or not it was applied.
        mLogUtil.logToTerminal(mLogUtil.setBuilder().logLevel(CGLog.LogLevel.d).logs("unity setConfigTemplate template_name:" + template).build());
    }

    public static void fetchConfig() {
        // Only starts the fetch; its outcome arrives through the delegate's onFetchResult.
        CGRemoteconfigHelper.getInstance().fetchConfig();
        mLogUtil.logToTerminal(mLogUtil.setBuilder().logLevel(CGLog.LogLevel.d).logs("unity fetch Config ").build());
    }

    public static void activateConfig() {
        // Its outcome arrives through onActivateResult.
        CGRemoteconfigHelper.getInstance().activateConfig();
        mLogUtil.logToTerminal(mLogUtil.setBuilder().logLevel(CGLog.LogLevel.d).logs("unity activate Config ").build());
    }

    public static void fetchAndActivateConfig() {
        // Its outcome arrives through onFetchAndActivateResult.
        CGRemoteconfigHelper.getInstance().fetchAndActivateConfig();
        mLogUtil.logToTerminal(mLogUtil.setBuilder().logLevel(CGLog.LogLevel.d).logs("unity fetch And ActivateConfig ").build());
    }

    public static String getAllConfigParams() {
        mLogUtil.logToTerminal(mLogUtil.setBuilder().logLevel(CGLog.LogLevel.d).logs("unity get All Config Params ").build());

        // Returns the helper's string as is.
        return CGRemoteconfigHelper.getInstance().getAllConfigParams();
    }

    public static String getConfigParam(String key) {
        mLogUtil.logToTerminal(mLogUtil.setBuilder().logLevel(CGLog.LogLevel.d).logs("unity get Config Params :" + key).build());
        // The key is passed through unchanged, even when it is null.
        return CGRemoteconfigHelper.getInstance().getConfigParam(key);
    }

}
