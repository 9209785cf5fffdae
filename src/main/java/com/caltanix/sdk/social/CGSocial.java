/*
 * Keeps one helper per configured social login type and routes calls to it. initialize reads the
 * type list from "adapters_v2", or from "adapters" when that key is missing. It loads each helper
 * class by reflection, initializes it with the JSON object stored under the type's own key, and
 * stores it by lowercased type. It also publishes the configured, verifiable and recommended type
 * lists to CGDataControl. After that, login, logout and isUserLoggedIn find the helper from the
 * bundle's "social_type", and each lifecycle and event callback is forwarded to every stored
 * helper.
 */
package com.caltanix.sdk.social;

import android.content.Intent;
import android.os.Bundle;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CGSocial extends BaseModule {

  private Map<String, BaseSocialHelper> socialHelpers = new HashMap<>();

  private static final String SOCIAL_MODULE = "social";
  private static final String LOG_TAG = CGSocial.class.getSimpleName();
  /**
   * Formats to "7.0.21.0.0" and is only written to the startup log.
   */
  private static final String SUB_MODULE_VERSION = String.format("%s.%s", "7.0.21.0", 0);

  /**
   * If neither adapter key exists, getJSONArray throws and the exception leaves initialize with
   * moduleInitialized still false. A failure for a single type is only logged, and the loop moves
   * on.
   */
  @Override
  public void initialize(JSONObject config) throws Exception {
    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,SOCIAL_MODULE)
            .logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s",LOG_TAG,SUB_MODULE_VERSION))
            .build());

    List<String> socialTypeList = new ArrayList<>();
    List<String> verifiableSocialTypeList = new ArrayList<>();
    JSONArray array;
    if (!config.has("adapters_v2")) {
      array = config.getJSONArray("adapters");
    } else {
      array = config.getJSONArray("adapters_v2");
    }
    //1. init each type
    for (int i = 0; i < array.length(); i++) {
      // Lowercased with Locale.ROOT, the same way login, logout and isUserLoggedIn
      // lowercase "social_type", so lookups match.
      String type = array.getString(i).toLowerCase(Locale.ROOT);

      try {
        // Types are added to both lists before loading. A type whose helper fails to load or
        // initialize is therefore still reported as configured and verifiable, but it has no entry
        // in socialHelpers, and calls for it do nothing.
        socialTypeList.add(type);
        verifiableSocialTypeList.add(type);
        JSONObject typeConfig = config.getJSONObject(type);
        BaseSocialHelper helper = getHelper(type);
        helper.initialize(typeConfig);
        socialHelpers.put(type, helper);
      } catch (Exception e) {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,SOCIAL_MODULE)
                .logLevel(CGLog.LogLevel.d).logs(type + (" module init fail，check config again - Exception:"+e.getMessage()))
                .build());
      }
    }

    //1.1 init verifiable type
    CGDataControl.setVerifiableSocialTypeList(verifiableSocialTypeList);

    // Types listed under "adapters_unloading" join only the full type list. No helper is created
    // for them, and they are not marked verifiable.
    if (config.has("adapters_unloading")){
      JSONArray unloadingArray = config.getJSONArray("adapters_unloading");
      for (int i = 0; i < unloadingArray.length(); i++) {
        String type = unloadingArray.getString(i).toLowerCase(Locale.ROOT);
        socialTypeList.add(type);
      }
    }

    // The list is handed over only when it is non-empty. With no types at all, setTypeList is not
    // called.
    if (socialTypeList.size() > 0){
      CGDataControl.setTypeList(socialTypeList);
    }

    //2. init recommend list
    List<String> recommendList = new ArrayList<>();

    if (config.has("recommend_adapters")){
      JSONArray recommendArray = config.getJSONArray("recommend_adapters");
      for (int i = 0; i < recommendArray.length(); i++) {
        String type = recommendArray.getString(i).toLowerCase(Locale.ROOT);
        recommendList.add(type);
      }

      if (recommendList.size() > 0){
        CGDataControl.setRecommendList(recommendList);
      }
    }

    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,SOCIAL_MODULE)
            .logLevel(CGLog.LogLevel.d).logs("Enabled helpers: " + socialHelpers.keySet())
            .build());

    // This flag is set last, so isHelperEnabled reports false for every type until the whole setup
    // above has run.
    moduleInitialized = true;


  }

  @Override
  public boolean isHelperEnabled(String type) {
    return isModuleInitialized() && socialHelpers.containsKey(type) &&
        socialHelpers.get(type).isHelperInitialized();
  }


  public void login(Bundle params, CGCallback callback) {
    // The bundle must carry "social_type", since a missing value makes toLowerCase throw a
    // NullPointerException. An unknown type is ignored, and the callback is never called.
    String type = params.getString("social_type").toLowerCase(Locale.ROOT);
    BaseSocialHelper helper = socialHelpers.get(type);
    if (helper != null) {
      helper.login(callback);
    }
  }

  public void logout(Bundle params) {
    String type = params.getString("social_type").toLowerCase(Locale.ROOT);
    BaseSocialHelper helper = socialHelpers.get(type);
    if (helper != null) {
      helper.logout();
    }
  }

  public boolean isUserLoggedIn(Bundle params) {
    String type = params.getString("social_type").toLowerCase(Locale.ROOT);
    BaseSocialHelper helper = socialHelpers.get(type);
    return helper != null && helper.isUserLoggedIn();
  }

  /**
   * Loads the helper by its class name and calls its static getInstance. Example: "facebook" gives
   * com.caltanix.sdk.social.facebook.CGFacebookHelper. An empty type throws at charAt(0).
   */
  private BaseSocialHelper getHelper(String moduleType)
      throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
      InvocationTargetException {
    // Lowercasing again keeps the package segment lowercase even when a caller passes mixed case.
    // Only the first letter is then uppercased for the class name.
    String type = moduleType.toLowerCase(Locale.ROOT);
    return (BaseSocialHelper) ReflectionUtils
        .invokeStaticMethod(String.format("com.caltanix.sdk.social.%s.CG%c%sHelper", type, Character
                .toUpperCase(type.charAt(0)), type.substring(1)), "getInstance",
            null);
  }

  @Override
  public void onResume() {
    for (String type : socialHelpers.keySet()) {
      BaseSocialHelper helper = socialHelpers.get(type);
      if (helper != null) {
        helper.onResume();
      }
    }
  }

  @Override
  public void onDestroy() {
    for (String type : socialHelpers.keySet()) {
      BaseSocialHelper helper = socialHelpers.get(type);
      if (helper != null) {
        helper.onDestroy();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    for (String type : socialHelpers.keySet()) {
      BaseSocialHelper helper = socialHelpers.get(type);
      if (helper != null) {
        helper.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  @Override
  public void onUserLogin(String userId) {
    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,SOCIAL_MODULE)
            .logLevel(CGLog.LogLevel.d).logs("social onUserLogin: " + userId)
            .build());
    for (String type : socialHelpers.keySet()) {
      BaseSocialHelper helper = socialHelpers.get(type);
      if (helper != null) {
        helper.onUserLogin(userId);
      }
    }
  }

  @Override
  public void onTraceData(String eventType, JSONObject eventData, int index) {
    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,SOCIAL_MODULE)
            .logLevel(CGLog.LogLevel.d)
            .logs(String.format("social onTraceData eventName: %s , params :%s , whichDataChannel:%d"
                  , eventType, eventData != null ? eventData.toString() : "null", index))
            .build());
    for (String type : socialHelpers.keySet()) {
      BaseSocialHelper helper = socialHelpers.get(type);
      if (helper != null) {
        helper.onTraceData(eventType, eventData, index);
      }
    }
  }

  @Override
  public void onSocialLogin(String type, CGCallback callback) {
    BaseSocialHelper helper = socialHelpers.get(type);
    if (helper != null) {
      helper.login(callback);
    }
  }

  @Override
  public void onSocialUserUpdate(String type, CGCallback callback) {
    BaseSocialHelper helper = socialHelpers.get(type);
    if (helper != null) {
      helper.userUpdate(callback);
    }
  }

  /**
   * Created eagerly when the class loads. getInstance always returns this one object, so every
   * caller shares the same socialHelpers map.
   */
  private static final CGSocial instance = new CGSocial();

  public static CGSocial getInstance() {
    return instance;
  }
}
