package com.caltanix.sdk.bi;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.typecollection.BiSingleEventName;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reports the SDK's single events to the BI collector, as a form signed with the game key.
 */
public class CGBi {
    private static final String LOG_TAG = "CGBi";
    private static final CGBi instance = new CGBi();
    private static final String DATA_VERSION = "1";
    private static String biEndpoint = "https://bi-wf.vendor.example/api/event";

    private CGBi() {
    }

    public static CGBi getInstance() {
        return instance;
    }

    /**
     * Points the reports at another collector URL.
     */
    public static void setBiEndpoint(String endpoint) {
        biEndpoint = endpoint;
    }

    /**
     * The app the events come from, for example "android_1001" for game 1001.
     */
    public static String getAppTag() {
        return "android_" + ContextConstantUtils.getGameId();
    }

    public static String getDataVersion() {
        return DATA_VERSION;
    }

    /**
     * Sends the event with its params (as JSON), the game id and the user id. The answer is only
     * logged.
     */
    public void sdkSingleEventReport(BiSingleEventName eventName, HashMap<String, Object> params) {
        HashMap<String, String> form = new HashMap<>();
        form.put("event_name", eventName.name());
        form.put("params", new JSONObject(params == null ? new HashMap<>() : params).toString());
        form.put("game_id", String.valueOf(ContextConstantUtils.getGameId()));
        form.put("user_id", ContextConstantUtils.getUserId());
        form.put("app_tag", getAppTag());
        form.put("data_version", DATA_VERSION);
        CGJsonRequest request = new CGJsonRequest(biEndpoint, 10000, form,
                response -> LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, eventName + " reported: " + response),
                error -> LogUtil.terminal(LogUtil.LogType.e, error, LOG_TAG, eventName + " report failed"));
        request.setAuth(EncryptionUtils.makeSignatureV3(form));
        NetworkUtils.add(request);
    }
}
