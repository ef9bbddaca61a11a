/*
 * Holds one friend parsed from a server entry; its fields stay null until parseFromJsonObject
 * runs.
 */
package com.syvitia.sdk.account.friends.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ingroup IGGFriends
 * @brief A friend's profile as the friends server gives it: "guid" (required), "nickname",
 * "remark" and "avatar".
 */
public class Friend {
    private String guid;
    private String nickname;
    private String remark;
    private String avatar;

    public void parseFromJsonObject(JSONObject json) throws JSONException {
        // A missing guid throws JSONException, which makes FriendsLoader fail the whole page.
        guid = json.getString("guid");
        // Missing optional fields become empty strings, not null.
        nickname = json.optString("nickname");
        remark = json.optString("remark");
        avatar = json.optString("avatar");
    }

    public String getGuid() {
        return guid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemark() {
        return remark;
    }

    public String getAvatar() {
        return avatar;
    }
}
