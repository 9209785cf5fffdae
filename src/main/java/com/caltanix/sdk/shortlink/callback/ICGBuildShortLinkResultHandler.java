package com.caltanix.sdk.shortlink.callback;

import com.caltanix.sdk.CGError;

public interface ICGBuildShortLinkResultHandler {
    /**
     * @param cgError   null on success
     * @param ShortLink the short link built, when there is no error
     */
    void OnBuildShortLinkResult(CGError cgError, String ShortLink);
}
