package com.caltanix.sdk.shortlink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.shortlink.callback.ICGBuildShortLinkResultHandler;
import com.caltanix.sdk.shortlink.callback.ICGPayLoadResultHandler;
import com.caltanix.sdk.shortlink.config.CGSLFirebaseConfig;
import com.caltanix.sdk.shortlink.config.CGShortLinkMonitorPayloadConfig;
import com.caltanix.sdk.utils.LogUtil;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builds short links through the link service and reads the payload of the link that opened the
 * app, answering the handlers registered for the link type.
 */
public class CGShortLinkManager {
    private static final String LOG_TAG = "CGShortLinkManager";
    private static final CGShortLinkManager instance = new CGShortLinkManager();
    private final Map<CGBuildShortLinkType, Set<ICGPayLoadResultHandler>> payloadHandlers = new HashMap<>();

    private CGShortLinkManager() {
    }

    public static CGShortLinkManager getInstance() {
        return instance;
    }

    /**
     * A handler registered again for the same type is answered once.
     */
    public synchronized void setDelegateMonitorPayloadWithConfig(CGShortLinkMonitorPayloadConfig config,
                                                                 ICGPayLoadResultHandler handler) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "monitor payload " + config);
        Set<ICGPayLoadResultHandler> handlers = payloadHandlers.get(config.getType());
        if (handlers == null) {
            handlers = new LinkedHashSet<>();
            payloadHandlers.put(config.getType(), handlers);
        }
        handlers.add(handler);
    }

    /**
     * The link is the data of the intent the game's onNewIntent handed over, else of the current
     * activity's intent. No link, or one that is not a short link, gives the payload "".
     */
    public void getPayloadWithType(final CGBuildShortLinkType type) {
        Intent intent = ContextConstantUtils.onNewIntent;
        Activity activity = ContextConstantUtils.getCurrentActivity();
        if (intent == null && activity != null) {
            intent = activity.getIntent();
        }
        Uri link = intent == null ? null : intent.getData();
        FirebaseDynamicLinks.getInstance().resolve(link, (deepLink, error) -> {
            CGError cgError = null;
            String payload = "";
            if (error != null) {
                cgError = CGError.DynamicLinkPayloadFail.setExtra(error);
            } else if (deepLink != null && deepLink.getQueryParameter("payload") != null) {
                payload = deepLink.getQueryParameter("payload");
            }
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("link %s payload %s error %s", link, payload, error));
            Set<ICGPayLoadResultHandler> handlers;
            synchronized (CGShortLinkManager.this) {
                handlers = payloadHandlers.get(type) == null ? new LinkedHashSet<>() : new LinkedHashSet<>(payloadHandlers.get(type));
            }
            for (ICGPayLoadResultHandler handler : handlers) {
                handler.OnPayLoadResult(cgError, payload, type);
            }
        });
    }

    /**
     * The deep link is the base link with the payload, sender, game, app and data version as
     * parameters; the long link is the domain with the deep link and the apps that open it.
     */
    public void buildShortLinkWithConfig(CGSLFirebaseConfig config, final ICGBuildShortLinkResultHandler handler) {
        Uri deepLink = Uri.parse(config.getBaseLink()).buildUpon()
                .appendQueryParameter("payload", config.getPayload())
                .appendQueryParameter("sender_id", config.getSenderId())
                .appendQueryParameter("game_id", config.getGameId())
                .appendQueryParameter("app_id", config.getAppId())
                .appendQueryParameter("data_version", config.getDataVersion())
                .build();
        Uri.Builder longLink = Uri.parse(config.getDomain()).buildUpon()
                .appendQueryParameter("link", deepLink.toString())
                .appendQueryParameter("android_package", config.getAndroidPackageName());
        String[][] optional = {{"ios_bundle_id", config.getIosBundleId()},
                {"app_store_id", config.getAppStoreId()}, {"deeplink", config.getDeeplink()}};
        for (String[] value : optional) {
            if (!TextUtils.isEmpty(value[1])) {
                longLink.appendQueryParameter(value[0], value[1]);
            }
        }
        FirebaseDynamicLinks.getInstance().shorten(longLink.build(), (shortLink, error) -> {
            if (error != null) {
                handler.OnBuildShortLinkResult(CGError.DynamicLinkBuildFail.setExtra(error), null);
            } else {
                handler.OnBuildShortLinkResult(null, shortLink.toString());
            }
        });
    }
}
