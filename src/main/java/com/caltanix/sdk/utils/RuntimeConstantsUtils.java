/*
 * Holds the SDK's endpoints, versions, environment name and flags as mutable static state that
 * each getter reads at call time. Setters such as setEnvironment and setConfigEndpoint store raw
 * values. update then applies a CGSettings object on top of them: it resolves the "${env}"
 * placeholder in the config endpoint and turns logging on only for "sandbox". Because update reads
 * environment and configEndpointTemplate, setEnvironment and any setConfigEndpoint call should
 * come before it. Passport URLs resolve their placeholder in each getter, while the CDN lists are
 * fixed arrays picked by a production flag and an index.
 */
package com.caltanix.sdk.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.caltanix.sdk.CGSettings;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.proguardkeep.Proguard;

import java.util.HashMap;
import java.util.Locale;

/**
 * For get/set the value of SDK's constant parameters
 *
 */
public class RuntimeConstantsUtils implements Proguard {

    private static final String LOG_TAG = "RuntimeConstantsUtils";

    public static String chinaPassportVersion = "5";

    /**
     * Empty until setChinaPassportEndpoint is called, so until then the China passport getters
     * return bare paths such as "/server_api.php".
     */
    private static String chinaPassportEndpoint = "";

    private static String passportVersion = "3";

    private static String environment = "production";

    /**
     * Keeps a literal "${env}" placeholder right after the host prefix; update replaces it with
     * "-sandbox" or "-prod".
     */
    private static String configEndpoint = "https://fpcs" + "${env}" + "-wf.vendor.example/api/config";

    // The endpoint before update() fills in "${env}", so a later update() can fill it again.
    private static String configEndpointTemplate = configEndpoint;

    private static String passportEndpoint = "https://passport-" + "${env}" + "-wf.vendor.example";

    private static final String configEndpointChina = "https://fpcs-cn-dd.vendor-cn.example";

    public static String getPassportClientEndpoint() {
        // Environment "production" becomes "prod" in the host and any other value is inserted
        // verbatim, so "sandbox" yields a passport-sandbox-wf host. An endpoint set without the
        // placeholder is returned unchanged apart from the appended path and version.
        return passportEndpoint.replace("${env}", environment.equals("production") ? "prod" : environment) + "/client_api.php?ver=" + passportVersion;
    }

    public static String getPassportServerEndpoint() {
        return passportEndpoint.replace("${env}", environment.equals("production") ? "prod" : environment) + "/server_api.php";
    }

    public static String getChinaPassportClientEndpoint() {
        // Uses the China endpoint as stored, with no placeholder substitution.
        return chinaPassportEndpoint + "/client_api.php?ver=" + chinaPassportVersion;
    }

    public static String getChinaPassportServerEndpoint() {
        return chinaPassportEndpoint + "/server_api.php";
    }

    public static String getLanguageCode() {
        return SystemUtil.getLanguageCode();
    }

    public static String getLanguageTag() {
        return SystemUtil.getLanguageTag();
    }

    /**
     * Replaces the base used by both passport getters, not only the client one; a value containing
     * "${env}" still gets the environment substituted.
     */
    public static void setPassportClientEndpoint(String passportClientEndpoint) {
        RuntimeConstantsUtils.passportEndpoint = passportClientEndpoint;
    }

    public static void setConfigEndpointBackup(String configEndpoint) {
        if (configEndpoint.endsWith("/")) {
            configEndpoint_backup = configEndpoint + "api/config";
        } else {
            configEndpoint_backup = configEndpoint + "/api/config";
        }
    }

    /**
     * Also overwrites configEndpointTemplate, so the next update starts from this URL. Without
     * "${env}" in it, update's replace leaves it unchanged; the China branch ignores the template
     * entirely.
     */
    public static void setConfigEndpoint(String configEndpoint) {
        if (configEndpoint.endsWith("/")) {
            RuntimeConstantsUtils.configEndpoint = configEndpointTemplate = configEndpoint + "api/config";

        } else {
            RuntimeConstantsUtils.configEndpoint = configEndpointTemplate = configEndpoint + "/api/config";
        }
    }

