/*
 * Holds the amount and pay-success value that a delivered report passes to the callback, filled by
 * parseReportData from send_data.
 */
package com.caltanix.sdk.marketing.reportdata;

public class SendData {
    private int amount;
    private String paySuccess;

    @Override
    public String toString() {
        return "SendData{" +
                "amount='" + amount + '\'' +
                ", paySuccess=" + paySuccess +
                '}';
    }

    public int getAmount() {
        return amount;
    }

    public String getPaySuccess() {
        return paySuccess;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setPaySuccess(String paySuccess) {
        this.paySuccess = paySuccess;
    }
}
