package com.caltanix.sdk.internal;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

/**
 * A request whose answer is read as UTF-8 text, such as a string table from the resource CDN.
 * A non-empty body is sent as given.
 */
public class CGStringRequest extends Request<String> {
    private final Response.Listener<String> listener;
    private final String body;

    public CGStringRequest(int method, String url, String body,
                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        return TextUtils.isEmpty(body) ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