    public static void setChinaPassportEndpoint(String chinaPassportEndpoint) {
        RuntimeConstantsUtils.chinaPassportEndpoint = chinaPassportEndpoint;
    }

    private static String configVersion = "4.0";

    public static String getConfigEndpointBackup() {
        return configEndpoint_backup;
    }

    public static String getPassportVersion() {
        return passportVersion;
    }

    /**
     * For set/update the value of SDK's constant parameters
     */
    public static void update(final CGSettings data) {
        // A null settings object leaves every value untouched and skips both the log and the
        // sandbox notice.
        if (data == null) {
            return;
        }
        String pv = data.getPassprotVersion();
        if (!TextUtils.isEmpty(pv)) {
            passportVersion = pv;
        }

        // platform
        CGSettings.PlatformType platformType = data.getPlatformType();
        if (platformType != null) {
            platform = platformType.name();
        }

        // config version
        String cv = data.getConfigVersion();
        if (!TextUtils.isEmpty(cv)) {
            configVersion = cv;
        }

        // Any environment other than exactly "sandbox" takes the production branch, so "staging"
        // would still get "-prod" and logging off.
        if ("sandbox".equals(environment)) {
            configEndpoint = configEndpointTemplate.replace("${env}", "-" + environment);
            LogUtil.setLOG(true);
        } else {
            // The China endpoint is a fixed URL and does not use the template.
            if (ContextConstantUtils.IS_CHINA) {
                configEndpoint = configEndpointChina;
            } else {
                configEndpoint = configEndpointTemplate.replace("${env}", "-prod");
            }
            LogUtil.setLOG(false);
        }

        // config endpoint set in the settings overrides the default one
        String ce = data.getConfigEndpoint();
        // Applied after the environment branch, so it overrides even the China endpoint; storing
        // it in the template too keeps it across later update calls.
        if (!TextUtils.isEmpty(ce)) {
            configEndpoint = configEndpointTemplate = ce;
        }

        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format(Locale.getDefault(), "Note: You're changing the SDK's settings, be careful of what you're doing.\n------------------------------\n # Passport Version: %s\n # Config API Endpoint: %s\n # Config Version: %s\n # Environment: %s\n------------------------------",
                passportVersion, configEndpoint, configVersion, environment));

