/*
 * Holds the region, account type, email and fpid of an account being removed, read from and
 * written back to a JSON string. Both directions use the same keys and write region and account
 * type as integer codes, so a toJsonString result can be parsed again by
 * getCGBaseRemovalAccountInfo.
 */
package com.caltanix.sdk.account.removal;

import android.text.TextUtils;

import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.unity3d.CGAccountWrapper;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class CGBaseRemovalAccountInfo {
    private CGAccountRegion region;
    private CGAccountType accountType;
    private String email;
    private String fpid;

    /**
     * Only subclasses and code in this package can build one; other callers get instances from the
     * parser.
     */
    protected CGBaseRemovalAccountInfo() {
    }

    /**
     * Every key is optional here, so a missing region gives Global. Only malformed JSON fails: the
     * trace is printed and null is returned, so callers must check for null.
     */
    public static CGBaseRemovalAccountInfo getCGBaseRemovalAccountInfo(String info) {
        try {
            JSONObject jsonObject = new JSONObject(info);
            CGBaseRemovalAccountInfo accountInfo = new CGBaseRemovalAccountInfo();
            accountInfo.setRegion(CGAccountRegion.getRegion(jsonObject.optInt("region", 0)));
            // optInt gives 0 when account_type is absent, so the type is whatever CGAccountWrapper
            // maps code 0 to.
            accountInfo.setAccountType(CGAccountType.fromString(CGAccountWrapper.getAccountTypeFromInt(jsonObject.optInt("account_type"))));
            // optString gives an empty string for a missing key, never null.
            accountInfo.setEmail(jsonObject.optString("email"));
            accountInfo.setFpid(jsonObject.optString("fpid"));
            return accountInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String toJsonString() {
        JsonObject jsonObject = new JsonObject();
        // region must be set before serializing, because switching on a null enum throws
        // NullPointerException.
        jsonObject.addProperty("region", CGAccountRegion.regionToInt(region));
        // Written as the number the parser reads. accountType must be set before serializing, or
        // ordinal() throws NullPointerException.
        jsonObject.addProperty("account_type", accountType.ordinal());
        // A null or empty email is left out, so an empty email comes back as a missing key.
        if (!TextUtils.isEmpty(email)) jsonObject.addProperty("email", email);
        jsonObject.addProperty("fpid", fpid);
        return jsonObject.toString();
    }

    public CGAccountType getAccountType() {
        return accountType;
    }

    public String getEmail() {
        return email;
    }

    public String getFpid() {
        return fpid;
    }

    public CGAccountRegion getRegion() {
        return region;
    }

    public void setAccountType(CGAccountType accountType) {
        this.accountType = accountType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public void setRegion(CGAccountRegion region) {
        this.region = region;
    }
}
