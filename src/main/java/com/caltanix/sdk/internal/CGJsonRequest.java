/*
 * Holds a Volley request whose answer must be a JSON object. Either constructor leads to the first
 * one, which copies the given headers; the POST one also keeps the form params and sets the
 * timeout. When Volley sends the request it merges the SDK's request header with these headers and
 * reads the body as UTF-8 JSON. The listener gets the parsed object. Calling setAuth after
 * construction still counts, as long as it happens before the request is queued.
 */
package com.caltanix.sdk.internal;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.caltanix.sdk.ContextConstantUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A request to the SDK's servers whose answer is a JSON object. It carries the SDK's request
 * header, the headers given and, once set, the signature of its parameters.
 */
public class CGJsonRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> listener;
    private final HashMap<String, String> headers = new HashMap<>();
    /**
     * Stays null for the first constructor, so Volley sends no form body for such a request.
     */
    private HashMap<String, String> params;

    public CGJsonRequest(int method, String url, HashMap<String, String> headers,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    /**
     * A POST of the params as a form, timing out after the given milliseconds.
     */
    public CGJsonRequest(String url, int timeoutMs, HashMap<String, String> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, null, listener, errorListener);
        this.params = params;
        // Each attempt times out after timeoutMs, and Volley's default retry count and backoff
        // multiplier apply.
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void setAuth(String signature) {
        headers.put("Authorization", signature);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The SDK's header goes in first, so a key also present in headers, such as Authorization,
        // takes the value from headers.
        HashMap<String, String> all = new HashMap<>(ContextConstantUtils.getRequestHeader());
        all.putAll(headers);
        return all;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, StandardCharsets.UTF_8);
            return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // A body that is not a JSON object, such as "[]" or "ok", ends up here and reaches the
            // error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
