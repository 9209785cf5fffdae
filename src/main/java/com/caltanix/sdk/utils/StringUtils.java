package com.caltanix.sdk.utils;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * The text with a trailing "/" added when it has none, for example a domain before a path.
     */
    public static String supplementingSlash(String text) {
        return text.endsWith("/") ? text : text + "/";
    }
}
