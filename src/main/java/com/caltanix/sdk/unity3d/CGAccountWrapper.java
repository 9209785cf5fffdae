package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.account.CGAccountType;

/**
 * Account calls of the Unity bridge.
 */
public class CGAccountWrapper {

    /**
     * The Unity side numbers the account types in their declared order; an unknown number gives null.
     */
    public static String getAccountTypeFromInt(int type) {
        CGAccountType[] types = CGAccountType.values();
        return type >= 0 && type < types.length ? types[type].name() : null;
    }
}
