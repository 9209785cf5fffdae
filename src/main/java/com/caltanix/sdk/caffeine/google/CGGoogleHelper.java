package com.caltanix.sdk.caffeine.google;

import android.content.Context;
import android.text.TextUtils;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.caffeine.BaseCaffeineHelper;
import com.caltanix.sdk.caffeine.CGCaffeine;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import googlepush.PushService;

/**
 * Push through Google's push service: takes this device's push token, registers it with the
 * user's uid at the Caffeine register URL, and hands arriving pushes to the game.
 * Caffeine模块的Google推送adapter
 */
public class CGGoogleHelper extends BaseCaffeineHelper {
    private static final String LOG_TAG = "CGGoogleHelper";
    private static final int REGISTER_TIMEOUT_MS = 10000;

    private static final CGGoogleHelper instance = new CGGoogleHelper();
    private static final CGLogUtil mLogUtil = new CGLogUtil(CGNormalReportLog.CAFFEINE_MODULE, LOG_TAG);

    private String token;
    private String uid;

    private CGGoogleHelper() {
    }

    public static CGGoogleHelper getInstance() {
        return instance;
    }

    /**
     * Asks for the push token (it arrives later on the main thread) and starts receiving pushes.
     */
    @Override
    public void initialize(JSONObject configuration) throws Exception {
        helperConfig = configuration;
        PushService.getInstance().setMessageListener(this::onPushReceived);
        PushService.getInstance().getToken(newToken -> {
            token = newToken;
            log(CGLog.LogLevel.d, "push token: " + newToken);
            register();
        });
        helperInitialized = true;
    }

    /**
     * Registers the token with this uid; when the token is not there yet, that happens on its arrival.
     */
    @Override
    public void onUserLogin(String uid) {
        this.uid = uid;
        register();
    }

    /**
     * Sends token and uid to the register URL read at this moment, then reports
     * onPushRegisterReady(whether the server took it, token) to the game's listener.
     */
    private void register() {
        final String url = CGCaffeine.getInstance().getRegisterUrl();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(url)) {
            return;
        }
        final String registered = token;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", registered);
        params.put("uid", uid);
        CGJsonRequest request = new CGJsonRequest(url, REGISTER_TIMEOUT_MS, params,
                response -> registerReady(response.optInt("status") == 1, registered, url + " answered " + response),
                error -> registerReady(false, registered, url + " failed: " + error));
        request.setAuth(EncryptionUtils.makeSignatureV3(params));
        NetworkUtils.add(request);
    }

    private void registerReady(boolean enabled, String registered, String logs) {
        log(enabled ? CGLog.LogLevel.d : CGLog.LogLevel.e, "push register: " + logs);
        CGCaffeine.OnReceivePushNotificationListener listener = CGCaffeine.getNotificationListener();
        if (listener != null) {
            listener.onPushRegisterReady(enabled, registered);
        }
    }

    /**
     * An arriving push goes to the game's listener, or is kept under "<package>_push" until the
     * game registers one.
     */
    private void onPushReceived(Map<String, String> data) {
        String extraInfo = new JSONObject(data).toString();
        CGCaffeine.OnReceivePushNotificationListener listener = CGCaffeine.getNotificationListener();
        if (listener != null) {
            listener.onReceivePushNotification(getHelperName(), false, extraInfo);
        } else {
            Context context = ContextConstantUtils.getActiveContext();
            LocalStorageUtils.save(context, context.getPackageName() + "_push", extraInfo);
            log(CGLog.LogLevel.d, "push saved: " + extraInfo);
        }
    }

    private static void log(CGLog.LogLevel level, String logs) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(level).logs(logs).build());
    }
}
