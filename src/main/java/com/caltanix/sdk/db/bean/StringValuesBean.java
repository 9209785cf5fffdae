package com.caltanix.sdk.db.bean;

import com.caltanix.sdk.proguardkeep.Proguard;

import org.json.JSONArray;

/**
 * One string table: the resource md5 and language folder it belongs to, and its strings, each an
 * object with the "name" attribute and the text under "content".
 */
public class StringValuesBean implements Proguard {
    private final String md5;
    private final String lang;
    private final JSONArray strings;

    public StringValuesBean(String md5, String lang, JSONArray strings) {
        this.md5 = md5;
        this.lang = lang;
        this.strings = strings;
    }

    public String getMd5() {
        return md5;
    }

    public String getLang() {
        return lang;
    }

    public JSONArray getStrings() {
        return strings;
    }
}
