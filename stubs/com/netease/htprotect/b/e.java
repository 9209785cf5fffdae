// Stand-in for the anti-cheat SDK's table of known Magisk paths (com.netease.htprotect.b.e), which
// is not served by any registry.
package com.netease.htprotect.b;

public class e {

    /**
     * Files and folders that a Magisk install leaves on a device.
     */
    public static String[] a = {
            "/sbin/.magisk",
            "/cache/.disable_magisk",
            "/dev/.magisk.unblock",
            "/cache/magisk.log",
            "/data/adb/magisk",
            "/data/adb/magisk.img",
            "/data/adb/magisk.db",
            "/system/bin/magisk",
            "/system/xbin/magisk",
            "/sbin/magisk",
    };
}
