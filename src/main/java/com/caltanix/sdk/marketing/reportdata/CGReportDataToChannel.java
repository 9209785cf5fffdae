/*
 * Polls a report host for purchase reports tied to recent provider order ids, hands each report
 * flagged for sending to a registered callback, then tells the host it was handled. A new order id
 * goes into the shared ProviderIdContainer, and a fetch is scheduled on the GetData thread after
 * the initial delay. Each fetch either removes answered ids or schedules a retry with exponential
 * backoff. Once the retry budget is spent, the container is cleared. Reports are delivered on a
 * separate ReportData thread after their own delay. setConfig must supply the host and paths
 * before any fetch is sent, and the callback must be set before delivery.
 */
package com.caltanix.sdk.marketing.reportdata;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.utils.ChannelUtil;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One process-wide instance. Its two handler threads are started in the constructor and never quit
 * by this class.
 */
public class CGReportDataToChannel {

    /**
     * The only message code that requestDataHandler acts on. Its obj carries the isPayCall flag as
     * a Boolean.
     */
    private static final int REQUEST_REPORT_DATA_WHAT = 1;
    /**
     * Upper bound in seconds on any retry delay, applied after the backoff product is computed.
     */
    private static final int MAX_DELAY_IN_SECONDS = 10 * 60; // 最大延迟10分钟

    /**
     * Request URLs are host plus path joined with no separator added. An empty host or fetch path
     * stops every fetch.
     */
    private String reportHost = "";
    private String getReportDataPath = "";
    private String reportResultPath = "";

    /**
     * These defaults hold until setConfig, which clamps each of them.
     */
    private int reportNumberOfOrders = 5; // 容器最多缓存订单数
    private int reportInitialDelay = 30; // 第一次上报延迟时间
    private int reportBasicDelay = 5; // 基数延迟时间(最小值)
    private int reportDelayIndex = 2; // 延迟指数
    private int reportRetryCount = 5;  // 重试次数

    // ProviderIdContainer: 线程安全的容器
    private ProviderIdContainer providerIdContainer;
    /**
     * Receives each delivered SendData. While it is null, delayed reports are neither delivered
     * nor acknowledged.
     */
    private CGReportDataToChannelCallback callback;

