/*
 * Lists the errors the SDK reports, each with a fixed code and message and a changeable extra.
 * Codes fall in ranges by area: 3001–3005 for dynamic links and sharing, 3101–3104 for remote
 * config, 3201–3202 for social login and 3301 for unreachable domains. toJsonString turns a
 * constant into the JSON the example's callbacks print.
 */
package com.caltanix.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Errors the SDK reports to the game: a code, a message and an extra detail set by the reporter.
 */
public enum CGError {
    DynamicLinkBuildFail(3001, "Failed to build the short link"),
    UserNotLoggedIn(3002, "User is not logged in"),
    /**
     * ExampleActivity compares a share failure's code with this one to retry after installing
     * Messenger.
     */
    AppNotInStalled(3003, "The app is not installed"),
    OpenAppFailed(3004, "Failed to open the app"),
    DynamicLinkPayloadFail(3005, "Failed to get the payload of the link"),
    RemoteConfigFetchFail(3101, "Failed to fetch the remote config"),
    RemoteConfigActivateFail(3102, "Failed to activate the remote config"),
    RemoteConfigFetchAndActivateFail(3103, "Failed to fetch and activate the remote config"),
    RemoteConfigTemplateFail(3104, "Failed to set the remote config template"),
    SocialLoginCancel(3201, "The social login was cancelled"),
    SocialLoginFail(3202, "The social login failed"),
    DomainUnreachable(3301, "No domain in the list is reachable");

    private final int code;
    private final String message;
    /**
     * Not final and held on a shared enum constant, so an extra set for one report stays on that
     * constant until set again.
     */
    private String extra;

    CGError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Returns this so a report can set the extra and pass the error on in one expression.
     */
    public CGError setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    /**
     * An unset extra becomes "": AppNotInStalled with no extra gives code 3003, its message and an
     * empty extra.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
            json.put("extra", extra == null ? "" : extra);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
