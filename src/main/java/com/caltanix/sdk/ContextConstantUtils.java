/*
 * Holds the SDK's process-wide state in static fields: game ID and key, the current user, weak
 * references to the current Activity and Context, the Application, config and parameter maps,
 * request headers, and assorted flags and constants. initialize must run first, because it creates
 * the UserInfo that getUserId and onUserInfoUpdate read. Most getters return whatever the matching
 * setter last stored. A few fill themselves on demand: getApplication falls back to reflection,
 * and getRequestHeader rebuilds from local storage. Nothing is synchronized, so every field is
 * read and written without locking.
 */
package com.caltanix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 常量与基础回调工具类
 *
 */
public class ContextConstantUtils {

    /**
     * Tag attached to every log line this class writes.
     */
    private static final String LOG_TAG = "ContextConstantUtils";

    public static final String KEY_TOKEN = "CONTEXT_UTILS_TOKEN";
    public static final String KEY_SENDER_ID = "CONTEXT_UTILS_SENDER_ID";

    /**
     * Of these storage keys, this class writes only GAMEID (in initialize) and SERVERID, LEVEL and
     * VIPLEVEL (in onUserInfoUpdate).
     */
    public static final String KEY_RECENTLY_GAMEID = "CONTEXT_UTILS_RECENTLY_GAMEID";
    public static final String KEY_RECENTLY_SERVERID = "CONTEXT_UTILS_RECENTLY_SERVERID";
    public static final String KEY_RECENTLY_USERID = "CONTEXT_UTILS_RECENTLY_USERID";
    public static final String KEY_RECENTLY_LEVEL = "CONTEXT_UTILS_RECENTLY_LEVEL";
    public static final String KEY_RECENTLY_VIPLEVEL = "CONTEXT_UTILS_RECENTLY_VIPLEVEL";

    /**
     * Activity 请求码
     */
    public static final int IMAGE_PICKER_CODE = 992;
    /**
     * Request codes derive from IMAGE_PICKER_CODE (992): crop 993, camera 994, Facebook
     * share 995, gallery 996.
     */
    public static final int IMAGE_CROP_CODE = IMAGE_PICKER_CODE + 1;
    public static final int IMAGE_CAMERA_CODE = IMAGE_PICKER_CODE + 2;
    public static final int IMAGE_FACEBOOK_SHARE = IMAGE_PICKER_CODE + 3;
    /**
     * Public mutable slot that starts as null; nothing in this class assigns or reads it.
     */
    public static Intent onNewIntent = null;
    /**
     * Messenger shares use 991, and the adjust code is 997. Together with the image codes this covers
     * 991–997 with no repeats, so a returned result can be matched to its request by code.
     */
    public static final int SHARE_TO_MESSENGER_REQUEST_CODE = 991;
    public static final int SHARE_TO_MESSENGER_REQUEST_CODE_ADJUST = 997;
    public static final int OPEN_GALLERY = IMAGE_PICKER_CODE + 4;

    public static String fpcsFileName = "";

    /**
     * 数据缓存目录
     */
    public static final String ANTI_CACHE_IMGPATH = "Anti_Cache_ImgPath";
    public static final String ANTI_NATIVE_IMGNAME = "Anti_Native_ImgName";

    //公共SDK 配置存储Map
    private static HashMap<String, String> configHashMap = new HashMap<>();

    /**
     * Weak references, so holding them here does not keep a finished Activity or Context from
     * being collected; their getters can return null afterwards.
     */
    private static WeakReference<Activity> currentActivity = null;
    private static WeakReference<Context> mContext = null;
    /**
     * Unlike the Activity and Context, this is a strong reference and stays set once
     * setApplication stores it.
     */
    private static Application application = null;

    /**
     * 是否离线游戏
     */
    public static boolean IS_OFFLINE_GAMES = false;

    /**
     * app 是否在前台
     */
    private static Boolean isAppInForeground;

    /**
     * 是否国内
     */
    public static boolean IS_CHINA = false;

    /**
     * Returned by getAcc until setAcc replaces it.
     */
    private static String acc = "APA";

    /**
     * gameID
     */
    public static String gameId;

    /**
     * gameKey
     */
    public static String gameKey;

    /**
     * 存储当前用户信息
     */
    private static UserInfo currentUser;

