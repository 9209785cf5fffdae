package com.caltanix.sdk.typecollection;

/**
 * The names of the single events the SDK reports to BI.
 */
public enum BiSingleEventName {
    redeem_shortLink,
    share_shortlink
}
