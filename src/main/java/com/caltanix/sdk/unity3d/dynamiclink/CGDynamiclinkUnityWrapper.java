/*
 * Connects Unity code to the dynamic-link helper. Static entry points forward each request to the
 * shared CGDynamiclinkHelper instance. Results come back through one shared Delegate, which packs
 * each event into a JSON string that names the Unity callback function and sends it with
 * CGWrapperUtils.UnitySendMessage. The Unity callback is kept in a static field, so setDelegate
 * must run before any result is expected; until then each delegate method only logs an error and
 * drops the event. gotoLink works apart from the helper and opens a URL in whatever app handles a
 * VIEW intent, launched from the current activity.
 */
package com.caltanix.sdk.unity3d.dynamiclink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.firebase.dynamiclink.CGDynamiclinkHelper;
import com.caltanix.sdk.unity3d.CGWrapperUtils;
import com.caltanix.sdk.unity3d.core.CGSDKUnityCallBack;
import com.caltanix.sdk.utils.LogUtil;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

class CGDynamiclinkUnityWrapper {
    private static String LOG_TAG = CGDynamiclinkUnityWrapper.class.getSimpleName();
    /**
     * Set by setDelegate and read by every delegate method. While it is null, results are logged
     * and discarded. Replacing it sends later results from all operations to the new callback.
     */
    private static CGSDKUnityCallBack callBack;
    /**
     * One listener instance serves all operations. Each method builds an object holding the
     * function name plus one value. For example, a built short link becomes JSON whose
     * CALLBACK_FUNCTION_NAME is "onBuildShortLinkSuccess" and whose SHORT_LINK holds the link.
     */
    private static CGDynamiclinkHelper.Delegate delegate = new CGDynamiclinkHelper.Delegate() {
        @Override
        public void onBuildShortLinkSuccess(String shortLink) {
            if (callBack != null ){
                LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG, String.format("onBuildShortLink callback success :%s",shortLink));

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME,"onBuildShortLinkSuccess");
                jsonObject.addProperty(CGWrapperUtils.SHORT_LINK,shortLink);
                CGWrapperUtils.UnitySendMessage(callBack,jsonObject.toString());
            } else {
                LogUtil.terminal(LogUtil.LogType.e,null,LOG_TAG, "onBuildShortLink success ,but callback is null");
            }
        }

        @Override
        public void onRequestPayloadSuccess(String payload) {
            if (callBack != null ){
                LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG, String.format("onRequestPayload callback success :%s",payload));

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME,"onRequestPayloadSuccess");
                jsonObject.addProperty(CGWrapperUtils.PAYLOAD,payload);
                CGWrapperUtils.UnitySendMessage(callBack,jsonObject.toString());
            } else {
                LogUtil.terminal(LogUtil.LogType.e,null,LOG_TAG, "onRequestPayload success ,but callback is null");
            }
        }

        @Override
        public void onBuildShortLinkFail(CGError cgError) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME,"onBuildShortLinkFail");
                // The error is added as its JSON string form, not as a nested object, so the
                // receiver gets a string under ERROR that needs a second parse.
                jsonObject.addProperty(CGWrapperUtils.ERROR,cgError.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG, String.format("onBuildShortLinkFail  :%s",jsonObject.toString()));
                CGWrapperUtils.UnitySendMessage(callBack,jsonObject.toString());
            } else {
                LogUtil.terminal(LogUtil.LogType.e,null,LOG_TAG, "onBuildShortLinkFail success ,but callback is null");
            }

        }

        @Override
        public void onRequestPayloadFail(CGError cgError) {
            if (callBack != null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME,"onRequestPayloadFail");
                jsonObject.addProperty(CGWrapperUtils.ERROR,cgError.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG, String.format("onRequestPayloadFail  :%s",jsonObject.toString()));
                CGWrapperUtils.UnitySendMessage(callBack,jsonObject.toString());
            } else {
                LogUtil.terminal(LogUtil.LogType.e,null,LOG_TAG, "onRequestPayloadFail success ,but callback is null");
            }

        }

        @Override
        public void onShareToMessengerUnknow() {
            if (callBack != null ){
                LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG, "onShareToMessengerUnknow callback success :%s");
                // This message uses org.json instead of Gson and carries only the function name,
                // with no payload or error field.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(CGWrapperUtils.CALLBACK_FUNCTION_NAME,"onShareToMessengerUnknow");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CGWrapperUtils.UnitySendMessage(callBack, jsonObject.toString());
            } else {
                LogUtil.terminal(LogUtil.LogType.e,null,LOG_TAG, "onShareToMessengerUnknow success ,but callback is null");
            }

        }

        @Override
        public void onShareToMessengerFail(CGError cgError) {
            if (callBack != null ){

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME,"onShareToMessengerFail");
                jsonObject.addProperty(CGWrapperUtils.ERROR,cgError.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG, String.format("onShareToMessengerFail success :%s",jsonObject.toString()));
                CGWrapperUtils.UnitySendMessage(callBack, jsonObject.toString());
            } else {
                LogUtil.terminal(LogUtil.LogType.e,null,LOG_TAG, "onShareToMessengerFail success ,but callback is null");
            }

        }
    };

    /**
     * Stores the callback before registering the delegate, so a result delivered right after
     * registration finds it. Passing null keeps the delegate registered, but its results are then
     * dropped. Every call registers the same delegate instance again.
     */
    public static void setDelegate(CGSDKUnityCallBack unityCallBack){
        LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG, String.format("unity setDelegate unityCallBack:%s",unityCallBack!=null?"non-null":"null"));
        callBack = unityCallBack;
        CGDynamiclinkHelper.getInstance().setDelegate(delegate);
    }

    /**
     * Returns at once. The outcome arrives later through onBuildShortLinkSuccess or
     * onBuildShortLinkFail on the delegate.
     */
    public static void buildShortDynamicLink(String payload){
        LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG, String.format("unity buildShortDynamicLink payload:%s",payload));
        CGDynamiclinkHelper.getInstance().buildShortDynamicLink(payload);
    }

    /**
     * The outcome arrives through onShareToMessengerFail or onShareToMessengerUnknow. This
     * delegate has no success method for sharing.
     */
    public static void shareToMessenger(String payload){
        LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG, String.format("unity shareToMessenger payload:%s",payload));
        CGDynamiclinkHelper.getInstance().shareToMessenger(payload);
    }

    /**
     * Takes no argument. The payload arrives through onRequestPayloadSuccess, and errors through
     * onRequestPayloadFail.
     */
    public static void requestPayload(){
        LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG, "unity requestPayload");
        CGDynamiclinkHelper.getInstance().requestPayload();
    }

    public static void gotoLink(final String link) {
        LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG, String.format("unity gotoLink: %s", link));
        // Returns silently when there is no current activity or the link is null or empty. Unity
        // gets no callback in either case.
        Context context = ContextConstantUtils.getCurrentActivity();
        if(context==null)return;

        if(TextUtils.isEmpty(link))return;

        Intent intent = new Intent();
        //设置Action属性
        intent.setAction("android.intent.action.VIEW");
        //设置要访问网页的URL,并将其解析成Uri对象
        Uri content_url = Uri.parse(link);
        intent.setData(content_url);
        //有能处理该intent的应用时才跳转
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }else {
            LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG, String.format("当前没有安装浏览器: %s", link));
        }
    }

}
