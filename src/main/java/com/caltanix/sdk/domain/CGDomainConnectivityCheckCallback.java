package com.caltanix.sdk.domain;

import com.caltanix.sdk.CGError;

/**
 * Answer of a domain connectivity check: the first domain that responded and its address, or an
 * error (and null domain and address) when none did.
 */
public interface CGDomainConnectivityCheckCallback {
    void domainConnectivityCheckCallback(CGError error, String validDomain, String validIpAddr);
}
