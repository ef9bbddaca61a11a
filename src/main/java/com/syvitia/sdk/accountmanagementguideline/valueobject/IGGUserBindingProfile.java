/*
 * create is the only way to build one, and it never leaves the data field null.
 */
package com.syvitia.sdk.accountmanagementguideline.valueobject;

import org.json.JSONObject;

/**
 * What the server reports after a successful binding: the {@code data} object of its reply.
 */
public class IGGUserBindingProfile {

    private JSONObject data;

    public static IGGUserBindingProfile create(JSONObject wholeResponse) {
        IGGUserBindingProfile profile = new IGGUserBindingProfile();
        JSONObject data = wholeResponse.optJSONObject("data");
        // A missing data value, or one that is not an object, gives an empty object, so callers of
        // getData need no null check.
        profile.data = data != null ? data : new JSONObject();
        return profile;
    }

    public JSONObject getData() {
        return data;
    }
}
