package com.caltanix.sdk.proguardkeep;

/**
 * Marker for classes whose names must survive obfuscation, since they are reached by name.
 */
public interface Proguard {
}
