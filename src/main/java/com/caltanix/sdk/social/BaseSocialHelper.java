package com.caltanix.sdk.social;

import android.content.Intent;

import com.caltanix.sdk.CGCallback;

import org.json.JSONObject;

/**
 * Base class of the social module's helpers, one per social type. CGSocial finds a helper by its
 * type name, for example "facebook" gives com.caltanix.sdk.social.facebook.CGFacebookHelper.
 */
public abstract class BaseSocialHelper {

    /**
     * Boolean flag indicates this helper was successfully initialized.
     */
    protected boolean helperInitialized;

    /**
     * Receives the module config's block named after the helper's type.
     */
    public abstract void initialize(JSONObject configuration) throws Exception;

    /**
     * Signs the user in; the callback gets the SocialUser JSON or a CGError.
     */
    public abstract void login(CGCallback callback);

    public abstract void logout();

    public abstract boolean isUserLoggedIn();

    /**
     * Answers the signed-in user's refreshed profile as SocialUser JSON, or a CGError.
     */
    public abstract void userUpdate(CGCallback callback);

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onUserLogin(String userId) {
    }

    public void onTraceData(String eventType, JSONObject eventData, int index) {
    }
}
