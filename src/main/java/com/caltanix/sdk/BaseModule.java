/*
 * Gives every module a do-nothing default: only initialize is abstract, the lifecycle,
 * activity-result, user, referrer, trace and social hooks are empty, and both queries answer false
 * unless a subclass overrides them.
 */
package com.caltanix.sdk;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.internal.UserInfo;

import org.json.JSONObject;

/**
 * Base class of the SDK's modules. The game forwards its lifecycle and user events to each module.
 */
public abstract class BaseModule {

    /**
     * Starts false and nothing here sets it, so isModuleInitialized reports false until a subclass
     * does.
     */
    protected boolean moduleInitialized;

    /**
     * Subclasses read their part of the config here and may throw; the example either rethrows the
     * failure or prints it.
     */
    public abstract void initialize(JSONObject configuration) throws Exception;

    public boolean isModuleInitialized() {
        return moduleInitialized;
    }

    public boolean isHelperEnabled(String helperName) {
        return false;
    }

    public boolean isUserLoginRequired() {
        return false;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onUserLogin(String uid) {
    }

    public void onUserInfoUpdate(UserInfo userInfo) {
    }

    public void onUserLogout() {
    }

    public void onNewUser(String status) {
    }

    public void onInstallReferrerReceiver(Context context, Intent intent) {
    }

    public void onTraceData(String eventType, JSONObject eventData, int index) {
    }

    public void onSocialLogin(String type, CGCallback callback) {
    }

    public void onSocialUserUpdate(String type, CGCallback callback) {
    }
}
