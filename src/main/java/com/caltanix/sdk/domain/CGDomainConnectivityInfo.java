package com.caltanix.sdk.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The domains a module may use, in the order they are tried, and who to answer.
 */
public class CGDomainConnectivityInfo {
    private final List<String> domains;
    private final String module;
    private final CGDomainConnectivityCheckCallback callback;

    public CGDomainConnectivityInfo(List<String> domains, String module, CGDomainConnectivityCheckCallback callback) {
        this.domains = new ArrayList<>(domains);
        this.module = module;
        this.callback = callback;
    }

    public List<String> getDomains() {
        return domains;
    }

    public String getModule() {
        return module;
    }

    public CGDomainConnectivityCheckCallback getCallback() {
        return callback;
    }
}
