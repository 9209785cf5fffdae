package com.caltanix.sdk.utils;

import android.util.Log;

import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes the SDK's log lines to android.util.Log. Debug lines show only while the log mode is on.
 */
public class LogUtil {

    public enum LogType {
        d, e, i, w
    }

    private static boolean LOG = false;

    public static void setLOG(boolean isLog) {
        LOG = isLog;
    }

    public static boolean isLOG() {
        return LOG;
    }

    public static void terminal(LogType type, Throwable throwable, String tag, String msg) {
        if (type == LogType.d && !LOG) {
            return;
        }
        switch (type) {
            case e:
                Log.e(tag, msg, throwable);
                break;
            case w:
                Log.w(tag, msg, throwable);
                break;
            case i:
                Log.i(tag, msg, throwable);
                break;
            default:
                Log.d(tag, msg, throwable);
        }
    }

    public static void terminal(CGNormalReportLog log) {
        if (log != null) {
            terminal(LogType.valueOf(log.getLogLevel().name()), null, log.getTag(), log.toString());
        }
    }

    /**
     * Indents a JSON object or array text; any other text comes back as it is.
     */
    public static String getJsonFormat(String json, String indent) {
        try {
            String text = json.trim();
            String formatted = text.startsWith("[") ? new JSONArray(text).toString(4) : new JSONObject(text).toString(4);
            return indent + formatted.replace("\n", "\n" + indent);
        } catch (Exception e) {
            return json;
        }
    }
}
