// Stand-in for Firebase Remote Config, the Google service whose console publishes values that
// apps fetch and then activate over their in-app defaults. In-process: publish() plays the
// console; a fetch answers with what was published when it was asked; answers arrive on the main
// looper, as the service's would.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    public interface OnComplete {
        void onComplete(boolean result);
    }

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    /** What the console has published. */
    private static final Map<String, Object> published = new HashMap<>();
    private Map<String, Object> defaults = new HashMap<>();
    private Map<String, Object> fetched;
    private Map<String, Object> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** The console's part: publishes a value for the apps' next fetch. */
    public static synchronized void publish(String key, Object value) {
        published.put(key, value);
    }

    /**
     * Replaces the in-app defaults. Only strings, numbers and booleans are values.
     */
    public void setDefaults(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (!(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                throw new IllegalArgumentException("unsupported value for " + entry.getKey() + ": " + value);
            }
        }
        defaults = new HashMap<>(values);
    }

    /** The fetched values wait for activate(); the result is true. */
    public void fetch(OnComplete onComplete) {
        Map<String, Object> answer;
        synchronized (FirebaseRemoteConfig.class) {
            answer = new HashMap<>(published);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            fetched = answer;
            onComplete.onComplete(true);
        });
    }

    /** The result tells whether the active values changed. */
    public void activate(OnComplete onComplete) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean changed = fetched != null && !fetched.equals(active);
            if (fetched != null) {
                active = fetched;
                fetched = null;
            }
            onComplete.onComplete(changed);
        });
    }

    public void fetchAndActivate(OnComplete onComplete) {
        fetch(fetchedOk -> activate(onComplete));
    }

    /** The active values over the defaults. */
    public Map<String, Object> getAll() {
        Map<String, Object> all = new HashMap<>(defaults);
        all.putAll(active);
        return all;
    }

    /** "" for a key that has no value. */
    public String getString(String key) {
        Object value = getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
