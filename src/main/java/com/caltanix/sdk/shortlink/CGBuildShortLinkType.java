package com.caltanix.sdk.shortlink;

/**
 * The services a short link can be built with.
 */
public enum CGBuildShortLinkType {
    CGBuildShortLinkTypeFirebase
}
