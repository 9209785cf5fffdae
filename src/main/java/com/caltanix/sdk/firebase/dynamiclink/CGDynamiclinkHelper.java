/*
 * Singleton facade for dynamic links. Its class name and static `getInstance` match the reflective
 * lookup `CGFirebase` uses for the adapter "dynamiclink". Every public call is forwarded to one
 * presenter, created by passing a `CGInnerPeresenter` to `AopInvocationHandler.newInstance`, and
 * all state lives there. Results come back asynchronously through the `Delegate` set by the
 * caller.
 */
package com.caltanix.sdk.firebase.dynamiclink;

import android.content.Intent;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.dynamicproxy.aop.AopInvocationHandler;
import com.caltanix.sdk.firebase.BaseFirebaseHelper;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import org.json.JSONObject;

public class CGDynamiclinkHelper extends BaseFirebaseHelper {

    private static final CGDynamiclinkHelper instance = new CGDynamiclinkHelper();
    protected static final String LOG_TAG = CGDynamiclinkHelper.class.getSimpleName();
    private IPeresenter mPeresenter;
    /**
     * Formats to "7.0.18.0.0", which is used only in the initialize log.
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "7.0.18.0", 0);

    private CGDynamiclinkHelper() {
        // The presenter is created once, with the singleton, so config, delegate and payload state
        // persist across calls.
        mPeresenter = AopInvocationHandler.newInstance(new CGInnerPeresenter());
    }

    /**
     * Besides storing the delegate, the presenter registers itself for Firebase payload results
     * and replays a cached non-empty payload to the new delegate.
     */
    public void setDelegate(Delegate delegate) {
        mPeresenter.setDelegate(delegate);
    }


    @Override
    public void initialize(JSONObject cfg) throws Exception {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "firebase")
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s",
                        LOG_TAG, SUB_MODULE_VERSION))
                .build());
        // Only logs here; the presenter reads the optional config keys and marks itself
        // initialized.
        mPeresenter.initialize(cfg);
    }

    public void buildShortDynamicLink(String payload) {
        mPeresenter.buildShortDynamicLink(payload);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPeresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Left empty, so resume events forwarded by `CGFirebase` have no effect on this helper.
     */
    @Override
    public void onResume() {

    }

    public void requestPayload() {
        // Passes `isActive` as true, so before `initialize` the delegate still gets
        // `onRequestPayloadSuccess` with an empty string.
        mPeresenter.requestPayload(true);
    }

    /**
     * Builds a short link from `url` first, then offers it to Messenger. Failures arrive through
     * `onShareToMessengerFail` and the final outcome through `onShareToMessengerUnknow`.
     */
    public void shareToMessenger(String url) {
        mPeresenter.shareToMessenger(url);
    }

    public static CGDynamiclinkHelper getInstance() {
        return instance;
    }


    /**
     * Callbacks for the asynchronous results of payload requests, short-link builds and Messenger
     * sharing. A null delegate simply means no callbacks are delivered.
     */
    public interface Delegate {
        /**
         * 获取 payload 成功
         * @param payload 可能会没有 payload 返回为 "" 或者 null
         */
        void onRequestPayloadSuccess(String payload);
        /**
         * 获取 payload 失败
         * @param error 错误信息
         */
        void onRequestPayloadFail(CGError error);
        /***
         * 短链生成成功
         * @param shortLink 生成的短链
         */
        void onBuildShortLinkSuccess(String shortLink);

        /**
         * 短链生成失败
         * @param error 错误信息
         */
        void onBuildShortLinkFail(CGError error);
        /**
         * 链接分享到Messenger 失败
         */
        void onShareToMessengerFail(CGError error);
        /**
         * 分享未知状态, 可能成功也可能失败, 建议根据自己的实际情况处理
         */
        void onShareToMessengerUnknow();
    }
}
