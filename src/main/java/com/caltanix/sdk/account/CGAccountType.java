package com.caltanix.sdk.account;

/**
 * The kinds of account a player signs in with.
 */
public enum CGAccountType {
    Guest, Email, Facebook, Google, Apple;

    /**
     * The type of that name, or null when none has it.
     */
    public static CGAccountType fromString(String name) {
        for (CGAccountType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
