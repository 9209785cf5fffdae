/*
 * Turns one report entry's JSON into plain fields plus an optional SendData, read back through
 * getters during delivery.
 */
package com.caltanix.sdk.marketing.reportdata;

import org.json.JSONObject;

/**
 * One report entry as returned by the report host. It is built by parseReportData.
 */
public class ReportData {
    private String reportId;
    private int delayTime;
    private String isReport;
    private String providerOrderId;
    private SendData sendData;

    /**
     * Missing keys give "" for strings and 0 for delay_time, since optString and optInt fall back
     * silently. A missing or non-object send_data leaves sendData null, and delivery then skips
     * the entry without acknowledging it. Example: {"report_id":"r1","is_report":"1"} yields delay
     * 0 and no SendData.
     */
    public static ReportData parseReportData(JSONObject object) {

        String reportId = object.optString("report_id");
        // Seconds, used directly as the ReportData thread's post delay.
        int delayTime = object.optInt("delay_time");
        String isReport = object.optString("is_report");
        String providerOrderId = object.optString("provider_order_id");

        ReportData reportData = new ReportData();
        reportData.setReportId(reportId);
        reportData.setDelayTime(delayTime);
        reportData.setIsReport(isReport);
        reportData.setProviderOrderId(providerOrderId);

        JSONObject sendDataObj = object.optJSONObject("send_data");
        if (sendDataObj != null) {
            // amount defaults to 0 and pay_success to an empty string when absent.
            int amount = sendDataObj.optInt("amount", 0);
            String paySuccess = sendDataObj.optString("pay_success");

            SendData sendData = new SendData();
            sendData.setAmount(amount);
            sendData.setPaySuccess(paySuccess);
            reportData.setSendData(sendData);
        }

        return reportData;
    }

    /**
     * Used in delivery logs. A missing sendData prints as the text null.
     */
    @Override
    public String toString() {
        return "ReportData{" +
                "reportId=" + reportId +
                ", delayTime=" + delayTime +
                ", isReport=" + isReport +
                ", providerOrderId='" + providerOrderId + '\'' +
                ", sendData=" + (sendData == null ? "null" : sendData.toString()) +
                '}';
    }

    public int getDelayTime() {
        return delayTime;
    }

    public String getIsReport() {
        return isReport;
    }

    public String getProviderOrderId() {
        return providerOrderId;
    }

    public String getReportId() {
        return reportId;
    }

    public SendData getSendData() {
        return sendData;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setIsReport(String isReport) {
        this.isReport = isReport;
    }

    public void setProviderOrderId(String providerOrderId) {
        this.providerOrderId = providerOrderId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setSendData(SendData sendData) {
        this.sendData = sendData;
    }
}
