/*
 * One instance per request: it supplies the error codes the request raises and receives exactly
 * one of the three outcomes.
 */
package com.syvitia.sdk.account.friends.api;

import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

/**
 * @ingroup IGGFriends
 * @brief Outcome of one {@link FriendsApi} call. Each operation names its own four error codes;
 * FriendsApi raises them with the cause beneath: parse (5001, unreadable reply), server (the
 * server's code), network (the transport code) and invalid parameter (a missing access key or guid).
 */
public abstract class AbstractResultCallback {

    /**
     * Read when an exception is built, both by FriendsApi and by callbacks that reject a reply
     * themselves.
     */
    public abstract String getParseErrorCode();

    public abstract String getServerErrorCode();

    /**
     * Paired with onException; the other three codes go to onError.
     */
    public abstract String getNetworkErrorCode();

    public abstract String getInvalidParamErrorCode();

    /** The reply's "data" object (empty when the reply has none). */
    public abstract void onSuccess(JSONObject response);

    /** The server refused, its reply could not be read, or a parameter was missing. */
    public abstract void onError(IGGException exception);

    /** The request did not get a reply (connection or HTTP failure). */
    public abstract void onException(IGGException exception);
}
