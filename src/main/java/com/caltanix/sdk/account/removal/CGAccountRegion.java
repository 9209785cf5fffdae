/*
 * Two account regions, each stored as an integer code. China is 1 and Global is 0, so unknown
 * values fall back to Global in both directions.
 */
package com.caltanix.sdk.account.removal;

public enum CGAccountRegion {
    CGAccountRegionGlobal,
    CGAccountRegionChina;

    //region code to int
    public static int regionToInt(CGAccountRegion region) {
        switch (region) {
            case CGAccountRegionChina:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Any code other than 1, such as -1 or 2, gives Global.
     */
    public static CGAccountRegion getRegion(int code) {
        switch (code) {
            case 1:
                return CGAccountRegionChina;
            default:
                return CGAccountRegionGlobal;
        }
    }

}
