package com.caltanix.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.caltanix.sdk.ContextConstantUtils;

import java.util.Locale;

/**
 * Device language and installed-app queries.
 */
public class SystemUtil {

    public enum CGLanguage {
        English, Portuguese, SimplifiedChinese, TraditionalChinese
    }

    /**
     * The code of a game language; null for a null language.
     */
    public static String getLanguageCode(CGLanguage language) {
        if (language == null) {
            return null;
        }
        switch (language) {
            case Portuguese:
                return "pt";
            case SimplifiedChinese:
                return "zh_CN";
            case TraditionalChinese:
                return "zh_TW";
            default:
                return "en";
        }
    }

    /**
     * The device's language, for example "en" or "zh".
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The device's BCP 47 language tag, for example "en-US".
     */
    public static String getLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }

    public static boolean isAppInstall(String packageName) {
        Context context = ContextConstantUtils.getActiveContext();
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
