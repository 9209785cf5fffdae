/*
 * Describes one log line built through Builder and printed by LogUtil.terminal, which picks the
 * Android log method from logLevel by name and writes toString as the message. Builder fills one
 * instance in place and build returns it, so reusing the same Builder keeps changing that log.
 */
package com.caltanix.sdk.utils.LogUtils.bean;

import com.caltanix.sdk.utils.LogUtils.CGLog;

/**
 * One log line of a module, built field by field.
 */
public class CGNormalReportLog {
    public static final String CORE_MODULE = "core";
    public static final String CAFFEINE_MODULE = "caffeine";
    public static final String FIREBASE_MODULE = "firebase";
    public static final String SHARE_MODULE = "share";
    public static final String PAYMENT_MODULE = "payment";
    public static final String TOOLS_MODULE = "tools";

    private String tag;
    private String module;
    /**
     * Lines built without logLevel are debug, which LogUtil.terminal drops while log mode is off.
     */
    private CGLog.LogLevel logLevel = CGLog.LogLevel.d;
    private CGLog.LogType logType = CGLog.LogType.normal;
    private String logs;
    private String methodName;
    private String eTag;
    private String eventParams;
    private String currentState;

    public static class Builder {
        private final CGNormalReportLog log = new CGNormalReportLog();

        public Builder(String tag, String module) {
            log.tag = tag;
            log.module = module;
        }

        public Builder logLevel(CGLog.LogLevel logLevel) {
            log.logLevel = logLevel;
            return this;
        }

        public Builder logType(CGLog.LogType logType) {
            log.logType = logType;
            return this;
        }

        public Builder logs(String logs) {
            log.logs = logs;
            return this;
        }

        public Builder methodName(String methodName) {
            log.methodName = methodName;
            return this;
        }

        /**
         * Replaces the module given to the Builder constructor.
         */
        public Builder module(String module) {
            log.module = module;
            return this;
        }

        public Builder eTag(String eTag) {
            log.eTag = eTag;
            return this;
        }

        public Builder eventParams(String eventParams) {
            log.eventParams = eventParams;
            return this;
        }

        public Builder currentState(String currentState) {
            log.currentState = currentState;
            return this;
        }

        public CGNormalReportLog build() {
            return log;
        }
    }

    public String getTag() {
        return tag;
    }

    public CGLog.LogLevel getLogLevel() {
        return logLevel;
    }

    @Override
    public String toString() {
        // Bracketed parts appear only when set: module "share", methodName "send" and logs "ok"
        // give "[share][send] ok", and with logType rum "[share][send][rum] ok". A null module or
        // logs is printed as "null".
        StringBuilder sb = new StringBuilder("[").append(module).append("]");
        if (methodName != null) sb.append("[").append(methodName).append("]");
        if (currentState != null) sb.append("[").append(currentState).append("]");
        if (logType == CGLog.LogType.rum) sb.append("[rum]");
        return sb.append(" ").append(logs).toString();
    }
}
