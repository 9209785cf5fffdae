package com.caltanix.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel the app was packaged for.
 */
public class ChannelUtil {
    private static final String CHANNEL_KEY = "CALTANIX_CHANNEL";
    private static final String DEFAULT_CHANNEL = "google";

    /**
     * The manifest's CALTANIX_CHANNEL meta-data, or "google" when it is absent.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString(CHANNEL_KEY) != null) {
                return info.metaData.getString(CHANNEL_KEY);
            }
        } catch (Exception ignored) {
        }
        return DEFAULT_CHANNEL;
    }
}
