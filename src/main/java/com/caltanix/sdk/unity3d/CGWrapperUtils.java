package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.unity3d.core.CGSDKUnityCallBack;
import com.caltanix.sdk.utils.LogUtil;

/**
 * Keys of the JSON messages the Unity wrappers send, and the sending itself.
 */
public class CGWrapperUtils {
    private static final String LOG_TAG = "CGWrapperUtils";

    public static final String CALLBACK_FUNCTION_NAME = "callbackFunctionName";
    public static final String MESSAGE = "message";
    public static final String ERROR = "error";
    public static final String SHORT_LINK = "shortLink";
    public static final String PAYLOAD = "payload";

    /**
     * A message for a missing callBack is logged and dropped.
     */
    public static void UnitySendMessage(CGSDKUnityCallBack callBack, String json) {
        if (callBack == null) {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "no unity callback, dropped: " + json);
            return;
        }
        callBack.onUnityMessage(json);
    }
}
