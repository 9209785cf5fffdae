/*
 * Holds the settings a game passes at start: platform type, config version, passport version and
 * config endpoint. RuntimeConstantsUtils.update reads them.
 */
package com.caltanix.sdk;

/**
 * Settings the game gives the SDK at start; RuntimeConstantsUtils.update applies them.
 */
public class CGSettings {

    /**
     * Constant names are lowercase and used as written, e.g. CGSettings.PlatformType.android.
     */
    public enum PlatformType {
        android, amazon, huawei
    }

    /**
     * Every field stays null unless its setter is called; the example sets only the platform type
     * and config version.
     */
    private String passprotVersion;
    private PlatformType platformType;
    private String configVersion;
    private String configEndpoint;

    public String getPassprotVersion() {
        return passprotVersion;
    }

    public void setPassprotVersion(String passprotVersion) {
        this.passprotVersion = passprotVersion;
    }

    public PlatformType getPlatformType() {
        return platformType;
    }

    public void setPlatformType(PlatformType platformType) {
        this.platformType = platformType;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public String getConfigEndpoint() {
        return configEndpoint;
    }

    public void setConfigEndpoint(String configEndpoint) {
        this.configEndpoint = configEndpoint;
    }
}
