package com.caltanix.sdk.shortlink.callback;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.shortlink.CGBuildShortLinkType;

public interface ICGPayLoadResultHandler {
    /**
     * @param cgError null on success
     * @param payload the payload of the link that opened the app, "" when there is none
     */
    void OnPayLoadResult(CGError cgError, String payload, CGBuildShortLinkType cgBuildShortLinkType);
}
