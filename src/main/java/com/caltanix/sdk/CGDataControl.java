package com.caltanix.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Data the modules share: the social types the social module knows, those that can be verified,
 * and those recommended to the user.
 */
public class CGDataControl {

    private static List<String> typeList = new ArrayList<>();
    private static List<String> verifiableSocialTypeList = new ArrayList<>();
    private static List<String> recommendList = new ArrayList<>();

    public static List<String> getTypeList() {
        return typeList;
    }

    public static void setTypeList(List<String> typeList) {
        CGDataControl.typeList = typeList;
    }

    public static List<String> getVerifiableSocialTypeList() {
        return verifiableSocialTypeList;
    }

    public static void setVerifiableSocialTypeList(List<String> verifiableSocialTypeList) {
        CGDataControl.verifiableSocialTypeList = verifiableSocialTypeList;
    }

    public static List<String> getRecommendList() {
        return recommendList;
    }

    public static void setRecommendList(List<String> recommendList) {
        CGDataControl.recommendList = recommendList;
    }
}
