package com.caltanix.sdk.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.caltanix.sdk.ContextConstantUtils;

/**
 * The SDK's one request queue, made from the active context on first use.
 */
public class NetworkUtils {
    private static RequestQueue requestQueue;

    public static synchronized <T> Request<T> add(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ContextConstantUtils.getActiveContext());
        }
        return requestQueue.add(request);
    }
}