        // runOnUiThread posts the Toast to the main thread, so update itself need not run there.
        // With no current activity, the notice is skipped.
        if (environment.equals("sandbox")) {
            final Activity activity = ContextConstantUtils.getCurrentActivity();
            if (null != activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "[example studio] you app has in sandbox enviroment,If you are publishing your app, Please modify the environment to production", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }


    /**
     * Builds the CDN url of the fp__strings.xml file for the given resource md5 and language code
     * (as returned by SystemUtil.getLanguageCode); an empty language falls back to the default locale.
     */
    public static String getResourceEndpoint(String resourceMd5, String language) {
        String path;
        // Falls back to the default locale's language code, for example "fr".
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        if (language.equals(SystemUtil.getLanguageCode(SystemUtil.CGLanguage.Portuguese))) {
            path = "pt-rBR";
        } else if (language.equals(SystemUtil.getLanguageCode(SystemUtil.CGLanguage.SimplifiedChinese))) {
            path = "zh-rCN";
        } else if (language.equals(SystemUtil.getLanguageCode(SystemUtil.CGLanguage.TraditionalChinese))) {
            path = "zh-rTW";
        } else if (language.equals("zh")) {
            if (Locale.getDefault().getCountry().equals("CN")) {
                path = "zh-rCN";
            } else {
                path = "zh-rTW";
            }
        } else {
            path = language;
        }


        // Only the language "en" uses the unqualified values folder. With md5 "abc" and
        // environment "production" this gives the CDN base plus
        // "production/abc/android/values/fp__strings.xml", while "zh" on a CN device gives
        // "values-zh-rCN".
        String languageTag = language.equals("en") ? "" : String.format(Locale.getDefault(), "-%s", path);
        return String.format("%s%s/%s/android/values%s/fp__strings.xml", sdkResourceCdnEndpoint, environment, resourceMd5, languageTag);
    }


    /**
     * the endpoint for get values of config.json tn SDK CDN
     */
    private static String sdkcdnEndpointList[] = {
            "https://platform-config-apa.vendor-net.example/config.json",
            "https://platform-config-apa.vendor.example/config.json",
            "https://platform-config-prod.vendor.example/config.json",
            "https://platform-config-backup-prod.vendor.example/config.json",
    };

    private static String sdkcdnEndpointListSandbox[] = {
            "https://platform-config-sandbox.vendor.example/config.json",
            "https://platform-config-backup-sandbox.vendor.example/config.json",
    };
    /**
     * the endpoint for get values of config.json tn the new china SDKCDN
     */
    private static String chinaCDNEndpointList[] = {
            "https://platform-config-prod.vendor-cn.example/config.json",
            "https://platform-config-prod-backup.vendor-cn.example/config.json",
    };

    private static String chinaCDNEndpointListSandbox[] = {
            "https://platform-config-sandbox.vendor-cn.example/config.json",
            "https://platform-config-sandbox-backup.vendor-cn.example/config.json",
    };


    /**
     * Returns null once index passes the end, so a caller can try entries from index 0 until null;
     * production has four entries and sandbox two. A negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getCdnUrlFromArray(boolean isProduct, int index) {
        //switch the cdn url with the environment
        String cdnEndpointArray[];
        if (isProduct) {
            cdnEndpointArray = sdkcdnEndpointList;
        } else {
            cdnEndpointArray = sdkcdnEndpointListSandbox;
        }
        return index < cdnEndpointArray.length ? cdnEndpointArray[index] : null;
    }

    /**
     * Same scheme for the China lists, which have two entries each.
     */
    public static String getChinaCDNUrlFromArray(boolean isProduct, int index) {
        //switch the cdn url with the environment
        String cdnEndpointArray[];
        if (isProduct) {
            cdnEndpointArray = chinaCDNEndpointList;
        } else {
            cdnEndpointArray = chinaCDNEndpointListSandbox;
        }
        return index < cdnEndpointArray.length ? cdnEndpointArray[index] : null;
    }


    /**
     * the endpoint of resouce cdn for SDK
     */
    private static String sdkResourceCdnEndpoint = "https://sdk-prod.vendor.example/cdn/";
    /**
     * Backup config endpoint
     */
    private static String configEndpoint_backup = "";

    public static String getConfigEndpoint(String configUrl) {
        return configEndpoint;
    }

    public static String getResourceCdnUrl() {
        return sdkResourceCdnEndpoint;
    }

    /**
     * getResourceEndpoint appends the environment directly to this value, so it should end with a
     * slash like the default.
     */
    public static void setResourceCdnUrl(String sdkResourceCdnEndpoint) {
        RuntimeConstantsUtils.sdkResourceCdnEndpoint = sdkResourceCdnEndpoint;
    }

    public static String getConfigVersion() {
        return configVersion;
    }

    public static String getEnvironment() {
        return environment;
    }

    public static void setEnvironment(String env) {
        environment = env;
    }

    private static String platform = "android";

    public static String getPlatform() {
        return platform;
    }

    /**
     * Independent of environment: nothing in this class derives one from the other.
     */
    private static boolean production = false;

    public static boolean isProduction() {
        return production;
    }

    /**
     * Sets the production flag
     */
    public static void setProduction(boolean isProduction) {
        production = isProduction;
    }

    /**
     * Whether the backup config endpoint is used
     */
    private static boolean isUseBackup = false;


    public static boolean isUseBackup() {
        return isUseBackup;
    }

    public static void setUseBackup(boolean isUseBackup) {
        RuntimeConstantsUtils.isUseBackup = isUseBackup;
    }


    public static void setRequestHeaderHM(HashMap<String, String> headerMap) {
        // A null or empty map is ignored and ContextConstantUtils is not called.
        if (headerMap != null && headerMap.size() > 0) {
            ContextConstantUtils.setRequestHeaderHM(headerMap);
        }
    }



}