    /**
     * Bounds value to [min, max], for example clamp(0, 1, 10) = 1 and clamp(15, 1, 10) = 10. It
     * assumes min <= max.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Reads the host, paths, tuning values and blacklist from one JSON object. Missing strings
     * become empty, and missing numbers take the defaults given here before clamping.
     */
    public void setConfig(String jsonString) {
        LogUtil.terminal(LogUtil.LogType.d,null, LOG_TAG,String.format("custom_report:%s", jsonString));
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            reportHost = jsonObject.optString("android_report_host");
            getReportDataPath = jsonObject.optString("android_get_report_data");
            reportResultPath = jsonObject.optString("android_report_result");

            // Every value is clamped, so a delay index of 1 becomes 2 and the backoff still grows,
            // and a retry count of 0 becomes 1.
            reportNumberOfOrders = clamp(jsonObject.optInt("android_report_number_of_orders", 5), 1, 10);
            reportInitialDelay = clamp(jsonObject.optInt("android_report_initial_delay", 30), 1, 300);
            reportBasicDelay = clamp(jsonObject.optInt("android_report_basic_delay", 5), 1, 60);
            reportDelayIndex = clamp(jsonObject.optInt("android_report_delay_index", 2), 2, 5);
            reportRetryCount = clamp(jsonObject.optInt("android_report_retry_count", 5), 1, 10);

            // The blacklist is replaced only by a present, non-empty array. Otherwise the earlier
            // list stays.
            if (jsonObject.has("fpid_blacklist")) {
                JSONArray fpidArray = jsonObject.optJSONArray("fpid_blacklist");
                if (fpidArray != null && fpidArray.length() > 0) {
                    fpidBlacklist  = new ArrayList<>(fpidArray.length());
                    for (int i = 0; i < fpidArray.length(); i++) {
                        fpidBlacklist.add(fpidArray.getString(i));
                    }
                }
            }
            // A new max size is not applied to ids already held. Only later additions evict
            // against it.
            if (providerIdContainer != null) {
                providerIdContainer.setMaxSize(reportNumberOfOrders);
            }
        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.d,null, LOG_TAG,String.format("custom_reporting error:%s", e.getMessage()));
        }
    }

    private static final String LOG_TAG = "CGReportDataToChannel";

    private HandlerThread reportDataThread;
    private HandlerThread requestDataThread;
    private Handler requestDataHandler;
    private Handler reportDataHandler;

    /**
     * Matched against the current user id at delivery time. It stays null until setConfig receives
     * a non-empty array.
     */
    private List<String> fpidBlacklist;

    /**
     * Counts consecutive pay-call retries. It is reset to 0 by a new order id, or by a response
     * that resolves at least one pending id.
     */
    public AtomicInteger retryIndex = new AtomicInteger(0);

    /**
     * Holder idiom: the instance and its threads are created on the first getInstance call, once
     * per class loader.
     */
    private static class SingletonHelper {
        private static final CGReportDataToChannel INSTANCE = new CGReportDataToChannel();
    }

    public static CGReportDataToChannel getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * The ReportData thread runs delayed deliveries and the GetData thread runs fetches, so the
     * two queues wait independently.
     */
    private CGReportDataToChannel() {
        reportDataThread = new HandlerThread("ReportData");
        reportDataThread.start();
        requestDataThread = new HandlerThread("GetData");
        requestDataThread.start();

        providerIdContainer = new ProviderIdContainer();

        reportDataHandler = new Handler(reportDataThread.getLooper());
        // Overrides dispatchMessage, so anything other than message code 1 is ignored here. obj
        // must be a Boolean, as the two senders set it.
        requestDataHandler = new Handler(requestDataThread.getLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg.what == REQUEST_REPORT_DATA_WHAT) {
                    boolean isPayCall = (boolean) msg.obj;
                    requestReportData(isPayCall);
                }
            }
        };
    }

    /**
     * Runs on the GetData thread. Without a logged-in user or a configured host and path it
     * returns without retrying, which ends a pay-call chain.
     */
    private void requestReportData(boolean isPayCall) {
        LogUtil.terminal(LogUtil.LogType.d,null, LOG_TAG, "getReportData start:" + isPayCall);
        if (TextUtils.isEmpty(ContextConstantUtils.getUserId())) {
            LogUtil.terminal(LogUtil.LogType.d,null, LOG_TAG, "getReportData no login" + isPayCall);
            return;
        }
        if (TextUtils.isEmpty(reportHost) || TextUtils.isEmpty(getReportDataPath)) {
            LogUtil.terminal(LogUtil.LogType.d,null, LOG_TAG, "getReportData reportHost or getReportDataPath is null:" + isPayCall);
            return;
        }

        String url = reportHost + getReportDataPath;

        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", ContextConstantUtils.getGameId());
        params.put("user_id", ContextConstantUtils.getUserId());
        // Pending ids are sent only on pay calls. A login call asks for reports without naming
        // orders.
        if (providerIdContainer != null && providerIdContainer.size() > 0 && isPayCall) {
            LogUtil.terminal(LogUtil.LogType.d,null, LOG_TAG,
                    String.format("getReportData providerIdContainer :%s", providerIdContainer.toJsonArrayString()));
            params.put("provider_order_ids", providerIdContainer.toJsonArrayString());
        }
        params.put("report_type", "2");
        params.put("tag", ChannelUtil.getChannel(ContextConstantUtils.getActiveContext()));

        CGJsonRequest request = new CGJsonRequest(
                url,
                5000,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.terminal(LogUtil.LogType.d,null, LOG_TAG, String.format("response :%s", response));
                        {
                            // A non-success status or empty data counts as a failed attempt for
                            // pay calls. Login calls simply stop.
                            if (response == null || response.optInt("status") != 1) {
                                if (isPayCall) {
                                    retry();
                                }
                                return;
                            }

                            JSONObject data = response.optJSONObject("data");
                            if (data == null || data.length() <= 0) {
                                if (isPayCall) {
                                    retry();
                                }
                                return;
                            }
                            // The retry budget is reset below only when an awaited id is answered.
                            int pendingBefore = providerIdContainer.size();

                            // Each key of data is a provider order id. Example: pending [A, B],
                            // where A has is_delivery_data "1" and B has an empty report_data.
                            // Only A is removed, size drops from 2 to 1, retryIndex resets to 0,
                            // and the pay call retries after the basic delay for B.
                            Iterator<String> iterator = data.keys();
                            while (iterator.hasNext()) {
                                String fpid = iterator.next();
                                JSONObject fpidData = data.optJSONObject(fpid);
                                if (fpidData != null) {
                                    // An id is resolved either by the delivery flag or by carrying
                                    // any report entries. Removing an id that is already gone does
                                    // nothing.
                                    if ("1".equals(fpidData.optString("is_delivery_data"))) {
                                        providerIdContainer.removeProviderId(fpid);
                                    }
                                    JSONArray reportArray = fpidData.optJSONArray("report_data");
                                    if (reportArray != null && reportArray.length() > 0) {
                                        providerIdContainer.removeProviderId(fpid);
                                        for (int j = 0; j < reportArray.length(); j++) {
                                            JSONObject report = reportArray.optJSONObject(j);
                                            if (report != null) {
                                                ReportData reportData = ReportData.parseReportData(report);
                                                // Only entries whose is_report is "1" are delivered.
                                                // The others are skipped but still resolve their id.
                                                if ("1".equals(reportData.getIsReport())) {
                                                    postReportData(reportData);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Compared with the count taken before the loop. A response that
                            // resolves nothing leaves the budget counting down.
                            if (providerIdContainer.size() < pendingBefore) {
                                retryIndex.set(0);// 获取成功, 重置重试次数
                            }
                            // Login calls never retry. Pay calls keep polling until every pending
                            // id is resolved or the budget runs out.
                            if (isPayCall && providerIdContainer.size() > 0) {
                                retry();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        LogUtil.terminal(LogUtil.LogType.d,null, LOG_TAG, String.format("isPayCall:%s,getReportData error:%s", isPayCall, error.getMessage()));
                        // A failed request follows the same retry rule as a failed status.
                        if (isPayCall) {
                            retry();
                        }
                    }
                });

        // The signature is built from the finished params map.
        request.setAuth(EncryptionUtils.makeSignatureV3(params));
        NetworkUtils.add(request);
    }

    /**
     * @param basicDelaySeconds 基数延迟时间(最小值)
     * @param growthFactor      延迟指数
     * @param retryCount        重试次数
     * @return 延迟时间
     */
    private int getRetryDelayTime(int basicDelaySeconds, int growthFactor, int retryCount) {
        // Delay = basic * index^(retry - 1), capped at 600 s. With the defaults 5 and 2, retries 1
        // to 5 wait 5, 10, 20, 40 and 80 s. For huge products the double-to-int cast saturates at
        // Integer.MAX_VALUE, so the cap still applies.
        return Math.min((int) (basicDelaySeconds * Math.pow(growthFactor, retryCount - 1)), MAX_DELAY_IN_SECONDS);
    }

    /**
     * Called after each failed or incomplete pay-call attempt. With reportRetryCount 5, calls 1 to
     * 5 reschedule a fetch. The sixth clears every pending id instead, ending the chain until a
     * new order arrives.
     */
    private void retry() {
        retryIndex.incrementAndGet();
        if (retryIndex.get() <= reportRetryCount) {
            int time = getRetryDelayTime(reportBasicDelay, reportDelayIndex, retryIndex.get());
            executeGetReportData(time); // 重试
        } else {
            providerIdContainer.clear();// 重试次数超过上限，清空容器
        }
    }

    /**
     * Entry point for a new order. Dropping any queued fetch makes orders in quick succession
     * collapse into one request, timed from the last call. It also restarts the retry budget.
     */
    public void startExecuteGetReportData(String providerId) {
        LogUtil.terminal(LogUtil.LogType.d,null, LOG_TAG, "startExecuteGetReportData：" + providerId);
        removeHandleMessages();
        retryIndex.set(0);
        providerIdContainer.addProviderId(providerId);
        executeGetReportData(reportInitialDelay);
    }

    /**
     * Fetches at once without order ids. Cancelling queued messages also cancels any pending
     * pay-call retry, while retryIndex and the pending ids stay as they were.
     */
    public void startLoginGetReportData() {
        LogUtil.terminal(LogUtil.LogType.d,null, LOG_TAG, "startLoginGetReportData");
        removeHandleMessages();
        if (requestDataHandler != null) {
            Message msg = Message.obtain();
            msg.what = REQUEST_REPORT_DATA_WHAT;
            msg.obj = false; // isPayCall: false
            requestDataHandler.sendMessage(msg);
        }
    }

    /**
     * Removes only queued fetch messages. Delayed deliveries on the ReportData thread remain.
     */
    private void removeHandleMessages() {
        if (requestDataHandler != null) {
            requestDataHandler.removeMessages(REQUEST_REPORT_DATA_WHAT);
        }
    }

    /**
     * Cancels both queued fetches and delayed deliveries, so reports still waiting on their delay
     * are neither delivered nor acknowledged.
     */
    public void removeAllHandleMessages() {
        if (requestDataHandler != null) {
            requestDataHandler.removeCallbacksAndMessages(null);
        }
        if (reportDataHandler != null) {
            reportDataHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * time is in seconds. The message carries isPayCall true, so every fetch scheduled here is a
     * pay call.
     */
    private void executeGetReportData(int time) {
        LogUtil.terminal(LogUtil.LogType.d,null, LOG_TAG,
                String.format("executeGetReportData providerIds:%s time:%s retryIndex:%s",
                        providerIdContainer.toJsonArrayString(), time, retryIndex));
        if (requestDataHandler != null) {
            Message msg = Message.obtain();
            msg.what = REQUEST_REPORT_DATA_WHAT;
            msg.obj = true; // isPayCall: true
            requestDataHandler.sendMessageDelayed(msg, 1000L * time);
        }
    }

    /**
     * Delivery waits the report's own delay_time on the ReportData thread.
     */
    private void postReportData(ReportData reportData) {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.PAYMENT_MODULE)
                .logLevel(CGLog.LogLevel.d).logs("start setReportData").build());
        if (reportData != null) {
            postDelayed(reportData.getDelayTime(), new Runnable() {
                @Override
                public void run() {
                    SendData sendData = reportData.getSendData();
                    if (sendData != null) {
                        // Without a callback, nothing happens, not even reportResult.
                        if (callback != null) {
                            // A blacklisted user skips the callback only outside production. In
                            // both branches the host is still told the report was handled.
                            if (fpidBlacklist != null
                                    && fpidBlacklist.contains(ContextConstantUtils.getUserId())
                                    && !RuntimeConstantsUtils.isProduction()) {
                                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.PAYMENT_MODULE)
                                        .logLevel(CGLog.LogLevel.d)
                                        .logs("Blacklist:Do not send data to channel:" + reportData).build());
                            } else {
                                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.PAYMENT_MODULE)
                                        .logLevel(CGLog.LogLevel.d)
                                        .logs("send data to channel:" + reportData).build());
                                callback.onReportDataToChannelCallback(sendData);
                            }
                            reportResult(reportData.getReportId());
                        }
                    }
                }
            });
        }
    }

    /**
     * Converts seconds to milliseconds. A zero or negative delay runs as soon as the thread is
     * free.
     */
    private void postDelayed(int seconds, Runnable r) {
        if (reportDataHandler != null) {
            reportDataHandler.postDelayed(r, 1000L * seconds);
        }
    }

    /**
     * Acknowledges a delivered report with result "3". The response is only logged, and failures
     * are not retried.
     */
    private void reportResult(String reportId) {
        LogUtil.terminal(LogUtil.LogType.d,null, LOG_TAG, "reportResult start:" + reportId);
        HashMap<String, String> params = new HashMap<>();
        params.put("report_id", reportId);
        params.put("result", "3");

        String url = reportHost + reportResultPath;
        CGJsonRequest request = new CGJsonRequest(
                url,
                5000,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.terminal(LogUtil.LogType.d,null, LOG_TAG, "reportResult response:" + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.terminal(LogUtil.LogType.d,null, LOG_TAG, "reportResult error:" + error.getMessage());
                    }
                });
        request.setAuth(EncryptionUtils.makeSignatureV3(params));
        NetworkUtils.add(request);
    }

    public void setCGReportDataToChannelCallback(CGReportDataToChannelCallback callback) {
        this.callback = callback;
    }

    /**
     * Called on the ReportData thread with each delivered SendData.
     */
    public interface CGReportDataToChannelCallback {
        void onReportDataToChannelCallback(SendData sendData);
    }
}
