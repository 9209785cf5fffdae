/*
 * Holds a social account's profile and token and turns them into one JSON object. That object can
 * be merged with extra parameters and a mac key that are set after construction.
 */
package com.caltanix.sdk.social;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialUser {
    private String uid;
    private String pic;
    private String name;
    private String gender;
    private String email;
    private String accessToken;
    private String macKey;
    private HashMap<String, Object> extraParams;

    public SocialUser(String uid, String pic, String name, String gender, String email, String accessToken) {
        this.uid = uid;
        this.pic = pic;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.accessToken = accessToken;
    }

    /**
     * Starts from the extra parameters, so the six fixed fields overwrite any extra with the same
     * name. org.json drops a key put with a null value, so a null field also removes a same-named
     * extra. mac_key is added only when non-empty, and the method returns null if a JSONException
     * is thrown.
     */
    public JSONObject toJson() {
        try {
            JSONObject json;

            if (extraParams != null) {
                json = new JSONObject(extraParams);
            } else {
                json = new JSONObject();
            }

            json.put("uid", this.uid);
            json.put("pic", this.pic);
            json.put("name", this.name);
            json.put("gender", this.gender);
            json.put("email", this.email);
            json.put("access_token", this.accessToken);

            if (!TextUtils.isEmpty(macKey)){
                json.put("mac_key", macKey);
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getUid() {
        return uid;
    }

    public void setExtraParams(HashMap<String, Object> extraParams) {
        // A null argument is ignored, so once extras are set they cannot be cleared through this
        // method.
        if (extraParams != null)
            this.extraParams = extraParams;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }
}
