package com.caltanix.sdk.utils.LogUtils;

public class CGLog {

    public enum LogLevel {
        d, e, i, w
    }

    /**
     * rum: a line that also belongs to the real-user-monitoring trail.
     */
    public enum LogType {
        normal, rum
    }
}
