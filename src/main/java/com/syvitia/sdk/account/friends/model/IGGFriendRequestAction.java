/*
 * Maps each response to the integer that FriendsApi.dealFriendRequest sends as its action
 * parameter.
 */
package com.syvitia.sdk.account.friends.model;

/**
 * @ingroup IGGFriends
 * @brief How to respond to a friend request; the server gets {@link #getAction()}.
 */
public enum IGGFriendRequestAction {
    ACCEPT(1),
    REJECT(2);

    private final int action;

    IGGFriendRequestAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
