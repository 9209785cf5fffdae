package com.caltanix.sdk.caffeine;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Base class for caffeine helper
 * Caffeine模块中adapter的基类
 */
public abstract class BaseCaffeineHelper {
    /**
     * The configuration provided for this helper
     * 配置此adapter使用的配置项
     */
    protected JSONObject helperConfig;

    /**
     * Boolean flag indicates this helper was successfully initialized.
     * 标示此adapter是否初始化成功的Boolean值
     */
    protected boolean helperInitialized;

    /**
     * When the module config has no section for this helper, it receives an empty JSONObject.
     */
    public abstract void initialize(JSONObject configuration) throws Exception;

    /**
     * Get the name of the third-party helper, for example, appsflyer (case-insensitive)
     * 获取第三方adapter的名字
     */
    public String getHelperName() {
        // Removes every "CG" and "Helper" anywhere in the simple name, not only the prefix and
        // suffix, then lowercases. For example, CGAppsflyerHelper becomes "appsflyer".
        return this.getClass().getSimpleName().replaceAll("CG|Helper", "").toLowerCase(Locale.ROOT);
    }


    public JSONObject getHelperConfig() {
        return helperConfig;
    }

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public void onResume() {
    }

    /**
     * On Start - on the start of current activity's onStart()
     * onStart - 需要响应当前activity在onStart()时需要执行的操作
     */
    public void onStart() {
    }

    /**
     * On User Login - after user's login success
     * 在用户登录成功的情况下需要执行的操作
     *
     * @param uid
     */
    public void onUserLogin(String uid) {
    }
}
