/*
 * Removal status of an account, mapped to and from the integer codes used when the status is
 * stored or sent.
 */
package com.caltanix.sdk.account.removal;

public enum CGAccountRemoveGeneralStatus {
    Unknown,
    Removing,
    Removed,
    Normal;

    /**
     * Unknown has no code of its own and becomes -99, which getStatusFromInt turns back into
     * Unknown.
     */
    public static int statusToInt(CGAccountRemoveGeneralStatus status) {
        switch (status) {
            case Removing:
                return 0;
            case Removed:
                return 1;
            case Normal:
                return 2;
            default:
                return -99;
        }
    }

    /**
     * Only 0, 1 and 2 are known; any other number, such as -99 or 3, yields Unknown.
     */
    public static CGAccountRemoveGeneralStatus getStatusFromInt(int type) {
        switch (type) {
            case 0:
                return Removing;
            case 1:
                return Removed;
            case 2:
                return Normal;
            default:
                return Unknown;
        }
    }

}