    /**
     * 国家码
     */
    public static String country_code = "";

    private static String ddcommonWebConfig;

    private static JSONObject fpcsToolsConfig;

    /**
     * 是否离线模式
     */
    private static boolean isOffLineMode = false;

    /**
     * Filled by setRequestHeaderHM or lazily by getRequestHeader; it never goes back to null once
     * set.
     */
    private static HashMap<String, String> requestHeaderHM = null;

    private static String externalIp;

    /**
     * 发布模式配置键
     */
    public static final String VERSION_SIGNATURE_KEY = "publishing_mode";

    /**
     * 是否版本签名模式
     */
    public static boolean IS_VERSION_SIGNATURE = false;

    /**
     * 是否身份证认证
     */
    private static boolean isIdCardVerify = false;
    /**
     * 版本号
     */
    private static final String SDK_VERSION = "7.0.35.0";
    /**
     * When non-empty, this replaces SDK_VERSION in getSdkVersion, with a "U" prefix.
     */
    public static String unitySdkVersion;

    /**
     * 是否国内媒体包
     */
    public static boolean IS_MEDIA_CN = false;

    public static boolean isShowPrivacyWindow = false;
    public static final String USER_PRIVACY_PROTOCOL = "privacy_policy_url";
    public static final String USER_SERVER_PROTOCOL = "terms_of_service_url";
    public static final String SHOW_PRIVACYPOLICY = "show_privacypolicy";
    public static final String PROMOTION_APPLICABLE = "promotion_applicable";
    public static final String DISABLE_B2B_AD_UNIT_IDS = "disable_b2b_ad_unit_ids";
    public static final String AD_MAX_KEYWORDS = "ad_max_keywords";
    public static final String AD_TOPON_CSJ_CONTROLLER = "AD_TOPON_CSJ_CONTROLLER";
    public static final String AD_TOPON_KS_CONTROLLER = "AD_TOPON_KS_CONTROLLER";
    public static final String AD_TOPON_GDT_CONTROLLER = "AD_TOPON_GDT_CONTROLLER";
    public static final String AD_TOPON_SIGMOB_CONTROLLER = "AD_TOPON_SIGMOB_CONTROLLER";
    /**
     * Public and mutable, so these default URLs hold only until some code reassigns them.
     */
    public static String USER_PRIVACY_PROTOCOL_URL = "http://www.studio.example/privacy-policy/";
    public static String USER_SERVER_PROTOCOL_URL = "https://www.studio.example/terms-of-service/";

    /**
     * 初始化基础数据
     *
     * @param gameId:游戏ID
     * @param gameKey:游戏KEY
     */
    public static void initialize(Activity activity, String gameId, String gameKey) {
        // Creates a fresh UserInfo, replacing any earlier user; getUserId and onUserInfoUpdate
        // depend on this object existing.
        currentUser = new UserInfo();
        currentActivity = new WeakReference<>(activity);

        ContextConstantUtils.gameId = gameId;
        ContextConstantUtils.gameKey = gameKey;

        // Stores the game ID under KEY_RECENTLY_GAMEID so it is still there after the in-memory
        // static fields are lost.
        LocalStorageUtils.save(activity, KEY_RECENTLY_GAMEID, gameId);
    }

    /**
     * 获取SDK配置
     *
     * @param key 参数名
     */
    public static String getConfigParams(String key) {
        // The map starts non-null, so an absent key gives null here rather than the "" fallback
        // below.
        if (configHashMap != null) {
            return configHashMap.get(key);
        }
        return "";
    }

    /**
     * 存储配置信息
     *
     * @param key    参数名
     * @param values 参数值
     */
    public static void setConfigParams(String key, String values) {
        // Recreates the map if it is null, so a put always succeeds.
        if (configHashMap == null) {
            configHashMap = new HashMap<String, String>();
        }
        configHashMap.put(key, values);
    }

    /**
     * 获取 app 是否在前台
     *
     * @return true 在前台  false 在后台
     */
    public static boolean getIsAppInForeground() {
        // Until setIsAppInForeground is called the state is unknown, and the app counts as in the
        // background.
        return Boolean.TRUE.equals(isAppInForeground);
    }

