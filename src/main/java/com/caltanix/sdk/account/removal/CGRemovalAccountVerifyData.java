/*
 * Holds the identity data used to verify an account removal: region, account type, and an optional
 * ID card name and number, converted to and from JSON. The parser requires region and
 * account_type: getInt throws when either is missing or not a number, and the method then returns
 * null. This differs from CGBaseRemovalAccountInfo, whose parser accepts missing keys.
 */
package com.caltanix.sdk.account.removal;

import android.text.TextUtils;

import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.unity3d.CGAccountWrapper;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class CGRemovalAccountVerifyData {
    private CGAccountRegion region;
    private CGAccountType accountType;
    private String idCardName;
    private String idCardNumber;


    public static CGRemovalAccountVerifyData getCGRemovalAccountVerifyData(String verifyData) {
        try {
            JSONObject jsonObject = new JSONObject(verifyData);
            CGRemovalAccountVerifyData data = new CGRemovalAccountVerifyData();
            data.setRegion(CGAccountRegion.getRegion(jsonObject.getInt("region")));
            data.setAccountType(CGAccountType.fromString(CGAccountWrapper.getAccountTypeFromInt(jsonObject.getInt("account_type"))));
            // The ID fields are set only when their keys exist; otherwise they stay null.
            if (jsonObject.has("idCardName"))
                data.setIdCardName(jsonObject.getString("idCardName"));
            if (jsonObject.has("idCardNumber"))
                data.setIdCardNumber(jsonObject.getString("idCardNumber"));
            return data;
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
        // A null accountType drops account_type from the output, and getCGRemovalAccountVerifyData
        // would then reject that output because it requires the key.
        if (accountType != null) jsonObject.addProperty("account_type", accountType.ordinal());

        // ID fields are written only when non-empty, so an empty string comes back as null after a
        // round trip.
        if (!TextUtils.isEmpty(idCardNumber)) jsonObject.addProperty("idCardNumber", idCardNumber);
        if (!TextUtils.isEmpty(idCardName)) jsonObject.addProperty("idCardName", idCardName);

        return jsonObject.toString();
    }

    public CGAccountType getAccountType() {
        return accountType;
    }

    public String getIdCardName() {
        return idCardName;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public CGAccountRegion getRegion() {
        return region;
    }

    public void setAccountType(CGAccountType accountType) {
        this.accountType = accountType;
    }

    public void setIdCardName(String idCardName) {
        this.idCardName = idCardName;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    public void setRegion(CGAccountRegion region) {
        this.region = region;
    }
}
