/*
 * Holds one received friend request parsed from a server entry; every field is null before
 * parseFromJsonObject runs.
 */
package com.syvitia.sdk.account.friends.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ingroup IGGFriends
 * @brief A friend request received: the sender's "guid" (required), "nickname", and the request's
 * "label" and "message".
 */
public class FriendRequest {
    private String guid;
    private String nickname;
    private String label;
    private String message;

    public void parseFromJsonObject(JSONObject json) throws JSONException {
        // guid is read first and is required; without it the method throws before the other fields
        // are set.
        guid = json.getString("guid");
        // Absent optional keys yield empty strings.
        nickname = json.optString("nickname");
        label = json.optString("label");
        message = json.optString("message");
    }

    public String getGuid() {
        return guid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLabel() {
        return label;
    }

    public String getMessage() {
        return message;
    }
}
