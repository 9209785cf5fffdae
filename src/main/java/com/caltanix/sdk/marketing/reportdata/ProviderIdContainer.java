/*
 * Keeps a bounded, insertion-ordered set of provider order ids that the fetch loop still awaits.
 * Every method except setMaxSize synchronizes on the instance.
 */
package com.caltanix.sdk.marketing.reportdata;

import android.text.TextUtils;

import java.util.LinkedList;

import org.json.JSONArray;

public class ProviderIdContainer {
    private int maxSize = 5;
    private final LinkedList<String> container = new LinkedList<>();

    /**
     * Ignores null or empty ids and duplicates, and a duplicate keeps its old position. When the
     * container is full, the oldest id goes: with max 5 holding a to e, adding f leaves b to f.
     */
    public synchronized void addProviderId(String providerId) {
        if (TextUtils.isEmpty(providerId)) {
            return;
        }
        if (!container.contains(providerId)) { // 去重
            if (container.size() >= maxSize) {
                container.removeFirst(); // 删除最旧的元素
            }
            container.addLast(providerId); // 将新的 ID 添加到尾部
        }
    }

    /**
     * Serialized in insertion order, for example ["a","b"]. An empty container gives "[]".
     */
    public synchronized String toJsonArrayString() {
        JSONArray jsonArray = new JSONArray();
        for (String element : container) {
            jsonArray.put(element); // 将每个元素添加到 JSONArray 中
        }
        return jsonArray.toString();
    }

    public synchronized void removeProviderId(String providerId) {
        container.remove(providerId);
    }

    public synchronized int size() {
        return container.size();
    }

    public synchronized void clear(){
        container.clear();
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }
}
