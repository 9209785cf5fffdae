/*
 * Shows app-rating prompts for the current activity and can launch the Play in-app review flow.
 * initialize reads the package name from config, creates a ReviewManager and asynchronously
 * requests the ReviewInfo that inAppReview later needs. Every public rating action returns early
 * with a log until initialize has run. showRateAlert passes its settings to RateReviewFragment as
 * extras on the current activity's intent, while gotoRating opens the store page directly. The
 * shared instance keeps one fragment, which onStop dismisses and onDestroy or setRateTheme drop so
 * that the next alert builds a new one.
 */
package com.caltanix.sdk.support.rating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.support.BaseSupportHelper;
import com.caltanix.sdk.support.CGSupport;
import com.caltanix.sdk.support.rating.ui.RateReviewFragment;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CGRatingHelper extends BaseSupportHelper {
    private final static String LOG_TAG = "CGRatingHelper";
    private final static String SUB_MODULE_VERSION = String.format("%s.%s", "7.0.8.0", 0);

    /**
     * Eagerly created single instance; the private constructor keeps it the only one.
     */
    private final static CGRatingHelper instance = new CGRatingHelper();

    private CGRatingHelper() {
    }

    public static CGRatingHelper getInstance() {
        return instance;
    }

    /**
     * Each callback receives an event id; this class only stores and hands out the listener and
     * never calls it.
     */
    public interface OnAlertToRateListener {
        void onFeedbackAction(String eventId);

        void onRateAction(String eventId);

        void onCloseUIAction(String eventId);
    }

    /**
     * Set at the end of initialize, after the review request has started but possibly before it
     * completes.
     */
    private boolean isModuleInitialized = false;

    private static OnAlertToRateListener rateListener = null;

    private static String mRatingTheme = null;

    public OnAlertToRateListener getRateListener() {
        return rateListener;
    }

    /**
     * Once true it stays true; while false, each showRateAlert asks CGSupport again, so it can
     * turn on later.
     */
    private boolean helpEnabled;

    /**
     * The app id is appended to this base to form the store page URL.
     */
    private static String RATE_URL = "https://play.google.com/store/apps/details?id=";

    private ReviewManager mInAppReviewManager;

    /**
     * Stays null until requestReviewFlow succeeds; inAppReview returns early while it is null.
     */
    private ReviewInfo mReviewInfo;

    /**
     * Compared with the running app's package in startRateFragment to decide rateEnabled.
     */
    private String mPkgName;

    /**
     * Created lazily and reused across alerts until onDestroy or setRateTheme clears it.
     */
    private RateReviewFragment mFragment;

    @Override
    public void initialize(JSONObject config) throws Exception {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "initialize")
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION))
                .build());

        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "initialize")
                .logLevel(CGLog.LogLevel.d)
                .logs("caltanix rating init!")
                .build());

        // getString throws if the key is absent, so initialize fails before the module is marked
        // initialized.
        mPkgName = config.getString("pkgname");

        Activity activity = ContextConstantUtils.getCurrentActivity();

        mInAppReviewManager = ReviewManagerFactory.create(activity);
        // The request is asynchronous; an inAppReview call made before it completes finds
        // mReviewInfo null and returns.
        Task<ReviewInfo> request = mInAppReviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            try {
                if (task.isSuccessful()) {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "initialize")
                            .logLevel(CGLog.LogLevel.d)
                            .logs("request.addOnCompleteListener success")
                            .build());

                    mReviewInfo = task.getResult();
                } else {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "initialize")
                            .logLevel(CGLog.LogLevel.d)
                            .logs("flow.addOnCompleteListener failed")
                            .build());
                }
            } catch (Exception e) {
                // The exception is caught and not rethrown, so mReviewInfo keeps its previous
                // value.
                e.fillInStackTrace();
            }
        });

        // Set even though the review request may still be pending or may later fail.
        isModuleInitialized = true;
    }

    public void showRateAlert(final String appId) {
        if (!isModuleInitialized) {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "showRateAlert")
                    .logLevel(CGLog.LogLevel.d)
                    .logs("[caltanix error]: rating module isn`t inited")
                    .build());

            return;
        }

        if (!helpEnabled) {
            helpEnabled = CGSupport.getInstance().isHelperEnabled("helpshift");
        }

        // For example, app id "a.b" gives the store URL ending in "id=a.b".
        startRateFragment(RATE_URL + appId);
    }

    public void gotoRating(final String appId) {
        if (!isModuleInitialized) {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "gotoRating")
                    .logLevel(CGLog.LogLevel.d)
                    .logs("[caltanix error]: rating module isn`t inited")
                    .build());

            return;
        }

        // The store intent is opened directly; no fragment is involved on this path.
        gotoRateApp((RATE_URL + appId).trim());
        // Runs right after gotoRateApp, whether or not an app handled the intent.
        sendActionEvent("reviewed");
    }

    public void inAppReview(Activity activity) {
        if (!isModuleInitialized) {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "inAppReview")
                    .logLevel(CGLog.LogLevel.d)
                    .logs("[caltanix error]: rating module isn`t inited")
                    .build());

            return;
        }

        if (mInAppReviewManager == null) {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "inAppReview")
                    .logLevel(CGLog.LogLevel.d)
                    .logs("[caltanix error]: rating mInAppReviewManager isn null")
                    .build());

            return;
        }

        if (mReviewInfo == null) {
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "inAppReview")
                    .logLevel(CGLog.LogLevel.d)
                    .logs("[caltanix error]: rating mReviewInfo isn null")
                    .build());

            return;
        }

        // The review flow is launched on the UI thread, and its completion listener only logs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Task<Void> flow = mInAppReviewManager.launchReviewFlow(activity, mReviewInfo);
                flow.addOnCompleteListener(task -> {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "inAppReview")
                            .logLevel(CGLog.LogLevel.d)
                            .logs("flow.addOnCompleteListener success")
                            .build());
                });
            }
        });
    }

    private void startRateFragment(String url) {
        Activity activity = ContextConstantUtils.getCurrentActivity();
        // This intent is only used to check that some app can handle the URL; the fragment is
        // shown instead of starting it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url.trim()));
        }
        // Settings travel as extras on the host activity's own intent; helpEnabled is written on
        // every call, and the other extras only when their conditions hold, so earlier values stay
        // on that intent.
        activity.getIntent().putExtra("helpEnabled", helpEnabled);
        // Nothing is shown when the URL is empty or no installed app handles it.
        if (!TextUtils.isEmpty(url) && intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.getIntent().putExtra("url", url);

            if (mRatingTheme != null) {
                activity.getIntent().putExtra("theme", mRatingTheme);
            }

            // rateEnabled is set only when the running app's package equals the configured
            // pkgname.
            if (activity.getPackageName().equals(mPkgName)) {
                activity.getIntent().putExtra("rateEnabled", true);
            }

            // A reused fragment keeps the activity it was first created with.
            if (mFragment == null) {
                mFragment = new RateReviewFragment(activity);
            }

            mFragment.showDialog();
        }
    }

    /**
     * Does nothing when the URL is empty or no app can handle it.
     */
    void gotoRateApp(String url) {
        if (!TextUtils.isEmpty(url)) {
            Activity activity = ContextConstantUtils.getCurrentActivity();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    void sendActionEvent(String response) {
        final Map<String, Object> props = new HashMap<>();
        // The type is always "periodic", and the response comes from the caller, e.g. "reviewed"
        // from gotoRating.
        props.put("type", "periodic");
        props.put("response", response);
    }

    @Override
    public void onStop() {
        if (mFragment != null) {
            // Dismisses but keeps the instance, so the next alert reuses it.
            mFragment.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if (mFragment != null) {
            mFragment = null;
        }
    }

    public void registerRateListener(OnAlertToRateListener listener) {
        // Static, so each call replaces the previous listener; passing null clears it.
        CGRatingHelper.rateListener = listener;
    }

    public void setRateTheme(String theme) {
        mRatingTheme = theme;
        // Dropping the fragment makes the next showRateAlert construct a new one after the theme
        // extra has been set.
        if (mFragment != null) {
            mFragment = null;
        }
    }

}