    /**
     * 设置 app 是否在前台
     */
    public static void setIsAppInForeground(boolean isAppInForeground) {
        ContextConstantUtils.isAppInForeground = isAppInForeground;
    }

    /**
     * 获取当前Activity
     */
    public static Activity getCurrentActivity() {
        // Returns null both before any Activity is set and after the referenced one has been
        // collected.
        if (currentActivity != null) {
            return currentActivity.get();
        }
        return null;
    }

    /**
     * 设置Activity
     */
    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * 获取用户 uid
     */
    public static String getUserId() {
        // Returns "" when no user exists or the uid is null or empty, so callers never get null
        // from here.
        if (getCurrentUser() != null && !TextUtils.isEmpty(getCurrentUser().getUid())) {
            return getCurrentUser().getUid();
        } else {
            return "";
        }
    }

    /**
     * 获取Application
     */
    public static Application getApplication() {
        // The reflection result is not stored in the field, so each call repeats the lookup until
        // setApplication is used.
        return application == null ? getCurApplication() : application;
    }

    /**
     * 获取此SDK版本号接口
     */
    public static String getSdkVersion() {
        // Example: after setUnitySdkVersion("2.1") this returns "U2.1"; with no value set it
        // returns SDK_VERSION.
        if (!TextUtils.isEmpty(unitySdkVersion)) {
            return String.format("U%s", unitySdkVersion);
        }
        return SDK_VERSION;
    }

