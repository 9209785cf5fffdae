package com.caltanix.sdk.firebase;

import android.content.Intent;

import org.json.JSONObject;

/**
 * Base class of the helpers CGFirebase loads by adapter name. CGFirebase hands each helper its
 * config section and forwards the game's lifecycle calls to it.
 */
public abstract class BaseFirebaseHelper {

    public abstract void initialize(JSONObject cfg) throws Exception;

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
