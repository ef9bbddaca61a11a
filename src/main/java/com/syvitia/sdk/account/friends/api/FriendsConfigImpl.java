/*
 * Supplies the account values for the friends calls, read on each call so they follow login and
 * logout.
 */
package com.syvitia.sdk.account.friends.api;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.friends.CompatProxy;

/**
 * @ingroup IGGFriends
 * @brief Default account values for the friends calls: the current session's access key ("" when
 * there is no session) and the SDK's game id.
 */
public class FriendsConfigImpl implements CompatProxy {

    @Override
    public String getAccessKey() {
        IGGSession session = IGGSession.currentSession;
        // An empty key makes FriendsApi reject the call as an invalid parameter before any request
        // is sent.
        return session == null ? "" : session.getAccesskey();
    }

    @Override
    public String getGameId() {
        return IGGSDK.sharedInstance().getGameId();
    }
}
