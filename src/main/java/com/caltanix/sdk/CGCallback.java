package com.caltanix.sdk;

import org.json.JSONObject;

/**
 * What an asynchronous SDK call answers the game: success with its result JSON (for social login
 * and user update, the SocialUser JSON), failure with a CGError.
 */
public interface CGCallback {

    void onSuccess(JSONObject result);

    void onError(CGError error);
}
