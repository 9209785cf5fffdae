/*
 * Chooses, fetches and caches the localized string table the SDK uses. setGameLanguage stores the
 * language code and switches the app Resources locale. If a resource md5 is already stored, it
 * then calls requestResource. requestResourceMd5 reads a CDN config, saves a changed md5 to local
 * storage, and also calls requestResource. requestResource turns the language code into a
 * resource-folder suffix. It serves the table from the database when one is cached under that md5
 * and suffix; otherwise it downloads XML, converts it to JSON, stores it and keeps it in memory.
 * setDefaultResource instead fills the in-memory table from a bundled asset. The language code and
 * current table are static state shared by all these paths.
 */
package com.caltanix.sdk.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.db.bean.StringValuesBean;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.internal.CGStringRequest;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageResourceUtils implements Proguard {

    private static final String LOG_TAG = LanguageResourceUtils.class.getSimpleName();
    public static final String RESOURCE_MD5 = "cb98cefe9edc12b878739a2b26546e1a";

    /**
     * Filled on demand from RuntimeConstantsUtils when empty. setGameLanguage overwrites it,
     * possibly with null.
     */
    private static String gameLanguageCode;
    /**
     * The current table. It is only replaced by non-null values through setStringBean, so once set
     * it stays set.
     */
    private static StringValuesBean stringBean;

    public static void setGameLanguage(SystemUtil.CGLanguage language) {
        LogUtil.terminal(
                new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d).methodName("setGameLanguage")
                        .eTag("sdk-set-language")
                        .eventParams("language :" + language)
                        .logs("setGameLanguage language code = " + language)
                        .build());

        // When the code is null, the locale change is skipped, but the null is still stored.
        // getGameLanguageCode then falls back to RuntimeConstantsUtils.
        String languageCode = SystemUtil.getLanguageCode(language);
        setGameLanguageCode(languageCode);
        if (languageCode != null) {
            Resources resources = ContextConstantUtils.getActiveContext().getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            // The two Chinese codes map to region-bearing Locale constants. Any other code becomes
            // a language-only Locale; for example, "fr" gives new Locale("fr").
            if (languageCode.equals("zh_CN")) {
                config.locale = Locale.SIMPLIFIED_CHINESE;
            } else if (languageCode.equals("zh_TW")) {
                config.locale = Locale.TRADITIONAL_CHINESE;
            } else {
                config.locale = new Locale(languageCode);
            }
            resources.updateConfiguration(config, displayMetrics);
        }

        // The download only starts when an md5 was saved earlier. On a run with none stored, the
        // table waits for requestResourceMd5.
        String resourceMd5 = LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), "resource_md5", null);
        if (!TextUtils.isEmpty(resourceMd5)) {
            requestResource(resourceMd5, languageCode);
        }
    }

    public static void requestResource(String resourceMd5, String langCode) {
        // Null or empty falls back to the device language. The mapping below yields folder
        // suffixes in the Android qualifier style, such as "pt-rBR". For example, "zh" with device
        // country "CN" gives "zh-rCN", "zh" with country "HK" gives "zh-rTW", and "fr" stays "fr".
        if (TextUtils.isEmpty(langCode)) {
            langCode = Locale.getDefault().getLanguage();
        }

        //由于Locale.getDefault().getLanguage() 与配置文件名中的语言格式不对应，手动转义下语言代码
        String resourceLang = "";

        if (langCode.equals(SystemUtil.getLanguageCode(SystemUtil.CGLanguage.Portuguese))) {
            resourceLang = "pt-rBR";
        } else if (langCode.equals(SystemUtil.getLanguageCode(SystemUtil.CGLanguage.SimplifiedChinese))) {
            resourceLang = "zh-rCN";
        } else if (langCode.equals(SystemUtil.getLanguageCode(SystemUtil.CGLanguage.TraditionalChinese))) {
            resourceLang = "zh-rTW";
        } else {//语言代码为zh时按地区区分简繁
            if (langCode.equals("zh")) {
                if (Locale.getDefault().getCountry().equals("CN")) {
                    resourceLang = "zh-rCN";
                } else {
                    resourceLang = "zh-rTW";
                }
            } else {
                resourceLang = langCode;
            }
        }
        // The database cache is keyed by md5 plus suffix. A new md5 saved by requestResourceMd5
        // therefore misses here and forces a fresh download.
        if (CGDBInstance.getInstance().languageStrHasExist(resourceMd5, resourceLang)) {
            LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG, String.format(Locale.getDefault(),"requestResource hasExist md5:%s,langcode:%s", resourceMd5, langCode));

            setStringBean(CGDBInstance.getInstance().getStringBean(resourceMd5, resourceLang));
            return;
        }

        String url = RuntimeConstantsUtils.getResourceEndpoint(resourceMd5, resourceLang);
        // resourceLang is assigned above, so the anonymous listener needs this final copy.
        final String finalResourceLang = resourceLang;
        CGStringRequest request = new CGStringRequest(Request.Method.GET, url, "", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null body is ignored, leaving both the current table and the database
                // unchanged.
                if (response == null) {
                    return;
                }
                XmlToJson convert = new XmlToJson.Builder(response).build();
                JSONObject jsonObject = convert.toJson();
                LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG, "json:" + LogUtil.getJsonFormat(jsonObject.toString(), ""));
                try {
                    // Expects XML with a resources root holding string elements. A JSONException
                    // here leaves the database and the in-memory table as they were.
                    StringValuesBean stringValuesBean = new StringValuesBean(resourceMd5, finalResourceLang, jsonObject.getJSONObject("resources").getJSONArray("string"));
                    // Saved to the database before use, so later calls with the same md5 and
                    // suffix take the cache branch without a network request.
                    CGDBInstance.getInstance().addStringBean(stringValuesBean);
                    setStringBean(stringValuesBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.terminal(
                        new CGNormalReportLog.Builder(CGNormalReportLog.CORE_MODULE, LOG_TAG)
                                .logLevel(CGLog.LogLevel.d).logs("requestProConfig error:" + volleyError.getMessage()).build());
            }
        });
        // Volley's DefaultRetryPolicy with a 2500 ms initial timeout, at most 2 retries, and the
        // default backoff multiplier stretching the timeout on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(2500, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        NetworkUtils.add(request);

    }

    public static void requestResourceMd5() {

        // The config URL is the CDN base, then the environment, then "/config.json".
        String url = RuntimeConstantsUtils.getResourceCdnUrl() + RuntimeConstantsUtils.getEnvironment() + "/config.json";
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("service_name", "cdn_request");
        CGJsonRequest request = new CGJsonRequest(Request.Method.GET, url, header, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG, response.toString());

                if (response == null) {
                    LogUtil.terminal(LogUtil.LogType.e,null,LOG_TAG, "response is null");
                    return;
                }

                String key = "resource_md5";
                try {
                    // Without a "resource" object, nothing is saved or requested. The md5 is
                    // written only when none is stored or it differs from the stored one.
                    if (response.has("resource")) {
                        JSONObject resourceJo = response.getJSONObject("resource");
                        if (resourceJo.has("md5") ) {
                            String resourceMd5 = LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), key, null);
                            String newResourceMd5 = resourceJo.getString("md5");
                            if (TextUtils.isEmpty(resourceMd5) || !resourceMd5.equals(newResourceMd5)) {
                                //保存了新的md5 先存储
                                LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), key, newResourceMd5);
                            }
                        }

                        // Read back from storage, so a stored md5 is still used when the config
                        // has "resource" but no "md5".
                        String resourceMd5 = LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), key, null);
                        if (!TextUtils.isEmpty(resourceMd5)) {
                            // getGameLanguageCode may fill the code from runtime constants when
                            // setGameLanguage has not set it.
                            requestResource(resourceMd5, getGameLanguageCode());
                        }

                    }
                } catch (Exception e) {
                    // Catching Exception covers JSON errors as well as anything thrown while
                    // starting requestResource.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.terminal(new CGNormalReportLog.Builder(CGNormalReportLog.CORE_MODULE, LOG_TAG)
                        .logLevel(CGLog.LogLevel.d).logs("requestProConfig error:" + volleyError.getMessage()).build());
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(2500, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkUtils.add(request);
    }

    /**
     * 使用应用内置的默认资源
     */
    public static void setDefaultResource() {

        LogUtil.terminal(
                new CGNormalReportLog.Builder(CGNormalReportLog.CORE_MODULE,LOG_TAG)
                        .logLevel(CGLog.LogLevel.d).logs("setDefaultResource call").build());
        try {
            // Uses the same language-to-suffix mapping as requestResource, but reads from app
            // assets instead of the database or network.
            String langcode = getGameLanguageCode();
            if (TextUtils.isEmpty(langcode)) {
                //如果没有设置过
                langcode = Locale.getDefault().getLanguage();
            }
            String resourcePath;

            //由于Locale.getDefault().getLanguage() 与配置文件名中的语言格式不对应，手动转义下语言代码
            String lang = "";
            if (langcode.equals(SystemUtil.getLanguageCode(SystemUtil.CGLanguage.Portuguese))) {
                lang = "pt-rBR";
            } else if (langcode.equals(SystemUtil.getLanguageCode(SystemUtil.CGLanguage.SimplifiedChinese))) {
                lang = "zh-rCN";
            } else if (langcode.equals(SystemUtil.getLanguageCode(SystemUtil.CGLanguage.TraditionalChinese))) {
                lang = "zh-rTW";
            } else {//语言代码为zh时按地区区分简繁
                if (langcode.equals("zh")) {
                    if (Locale.getDefault().getCountry().equals("CN")) {
                        lang = "zh-rCN";
                    } else {
                        lang = "zh-rTW";
                    }
                } else {
                    lang = langcode;
                }
            }

            // For example, code "fr" gives "res/values-fr/fp__strings.xml". The English check
            // below tests the unmapped code and switches to the unqualified values folder.
            resourcePath = String.format("res/values-%s/fp__strings.xml", lang);

            if ("en".equals(langcode)) {
                resourcePath = "res/values/fp__strings.xml";
            }
            // A missing asset throws IOException, which the catch below absorbs, leaving the
            // current table unchanged.
            String content = LibIOUtils.toString(ContextConstantUtils.getActiveContext().getAssets().open(resourcePath), "UTF-8");
            XmlToJson convert = new XmlToJson.Builder(content).build();
            JSONObject jsonObject = convert.toJson();
            // Always tagged with RESOURCE_MD5 and "en", whatever folder was read. It is not
            // written to the database.
            StringValuesBean stringValuesBean = new StringValuesBean(RESOURCE_MD5, "en", jsonObject.getJSONObject("resources").getJSONArray("string"));
            setStringBean(stringValuesBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Never returns null. When no table has loaded, it builds an empty one with the stored md5 and
     * current language code. That fallback is not cached, so each call creates a new object.
     */
    public static StringValuesBean getStringBean() {
        String resourceMd5 = LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), "resource_md5", null);
        return stringBean != null ? stringBean : new StringValuesBean(resourceMd5, getGameLanguageCode(), new JSONArray());
    }

    public static String getGameLanguageCode() {
        // A null or empty value makes every call ask RuntimeConstantsUtils again until a non-empty
        // code is obtained.
        if (TextUtils.isEmpty(gameLanguageCode)) {
            gameLanguageCode = RuntimeConstantsUtils.getLanguageCode();
        }
        return gameLanguageCode;
    }

    public static void setGameLanguageCode(String languageCode) {
        gameLanguageCode = languageCode;
    }

    public static void setStringBean(StringValuesBean stringBean) {
        // Null is ignored, so a failed load keeps the previous table.
        if (stringBean != null) {
            LanguageResourceUtils.stringBean = stringBean;
        }
    }
}
