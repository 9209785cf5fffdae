package com.caltanix.sdk.unity3d.core;

/**
 * Implemented by the Unity game to receive the SDK's messages.
 */
public interface CGSDKUnityCallBack {
    /**
     * @param message a JSON object whose CGWrapperUtils.CALLBACK_FUNCTION_NAME names the Unity
     *                handler to call
     */
    void onUnityMessage(String message);
}
