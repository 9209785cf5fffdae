/*
 * Holds the settings for one Firebase short link, filled by Builder and then read through getters.
 * Builder writes each value straight into a single config instance, and build() hands back that
 * instance without checks, so fields are validated only when a caller runs isAvailable, which
 * looks at four of them and reports the missing ones. Every field other than deeplink stays null
 * until its setter is called.
 */
package com.caltanix.sdk.shortlink.config;

import android.text.TextUtils;

/**
 * What a Firebase short link is built from: where it points (baseLink with the payload and the
 * sender), which domain serves it, and the apps that open it.
 */
public class CGSLFirebaseConfig {
    private String deeplink;
    private String androidPackageName;
    private String appStoreId;
    private String baseLink;
    private String iosBundleId;
    private String senderId;
    private String domain;
    private String appId;
    private String dataVersion;
    private String gameId;
    private String payload;

    /**
     * Private, so every instance is made by Builder.
     */
    private CGSLFirebaseConfig() {
    }

    public static class Builder {
        /**
         * The config being filled; setters write into it directly rather than into copies.
         */
        private final CGSLFirebaseConfig config = new CGSLFirebaseConfig();

        public Builder(String deeplink) {
            config.deeplink = deeplink;
        }

        public Builder androidPackageName(String androidPackageName) {
            config.androidPackageName = androidPackageName;
            return this;
        }

        public Builder appStoreId(String appStoreId) {
            config.appStoreId = appStoreId;
            return this;
        }

        public Builder baseLink(String baseLink) {
            config.baseLink = baseLink;
            return this;
        }

        public Builder iosBundleId(String iosBundleId) {
            config.iosBundleId = iosBundleId;
            return this;
        }

        public Builder senderId(String senderId) {
            config.senderId = senderId;
            return this;
        }

        public Builder domain(String domain) {
            config.domain = domain;
            return this;
        }

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder dataVersion(String dataVersion) {
            config.dataVersion = dataVersion;
            return this;
        }

        public Builder gameId(String gameId) {
            config.gameId = gameId;
            return this;
        }

        public Builder payload(String payload) {
            config.payload = payload;
            return this;
        }

        /**
         * Returns the same object on every call, so a setter used after build() still changes a
         * config already handed out.
         */
        public CGSLFirebaseConfig build() {
            return config;
        }
    }

    /**
     * A link needs the domain, the base link, the sender and the game. Each missing one is named
     * in reasons, for example "domain is empty;".
     */
    public boolean isAvailable(StringBuilder reasons) {
        // Name and value pairs, in the order their reasons are written; with domain and gameId
        // missing, reasons gains "domain is empty;gameId is empty;". TextUtils.isEmpty treats null
        // and "" alike.
        String[][] required = {{"domain", domain}, {"baseLink", baseLink}, {"senderId", senderId}, {"gameId", gameId}};
        // The loop does not stop at the first gap, so every missing field is named.
        boolean available = true;
        for (String[] value : required) {
            if (TextUtils.isEmpty(value[1])) {
                reasons.append(value[0]).append(" is empty;");
                available = false;
            }
        }
        // Text already in reasons is kept, and reasons must be non-null whenever a field is
        // missing.
        return available;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getAndroidPackageName() {
        return androidPackageName;
    }

    public String getAppStoreId() {
        return appStoreId;
    }

    public String getBaseLink() {
        return baseLink;
    }

    public String getIosBundleId() {
        return iosBundleId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getDomain() {
        return domain;
    }

    public String getAppId() {
        return appId;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public String getGameId() {
        return gameId;
    }

    public String getPayload() {
        return payload;
    }
}
