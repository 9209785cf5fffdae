/*
 * Holds the fields of a payment order and turns them into three forms: a JSON string with
 * snake_case keys, a map with camelCase keys that leaves out empty values, and, in the other
 * direction, a new instance built from JSON. checkAvailable is the validation step, but it does
 * not block the other methods, so callers decide whether to stop on a non-empty result.
 * jsonStrToObject reads only six keys, so the order id, transaction id and extended parameters
 * come back null and must be set separately.
 */
package com.caltanix.sdk.mediachannel.bean;

import android.text.TextUtils;

import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import java.util.HashMap;

import org.json.JSONObject;

public class CGMediaChPayOrderParams {
    protected static final String LOG_TAG = "CGMediaChPayOrderParams";

    private String mOrderId;
    private String mAmount;
    private String mProductName;
    private String mProductId;
    private String mProductDesc;
    private String mTransactionId;
    private String mThroughCargo; //optional-recharge pass-through field
    private String mPayServerId; // the Id of the server where the player recharged, it can be empty.
    private String extendedParameters; //optional parameter for extension of extra parameters.

    /**
     * Returns an empty string when product name, product id and amount all pass. Otherwise it
     * lists each failing field in that order, adds "are lost!" and logs the same text at error
     * level. Example: name "", id "p1" and amount "0" give "productName,amount,are lost!".
     */
    public String checkAvailable() {
        boolean isValid = true;
        StringBuilder sb = new StringBuilder();

        if (TextUtils.isEmpty(mProductName)) {
            isValid = false;
            sb.append("productName,");
        }
        if (TextUtils.isEmpty(mProductId)) {
            isValid = false;
            sb.append("ProductId,");
        }
        // The amount must be a whole number in int range; any other text counts as missing.
        boolean amountPositive;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for "", "1.5" or
            // "abc", so each of these lands in the catch and is reported as amount.
            amountPositive = Integer.parseInt(mAmount) > 0;
        } catch (NumberFormatException e) {
            amountPositive = false;
        }
        if (!amountPositive) {
            isValid = false;
            sb.append("amount,");
        }

        if (!isValid) {
            sb.append("are lost!");
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGNormalReportLog.TOOLS_MODULE)
                    .methodName("isAvailable").logLevel(CGLog.LogLevel.e)
                    .logs(String.format("Missing required parameters%s",sb))
                    .build());
        }

        return sb.toString();
    }

    /**
     * The keys through_cargo, pre_order_id and amount are put as they are, and org.json removes a
     * name that is put with null, so a null field drops its key from the output. The other fields
     * become "" when null or empty, so their keys are always present.
     */
    public String toJsonString() {
        JSONObject retJO = new JSONObject();
        try {
            retJO.put("through_cargo", mThroughCargo);
            retJO.put("pre_order_id", mOrderId);
            retJO.put("product_name", TextUtils.isEmpty(mProductName) ? "" : mProductName);
            retJO.put("amount", mAmount);
            retJO.put("server_id", TextUtils.isEmpty(mPayServerId) ? "" : mPayServerId);
            retJO.put("product_id", TextUtils.isEmpty(mProductId) ? "" : mProductId);
            retJO.put("transaction_id", TextUtils.isEmpty(mTransactionId) ? "" : mTransactionId);
            retJO.put("product_desc", TextUtils.isEmpty(mProductDesc) ? "" : mProductDesc);

            retJO.put("extended_parameters", !TextUtils.isEmpty(extendedParameters) ? extendedParameters : "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return retJO.toString();
    }

    /**
     * The keys differ from toJsonString: they are camelCase except through_cargo, and orderId
     * stands in for pre_order_id. Null or empty fields are left out entirely, so an order with
     * nothing set gives an empty map.
     */
    public HashMap<String, String> toHashMap() {
        HashMap<String, String> retMap = new HashMap<>();

        if (!TextUtils.isEmpty(mOrderId)) {
            retMap.put("orderId", mOrderId);
        }
        if (!TextUtils.isEmpty(mThroughCargo)) {
            retMap.put("through_cargo", mThroughCargo);
        }
        if (!TextUtils.isEmpty(mProductId)) {
            retMap.put("productId", mProductId);
        }
        if (!TextUtils.isEmpty(mProductName)) {
            retMap.put("productName", mProductName);
        }
        if (!TextUtils.isEmpty(mProductDesc)) {
            retMap.put("productDesc", mProductDesc);
        }
        if (!TextUtils.isEmpty(mAmount)) {
            retMap.put("amount", mAmount);
        }
        if (!TextUtils.isEmpty(mPayServerId)) {
            retMap.put("payServerId", mPayServerId);
        }
        if (!TextUtils.isEmpty(mTransactionId)) {
            retMap.put("transactionId", mTransactionId);
        }
        if (!TextUtils.isEmpty(extendedParameters)) {
            retMap.put("extendedParameters", extendedParameters);
        }

        return retMap;
    }


    /**
     * Returns null when jsonStr cannot be parsed, because the instance is created only after the
     * JSONObject constructor succeeds. optString yields "" for missing keys, so the six fields
     * read here become "" rather than null. pre_order_id, transaction_id and extended_parameters
     * are not read.
     */
    public static CGMediaChPayOrderParams jsonStrToObject(String jsonStr) {
        CGMediaChPayOrderParams retCGPayOrderParams = null;
        try {
            JSONObject order = new JSONObject(jsonStr);
            retCGPayOrderParams= new CGMediaChPayOrderParams();
            retCGPayOrderParams.setAmount(order.optString("amount"));
            retCGPayOrderParams.setProductId(order.optString("product_id"));
            retCGPayOrderParams.setPayServerId(order.optString("server_id"));

            retCGPayOrderParams.setProductName(order.optString("product_name"));
            retCGPayOrderParams.setProductDesc(order.optString("product_desc"));
            retCGPayOrderParams.setThroughCargo(order.optString("through_cargo"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retCGPayOrderParams;
    }

    public String getAmount() {
        return mAmount;
    }

    /**
     * Returns the value set through setPayServerId, which is written out as server_id in JSON and
     * as payServerId in the map.
     */
    public String getAppServerId() {
        return mPayServerId;
    }

    public String getExtendedParameters() {
        return extendedParameters;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getProductDesc() {
        return mProductDesc;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getThroughCargo() {
        return mThroughCargo;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    public void setExtendedParameters(String extendedParameters) {
        this.extendedParameters = extendedParameters;
    }


    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public void setPayServerId(String payServerId) {
        mPayServerId = payServerId;
    }

    public void setProductDesc(String productDesc) {
        mProductDesc = productDesc;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public void setProductName(String productName) {
        mProductName = productName;
    }

    public void setThroughCargo(String throughCargo) {
        mThroughCargo = throughCargo;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }
}
