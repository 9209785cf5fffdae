package com.caltanix.sdk.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Device settings the SDK reads.
 */
public class DeviceUtils {

    /**
     * Whether the user lets this app show notifications. Before Android 7 this cannot be read and
     * counts as allowed.
     */
    public static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }
}
