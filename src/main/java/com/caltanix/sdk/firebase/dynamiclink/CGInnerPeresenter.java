/*
 * Holds the dynamic-link config and does the work behind `CGDynamiclinkHelper`.
 * `buildShortDynamicLink` and `shareToMessenger` both go through `postDeeplinkAndShare`, which
 * needs a logged-in user, builds a `CGSLFirebaseConfig` and asks `CGShortLinkManager` for a short
 * link. Each public method maps the internal `ShareToMessageCallback` onto its own `Delegate`
 * methods. Payload requests go to the manager and return through `OnPayLoadResult`, which keeps
 * the last payload in a static cache so a delegate set later still receives it. Messenger sharing
 * ends in `onActivityResult`.
 */
package com.caltanix.sdk.firebase.dynamiclink;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.firebase.dynamiclink.CGDynamiclinkHelper.Delegate;
import com.caltanix.sdk.shortlink.CGBuildShortLinkType;
import com.caltanix.sdk.shortlink.CGShortLinkManager;
import com.caltanix.sdk.shortlink.callback.ICGBuildShortLinkResultHandler;
import com.caltanix.sdk.shortlink.callback.ICGPayLoadResultHandler;
import com.caltanix.sdk.shortlink.config.CGSLFirebaseConfig;
import com.caltanix.sdk.shortlink.config.CGShortLinkMonitorPayloadConfig;
import com.caltanix.sdk.typecollection.BiSingleEventName;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CGInnerPeresenter implements ICGPayLoadResultHandler, IPeresenter {
    private String bundleId;
    private String appStoreId;
    private String deeplink;
    /**
     * `domain` and `baseUrl` stay null until config supplies them, and `buildShortDynamicLink`
     * refuses to run while either is empty.
     */
    private String domain;
    private String baseUrl;
    private Delegate delegate;
    /**
     * Set only by `initialize`, and checked only by `requestPayload`.
     */
    private boolean isModuleInitialized;
    /**
     * Static, so it is shared by all instances. An empty value means `setDelegate` has nothing to
     * replay.
     */
    private static String payloadCache = "";
    /**
     * Used both for the installed-app check and as the explicit target package of the share
     * intent.
     */
    public static final String MESSENGER_PACKAGE_NAME = "com.facebook.orca";

    protected CGInnerPeresenter() {
        bundleId = "";
        appStoreId = "";
        deeplink = "";
        isModuleInitialized = false;
    }

    @Override
    public boolean initialize(JSONObject cfg) throws JSONException {
        if(cfg.has("domain")) {
            domain = cfg.getString("domain");
        }
        if(cfg.has("baselink")) {
            baseUrl = cfg.getString("baselink");
        }
        if(cfg.has("ios_bundle_id")) {
            bundleId = cfg.getString("ios_bundle_id");
        }
        if (cfg.has("app_store_id")) {
            appStoreId = cfg.getString("app_store_id");
        }
        if (cfg.has("deeplink")) {
            deeplink = cfg.getString("deeplink");
        }
        this.isModuleInitialized = true;
        return true;
    }

    @Override
    public void buildShortDynamicLink(String payload) {
        // `TextUtils.isEmpty` treats null and "" alike, so unset config fails here before any user
        // or network step.
        if(TextUtils.isEmpty(this.baseUrl) || TextUtils.isEmpty(this.domain)) {
            if (this.delegate != null) {
                // The shared error may still carry an earlier report's extra; this one has none.
                this.delegate.onBuildShortLinkFail(CGError.DynamicLinkBuildFail.setExtra(null));
            }
            LogUtil.terminal(new CGNormalReportLog.Builder(CGDynamiclinkHelper.LOG_TAG,"")
                    .methodName("buildShortDynamicLink")
                    .logLevel(CGLog.LogLevel.e)
                    .logs("baseUrl or domain is null ")
                    .build());
            return;
        }

        // The encoded link is used only in the log below. `postDeeplinkAndShare` receives the raw
        // payload and the bare `baseUrl`.
        String link = getPayloadUrl(payload);
        LogUtil.terminal(new CGNormalReportLog.Builder(CGDynamiclinkHelper.LOG_TAG,"")
                .methodName("buildShortDynamicLink")
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("final build params domain: %s, link: %s, bundleId: %s, appstoreid: %s", domain, link, bundleId, appStoreId))
                .build());
        // Routes the shared build result to the build-short-link delegate methods.
        postDeeplinkAndShare(payload,this.domain, this.appStoreId, this.baseUrl, this.deeplink, this.bundleId, new ShareToMessageCallback() {
            @Override
            public void onShareToMessageSuccess(String shortLink) {
                if (CGInnerPeresenter.this.delegate != null) {
                    CGInnerPeresenter.this.delegate.onBuildShortLinkSuccess(shortLink);
                }
            }

            @Override
            public void onShareToMessageFail(CGError error) {
                if (CGInnerPeresenter.this.delegate != null) {
                    CGInnerPeresenter.this.delegate.onBuildShortLinkFail(error);
                }
            }
        });
    }

    @Override
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
        // Registers this presenter for Firebase-type payload results on every call, including when
        // the new delegate is null.
        CGShortLinkMonitorPayloadConfig config = new CGShortLinkMonitorPayloadConfig.Builder()
                .type(CGBuildShortLinkType.CGBuildShortLinkTypeFirebase)
                .build();
        CGShortLinkManager.getInstance().setDelegateMonitorPayloadWithConfig(config,this);
        // Replays a payload that arrived before this delegate was attached. An empty or unset
        // cache is not replayed.
        if(delegate == null || TextUtils.isEmpty(payloadCache)) {
            return;
        }
        delegate.onRequestPayloadSuccess(payloadCache);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(CGDynamiclinkHelper.LOG_TAG, "requestCode" + requestCode + "resultCode" + resultCode);
        // shareToMessenger's startActivityForResult passes this request code. The result is not
        // inspected, so the outcome is reported as unknown.
        if(requestCode == ContextConstantUtils.SHARE_TO_MESSENGER_REQUEST_CODE) {
            if (this.delegate != null) {
                this.delegate.onShareToMessengerUnknow();
            }
        }
    }

    /**
     * Example: `baseUrl` "B" with payload "a b&c" gives "B/?payload=a+b%26c". A null or empty
     * payload returns `baseUrl` unchanged.
     */
    private String getPayloadUrl(String payload) {
        StringBuilder builder = new StringBuilder(this.baseUrl);
        if (!TextUtils.isEmpty(payload)) {
            builder.append("/?payload=");
            try {
                builder.append(URLEncoder.encode(payload, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    @Override
    public void requestPayload(final boolean isActive) {

        LogUtil.terminal(new CGNormalReportLog.Builder(CGDynamiclinkHelper.LOG_TAG , CGNormalReportLog.FIREBASE_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("start_requestPayload")
                .logs(" start requestPayload isActive " + isActive)
                .build());
        // Without config, an active request answers at once with an empty payload, while a passive
        // one ends silently.
        if (!isModuleInitialized) {
            // module 没有初始化,不必请求
            if(this.delegate != null && isActive)
            {
                this.delegate.onRequestPayloadSuccess("");
            }
            return;
        }
        // The result is delivered later through `OnPayLoadResult`, not returned here.
        CGShortLinkManager.getInstance().getPayloadWithType(CGBuildShortLinkType.CGBuildShortLinkTypeFirebase);
    }

    @Override
    public void shareToMessenger(String deeplink) {
        // The argument fills the payload slot of the link. The configured `deeplink` field stays
        // the link target.
        postDeeplinkAndShare(deeplink,this.domain, this.appStoreId, this.baseUrl, this.deeplink, this.bundleId,
            new ShareToMessageCallback() {
                @Override
                public void onShareToMessageSuccess(String shortLink) {
                    // The token is the last path segment. Because `split` drops trailing empty
                    // strings, both "a/b/XyZ" and "a/b/XyZ/" give "XyZ".
                    String[] paramList = shortLink.split("/");
                    String token = paramList[paramList.length- 1];
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("token", token);
                    params.put("sender_id", ContextConstantUtils.getCurrentUser().getUid());
                    // Reports `redeem_shortLink` before the Messenger check, so the event is sent
                    // even if Messenger turns out to be missing.
                    CGBi.getInstance().sdkSingleEventReport(BiSingleEventName.redeem_shortLink, params);
                    CGInnerPeresenter.this.shareToMessenger(shortLink,CGInnerPeresenter.MESSENGER_PACKAGE_NAME, token, CGInnerPeresenter.this.delegate);
                }
                @Override
                public void onShareToMessageFail(CGError error) {
                    if (CGInnerPeresenter.this.delegate != null) {
                        CGInnerPeresenter.this.delegate.onShareToMessengerFail(error);
                    }
                }
            }
        );
    }
    private void postDeeplinkAndShare(String payload, String domain, String appStoreId, String baseUrl, String deeplink, String bundleId, final ShareToMessageCallback callback) {
        // A null uid means no logged-in user; nothing is built, and the callback gets
        // `UserNotLoggedIn`.
        String uid = ContextConstantUtils.getCurrentUser().getUid();
        if (uid == null) {
            if (null != callback) {
                callback.onShareToMessageFail(CGError.UserNotLoggedIn);
            }
            return;
        }
        // A null payload is sent as "", and the sender id is the current user's uid.
        CGSLFirebaseConfig config = new CGSLFirebaseConfig.Builder(deeplink)
                .androidPackageName(ContextConstantUtils.getCurrentActivity().getPackageName())
                .appStoreId(appStoreId)
                .baseLink(baseUrl)
                .iosBundleId(bundleId)
                .senderId(uid)
                .domain(domain)
                .appId(CGBi.getAppTag())
                .dataVersion(CGBi.getDataVersion())
                .gameId(ContextConstantUtils.getGameId())
                .payload(TextUtils.isEmpty(payload)?"":payload)
                .build();

        StringBuilder errorBuilder = new StringBuilder();
        // `isAvailable` writes its reason into `errorBuilder`, and that text becomes the extra of
        // the shared `DynamicLinkBuildFail` error.
        if(!config.isAvailable(errorBuilder)) {
            CGError error = CGError.DynamicLinkBuildFail;
            error.setExtra(errorBuilder.toString());
            callback.onShareToMessageFail(error);
            return;
        }

        ICGBuildShortLinkResultHandler handler = new ICGBuildShortLinkResultHandler() {
            @Override
            public void OnBuildShortLinkResult(CGError cgError, String shortLink) {
                // An error wins over any short link returned with it.
                if(null != cgError) {
                    callback.onShareToMessageFail(cgError);
                    return;
                }
                // An empty link without an error ends here, so neither the success nor the fail
                // callback fires.
                if(TextUtils.isEmpty(shortLink)) {
                    return;
                }
                LogUtil.terminal(new CGNormalReportLog.Builder(CGDynamiclinkHelper.LOG_TAG,CGNormalReportLog.SHARE_MODULE)
                        .module(CGNormalReportLog.FIREBASE_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("postDeeplinkAndShare")
                        .eTag("postDeeplinkAndShare")
                        .eventParams("postDeeplinkAndShare")
                        .currentState("success")
                        .logs("shortlink:" + shortLink)
                        .build());
                if(callback != null) {
                    callback.onShareToMessageSuccess(shortLink);
                }
            }
        };
        CGShortLinkManager.getInstance().buildShortLinkWithConfig(config, handler);
    }

    interface ShareToMessageCallback {
        void onShareToMessageSuccess(String shortLink);
        void onShareToMessageFail(CGError error);
    }

    private void shareToMessenger(String shortLink, String packName, String token, Delegate delegate) {
        // Checked before any BI report or intent, so a missing Messenger reports only
        // `AppNotInStalled`.
        if (!SystemUtil.isAppInstall(packName)) {
            if (delegate != null) {
                delegate.onShareToMessengerFail(CGError.AppNotInStalled);
            }
            LogUtil.terminal(new CGNormalReportLog.Builder(CGDynamiclinkHelper.LOG_TAG,CGNormalReportLog.SHARE_MODULE)
                    .module(CGNormalReportLog.FIREBASE_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("shareToMessenger")
                    .eTag("shareToMessenger")
                    .eventParams("shareToMessenger")
                    .currentState("fail")
                    .logs("FailedTo isContainPackName is false,dont have messenger")
                    .build());
            return;
        }
        Activity activity = ContextConstantUtils.getCurrentActivity();
        HashMap<String,Object> bi_token = new HashMap<>();
        bi_token.put("token",token);
        bi_token.put("sender_id",ContextConstantUtils.getCurrentUser().getUid());
        // `share_shortlink` is reported before the intent starts, so it is counted even when the
        // start fails below.
        CGBi.getInstance().sdkSingleEventReport(BiSingleEventName.share_shortlink,bi_token);
        LogUtil.terminal(new CGNormalReportLog.Builder(CGDynamiclinkHelper.LOG_TAG,CGNormalReportLog.SHARE_MODULE)
                .module(CGNormalReportLog.FIREBASE_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.e)
                .methodName("shareToMessenger")
                .eTag("shareToMessenger")
                .eventParams("shareToMessenger")
                .currentState("success")
                .logs("shareToMessenger success")
                .build());
        // A plain-text `ACTION_SEND` carrying the short link as `EXTRA_TEXT`, limited to the
        // Messenger package.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, shortLink);
        share.setType("text/plain");
        // Started in the current activity's task, so the result comes back through
        // onActivityResult with SHARE_TO_MESSENGER_REQUEST_CODE.
        share.setPackage(packName);
        try {
            activity.startActivityForResult(share, ContextConstantUtils.SHARE_TO_MESSENGER_REQUEST_CODE);
        } catch (Exception e) {
            if (delegate != null) {
                delegate.onShareToMessengerFail(CGError.OpenAppFailed);
            }
            LogUtil.terminal(new CGNormalReportLog.Builder(CGDynamiclinkHelper.LOG_TAG,CGNormalReportLog.SHARE_MODULE)
                    .module(CGNormalReportLog.FIREBASE_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("shareToMessenger")
                    .eTag("shareToMessenger")
                    .eventParams("shareToMessenger")
                    .currentState("fail")
                    .logs("FailedTo startActivityForResult :" + e.getMessage())
                    .build());
        }
    }
    @Override
    public void OnPayLoadResult(CGError cgError, String payload, CGBuildShortLinkType cgBuildShortLinkType) {
        // The manager may report other link types, and those are ignored here.
        if(CGBuildShortLinkType.CGBuildShortLinkTypeFirebase != cgBuildShortLinkType) {
            return;
        }
        // Cached before the delegate check and even on error, so a delegate set later by
        // `setDelegate` can replay a non-empty value.
        payloadCache = payload;
        if (this.delegate == null) {
            return;
        }
        if (cgError != null) {
            this.delegate.onRequestPayloadFail(cgError);
        } else {
            this.delegate.onRequestPayloadSuccess(payload);
        }
    }
}
