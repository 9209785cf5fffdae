package com.caltanix.sdk.support;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.internal.UserInfo;

import org.json.JSONObject;

/**
 * Base class of the support helpers (rating...). CGSupport initializes each configured helper with
 * its own config section and forwards the game's lifecycle and user events to it; a helper
 * overrides only the events it needs.
 */
public abstract class BaseSupportHelper {

    public abstract void initialize(JSONObject config) throws Exception;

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

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