    public static HashMap<String, String> getRequestHeader() {
        // When no headers are held, it tries to rebuild them from the "cg_seid" value in local
        // storage, using the current Activity as the storage context.
        if (requestHeaderHM == null || requestHeaderHM.size() <= 0) {
            Activity activity = getCurrentActivity();
            String seid = LocalStorageUtils.retrieve(activity, "cg_seid", null);
            if (!TextUtils.isEmpty(seid)) {
                HashMap<String, String> headerHm = new HashMap<>();
                headerHm.put("cg-seid", seid);
                // Goes through the setter, which stores only non-empty maps, so a non-empty seid
                // is cached and later calls skip the storage read.
                setRequestHeaderHM(headerHm);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "getRequestHeader from local");
            }
        }
        if (requestHeaderHM == null) {
            // If nothing is stored, each call returns a new empty map and the storage lookup runs
            // again on the next call.
            return new HashMap<String, String>();
        }
        // Returns the cached map itself, so changes a caller makes to it change the headers for
        // every later caller.
        return requestHeaderHM;
    }

    /**
     * Null or empty maps are ignored, so this cannot clear headers that are already set.
     */
    public static void setRequestHeaderHM(HashMap<String, String> headerHM) {
        if (headerHM != null && headerHM.size() > 0) {
            requestHeaderHM = headerHM;
        }
    }

    public static void setCurrentContext(Context context) {
        mContext = new WeakReference<>(context);
    }

    public static Context getCurrentContext() {
        if (mContext != null) {
            return mContext.get();
        }
        return null;
    }

    /**
     * Priority order: the Application (including the reflection fallback), then the stored
     * Context, then the current Activity; null when all are missing.
     */
    public static Context getActiveContext() {
        Context curContext = null;
        if (getApplication() != null) {
            curContext = getApplication();
        } else if (mContext != null && mContext.get() != null) {
            curContext = mContext.get();
        } else if (getCurrentActivity() != null) {
            curContext = getCurrentActivity();
        }
        return curContext;
    }

    /**
     * With a non-null userInfo, currentUser must already exist (from initialize or
     * setCurrentUser), because its fields are copied into that object rather than replacing it.
     */
    public static void onUserInfoUpdate(UserInfo userInfo) {
        if (userInfo != null) {
            getCurrentUser().update(
                    userInfo.getGameServerId(),
                    userInfo.getGameUserId(),
                    userInfo.getGameUserName(),
                    userInfo.getLevel(),
                    userInfo.getVipLevel(),
                    userInfo.isPaidUser()
            );
            // Saves server ID, level and VIP level as read back from currentUser after the update.
            // The uid and game user ID are not saved.
            LocalStorageUtils.save(getCurrentActivity(), ContextConstantUtils.KEY_RECENTLY_SERVERID, getCurrentUser().getGameServerId());
            LocalStorageUtils.save(getCurrentActivity(), ContextConstantUtils.KEY_RECENTLY_LEVEL, getCurrentUser().getLevel());
            LocalStorageUtils.save(getCurrentActivity(), ContextConstantUtils.KEY_RECENTLY_VIPLEVEL, getCurrentUser().getVipLevel());
        }
        // Runs even when userInfo is null, so the log line does not prove anything changed.
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .logs("User information updated ")
                .build());
    }

    /**
     * Looks up the Application through ActivityThread.currentApplication and, if that gives null,
     * through AppGlobals.getInitialApplication. Both calls share one try, so an exception in the
     * first skips the second. Any exception is printed and null is returned.
     */
    private static Application getCurApplication() {
        Application application = null;
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Method method = atClass.getDeclaredMethod("currentApplication");
            method.setAccessible(true);
            application = (Application) method.invoke(null);
            if (application == null) {
                Class<?> acClass = Class.forName("android.app.AppGlobals");
                Method currentApplication = acClass.getDeclaredMethod(
                        "getInitialApplication");
                currentApplication.setAccessible(true);
                application = (Application) currentApplication.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return application;
    }

    /**
     * Creates the pool on first use. It logs the value passed in and then the value read back
     * after the put.
     */
    public static void setNormalKV(String k, Object v) {
        if (commonParamsPool == null) {
            commonParamsPool = new HashMap<>();
        }
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[CG-BASE-FUNC] setNormalKV：" + k + "--" + v);
        commonParamsPool.put(k, v);
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[CG-BASE-FUNC] setNormalKV commonParamsPool：" + k + "--" + commonParamsPool.get(k));
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value; only the log
     * line tells them apart.
     */
    public static Object getNormalKV(String k) {
        Object o = null;
        if (commonParamsPool != null && commonParamsPool.containsKey(k)) {
            o = commonParamsPool.get(k);
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[CG-BASE-FUNC] getNormalKV commonParamsPool：" + k + "--" + o);
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[CG-BASE-FUNC] getNormalKV commonParamsPool：" + k + "-- null");
        }
        return o;
    }

    /**
     * Declared after its users and left null until the first setNormalKV call.
     */
    private static HashMap<String, Object> commonParamsPool;


    //-------------------------------------getter-------------------------------------

    public static String getAcc() {
        return acc;
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static String getDdcommonWebConfig() {
        return ddcommonWebConfig;
    }

    public static String getExternalIp() {
        return externalIp;
    }

    public static JSONObject getFpcsToolsConfig() {
        return fpcsToolsConfig;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getGameKey() {
        return gameKey;
    }

    public static boolean isIdCardVerify() {
        return isIdCardVerify;
    }

    public static boolean isOffLineMode() {
        return isOffLineMode;
    }

    //-------------------------------------setter-------------------------------------

    public static void setAcc(String acc) {
        ContextConstantUtils.acc = acc;
    }

    /**
     * Once this is set, getApplication and getActiveContext return it without reflection.
     */
    public static void setApplication(Application application) {
        ContextConstantUtils.application = application;
    }

    /**
     * Accepts null, and then getUserId returns "" until a user is set again.
     */
    public static void setCurrentUser(UserInfo currentUser) {
        ContextConstantUtils.currentUser = currentUser;
    }

    public static void setDdcommonWebConfig(String ddcommonWebConfig) {
        ContextConstantUtils.ddcommonWebConfig = ddcommonWebConfig;
    }

    @Deprecated
    public static void setExternalIp(String externalIp) {
        ContextConstantUtils.externalIp = externalIp;
    }

    public static void setFpcsToolsConfig(JSONObject fpcsToolsConfig) {
        ContextConstantUtils.fpcsToolsConfig = fpcsToolsConfig;
    }

    public static void setIsIdCardVerify(boolean isIdCardVerify) {
        ContextConstantUtils.isIdCardVerify = isIdCardVerify;
    }

    public static void setIsOffLineMode(boolean isOffLineMode) {
        ContextConstantUtils.isOffLineMode = isOffLineMode;
    }

    /**
     * A null or empty value makes getSdkVersion return SDK_VERSION again.
     */
    public static void setUnitySdkVersion(String unitySdkVersion) {
        ContextConstantUtils.unitySdkVersion = unitySdkVersion;
    }
}
