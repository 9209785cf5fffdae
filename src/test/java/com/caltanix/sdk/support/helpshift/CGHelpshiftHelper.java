package com.caltanix.sdk.support.helpshift;

import com.caltanix.sdk.support.BaseSupportHelper;

import org.json.JSONObject;

/** A help-desk helper for the tests: once registered, the rate dialog offers feedback. */
public class CGHelpshiftHelper extends BaseSupportHelper {
    private static final CGHelpshiftHelper instance = new CGHelpshiftHelper();

    public static CGHelpshiftHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) {
    }
}
