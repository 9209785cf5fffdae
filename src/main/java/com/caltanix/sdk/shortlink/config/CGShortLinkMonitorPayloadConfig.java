/*
 * Carries a request URL and a short-link build type. Because the constructor is private, these are
 * set only through the nested builder and read back through the getters and toString.
 */
package com.caltanix.sdk.shortlink.config;

import com.caltanix.sdk.shortlink.CGBuildShortLinkType;

public class CGShortLinkMonitorPayloadConfig {
    private String mRequestUrl;
    private CGBuildShortLinkType mType;

    private CGShortLinkMonitorPayloadConfig() {

    }

    public static class Builder {
        /**
         * The builder creates one instance up front, and build hands back that same object, so
         * setter calls made after build also change a config that was already returned.
         */
        private CGShortLinkMonitorPayloadConfig config = new CGShortLinkMonitorPayloadConfig();

        public Builder requestUrl(String requestUrl) {
            config.mRequestUrl = requestUrl;
            return this;
        }

        public Builder type(CGBuildShortLinkType type) {
            config.mType = type;
            return this;
        }

        public CGShortLinkMonitorPayloadConfig build() {
            return config;
        }
    }

    @Override
    public String toString() {
        // The type must be set before this is called, because name() is invoked on it. A null URL
        // prints as "null".
        return String.format("type:%s,requestUrl:%s", getType().name(), getRequestUrl());
    }

    public String getRequestUrl() {
        return mRequestUrl;
    }

    public CGBuildShortLinkType getType() {
        return mType;
    }
}
