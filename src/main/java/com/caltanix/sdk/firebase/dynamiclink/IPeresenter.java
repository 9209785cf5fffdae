package com.caltanix.sdk.firebase.dynamiclink;

import android.content.Intent;

import com.caltanix.sdk.firebase.dynamiclink.CGDynamiclinkHelper.Delegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls CGDynamiclinkHelper passes on to its presenter.
 */
public interface IPeresenter {

    boolean initialize(JSONObject cfg) throws JSONException;

    void setDelegate(Delegate delegate);

    void buildShortDynamicLink(String payload);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * @param isActive true when the game asked for the payload itself
     */
    void requestPayload(boolean isActive);

    void shareToMessenger(String deeplink);
}
