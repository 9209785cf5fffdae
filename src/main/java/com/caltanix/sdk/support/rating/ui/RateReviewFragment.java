/*
 * Shows the rating dialog once per call and routes the user's choice to the rating listener.
 * showDialog builds a Dialog from a layout and style looked up by name and hides the rate and
 * feedback buttons unless their extras are true. It then gives all three buttons handlers that
 * share one event id; each handler notifies the listener if one is registered and then calls
 * dismiss.
 */
package com.caltanix.sdk.support.rating.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.caltanix.sdk.support.rating.CGRatingHelper;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.UUID;

/**
 * The rate dialog over the activity. Its options come from the extras CGRatingHelper writes on the
 * activity's intent: "url" (the store page), "rateEnabled", "helpEnabled" and "theme" (a style
 * name). Each button tells the registered OnAlertToRateListener, with one event id per showing,
 * and closes the dialog.
 */
public class RateReviewFragment {
    private static final String LOG_TAG = "RateReviewFragment";
    private static final String DEFAULT_THEME = "cg_rate_dialog";

    private final Activity mActivity;
    private Dialog mDialog;

    public RateReviewFragment(Activity activity) {
        this.mActivity = activity;
    }

    public void showDialog() {
        // A call while the dialog is up does nothing, so no second dialog or event id is made.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        Intent extras = mActivity.getIntent();
        final String url = extras.getStringExtra("url");
        final String eventId = UUID.randomUUID().toString();
        String theme = extras.getStringExtra("theme");
        // A missing or empty theme extra uses DEFAULT_THEME; getStyleId gives 0 for a name with no
        // style.
        int themeId = ResourceUtils.getStyleId(mActivity, TextUtils.isEmpty(theme) ? DEFAULT_THEME : theme);
        if (themeId == 0) {
            // An unknown style name falls back to the SDK's own theme.
            themeId = ResourceUtils.getStyleId(mActivity, DEFAULT_THEME);
        }

        mDialog = new Dialog(mActivity, themeId);
        mDialog.setContentView(ResourceUtils.getLayoutId(mActivity, "cg_rate_review"));
        // A touch outside does not close the dialog, so such a touch reports nothing to the
        // listener.
        mDialog.setCanceledOnTouchOutside(false);

        View rate = mDialog.findViewById(ResourceUtils.getId(mActivity, "cg_rate_rate"));
        View feedback = mDialog.findViewById(ResourceUtils.getId(mActivity, "cg_rate_feedback"));
        View close = mDialog.findViewById(ResourceUtils.getId(mActivity, "cg_rate_close"));
        // An extra that is absent reads as false, which hides its button.
        rate.setVisibility(extras.getBooleanExtra("rateEnabled", false) ? View.VISIBLE : View.GONE);
        feedback.setVisibility(extras.getBooleanExtra("helpEnabled", false) ? View.VISIBLE : View.GONE);

        rate.setOnClickListener(v -> {
            // The listener is read at click time, so one set after showDialog still hears the
            // click; with none set, the button still acts and closes the dialog.
            CGRatingHelper.OnAlertToRateListener listener = CGRatingHelper.getInstance().getRateListener();
            if (listener != null) {
                listener.onRateAction(eventId);
            }
            // Without a url only the listener is told; the url is trimmed so surrounding spaces do
            // not reach Uri.parse.
            if (!TextUtils.isEmpty(url)) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
            }
            dismiss();
        });
        feedback.setOnClickListener(v -> {
            CGRatingHelper.OnAlertToRateListener listener = CGRatingHelper.getInstance().getRateListener();
            if (listener != null) {
                listener.onFeedbackAction(eventId);
            }
            dismiss();
        });
        close.setOnClickListener(v -> {
            CGRatingHelper.OnAlertToRateListener listener = CGRatingHelper.getInstance().getRateListener();
            if (listener != null) {
                listener.onCloseUIAction(eventId);
            }
            dismiss();
        });

        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "showDialog")
                .logLevel(CGLog.LogLevel.d)
                .logs("rate dialog for " + url)
                .build());
        mDialog.show();
    }

    /**
     * Does nothing if no dialog was built or it is already closed.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
