/*
 * Turns each friends operation into one call() with its path, HTTP method, optional target guid
 * and extra parameters. call() checks the access key and guid, builds the parameter map, and sends
 * a signed request. The request's finish listener sorts the outcome: a transport failure goes to
 * onException, a non-zero server code or an unreadable reply goes to onError, and the data object
 * goes to onSuccess. Account values come from the CompatProxy, read afresh on each call, so
 * setConfig affects only later calls.
 */
package com.syvitia.sdk.account.friends.api;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.friends.CompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.ServiceUrlBuilder;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ingroup IGGFriends
 * @brief The friends server calls: signed UMS requests under /client/friends/ carrying the
 * config's access key ("access_token") and game id. Replies are {"error":{"code":N},"data":{...}};
 * code 0 hands "data" to onSuccess.
 */
public class FriendsApi {

    private static final String TAG = "IGGFriendsApi";
    /**
     * Passed as the level argument of every exception this class builds.
     */
    private static final String LEVEL = "20";

    private CompatProxy config;

    public FriendsApi(CompatProxy config) {
        this.config = config;
    }

    /**
     * The config is read at the start of each call and must not be null.
     */
    public void setConfig(CompatProxy config) {
        this.config = config;
    }

    /** Reply data: {"listData":[friend...], "totalCount":N}. */
    public void getFriends(int page, int pageSize, AbstractResultCallback callback) {
        // Page and size are sent as decimal strings, unclamped.
        call(IGGServiceRequest.RequestMethod.GET, "/client/friends/list", null, callback, "page", "" + page, "page_size", "" + pageSize);
    }

    /** Reply data: {"listData":[request...], "totalCount":N}. */
    public void getFriendRequests(int page, int pageSize, AbstractResultCallback callback) {
        call(IGGServiceRequest.RequestMethod.GET, "/client/friends/requests", null, callback, "page", "" + page, "page_size", "" + pageSize);
    }

    /** Reply data: {"exist":0|1}. */
    public void checkFriend(String guid, AbstractResultCallback callback) {
        call(IGGServiceRequest.RequestMethod.GET, "/client/friends/check", guid, callback);
    }

    /** Reply data: the friend's profile. */
    public void getFriendInfo(String guid, AbstractResultCallback callback) {
        call(IGGServiceRequest.RequestMethod.GET, "/client/friends/info", guid, callback);
    }

    public void updateFriendInfo(String guid, String remark, AbstractResultCallback callback) {
        call(IGGServiceRequest.RequestMethod.POST, "/client/friends/remark", guid, callback, "remark", remark);
    }

    public void createFriendRequest(String guid, String message, String label, AbstractResultCallback callback) {
        call(IGGServiceRequest.RequestMethod.POST, "/client/friends/request_create", guid, callback, "message", message, "label", label);
    }

    public void dealFriendRequest(String guid, int action, String message, AbstractResultCallback callback) {
        // action is the number from IGGFriendRequestAction, for example 1 to accept.
        call(IGGServiceRequest.RequestMethod.POST, "/client/friends/request_deal", guid, callback, "action", "" + action, "message", message);
    }

    /** flag 1 blocks the friend, 0 unblocks. */
    public void deleteFriend(String guid, int flag, AbstractResultCallback callback) {
        call(IGGServiceRequest.RequestMethod.POST, "/client/friends/delete", guid, callback, "block", "" + flag);
    }

    /**
     * guid is the target user (sent as "friend_guid"); null for the list calls, which have none.
     * keyValues are further parameters in pairs; null values are left out.
     */
    private void call(IGGServiceRequest.RequestMethod method, String path, String guid,
                      final AbstractResultCallback callback, String... keyValues) {
        String accessKey = config.getAccessKey();
        // A null or empty access key, or a guid that is empty rather than null, fails at once
        // through onError on the caller's thread, and no request is sent.
        if (TextUtils.isEmpty(accessKey) || (guid != null && guid.isEmpty())) {
            callback.onError(IGGExceptionUtils.instantiatedIGGException(callback.getInvalidParamErrorCode(), LEVEL));
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessKey);
        // Only operations that take a guid send friend_guid; the list calls leave it out.
        if (guid != null) {
            params.put("friend_guid", guid);
        }
        // Pairs are read two at a time. A trailing key without a value is skipped, and a null
        // value drops its key, so a null remark sends no remark parameter.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(ServiceUrlBuilder.sharedInstance().createURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, path))
                .parameters(params)
                .method(method)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String body) {
                        // The transport's own code becomes the detail of the network error.
                        if (error.isOccurred()) {
                            callback.onException(IGGExceptionUtils.instantiatedIGGException(callback.getNetworkErrorCode(), LEVEL, error.getCode()));
                            return;
                        }
                        JSONObject data;
                        try {
                            JSONObject reply = new JSONObject(body);
                            // A reply without an error object, or without a code readable as an
                            // int, throws and is reported as a parse error with 5001.
                            int code = reply.getJSONObject("error").getInt("code");
                            if (code != 0) {
                                // Any non-zero code, whatever its value, is passed on as the
                                // detail of the server error code.
                                callback.onError(IGGExceptionUtils.instantiatedIGGException(callback.getServerErrorCode(), LEVEL, code));
                                return;
                            }
                            // A missing data field, or one that is not an object, yields null
                            // here.
                            data = reply.optJSONObject("data");
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            callback.onError(IGGExceptionUtils.instantiatedIGGException(callback.getParseErrorCode(), LEVEL, 5001));
                            return;
                        }
                        // onSuccess therefore never sees null.
                        callback.onSuccess(data != null ? data : new JSONObject());
                    }
                }).build();

        // The call carries the config's game id together with the SDK's secret key.
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(), config.getGameId(), IGGSDK.sharedInstance().getSecretKey())
                .call(request, new IGGCGIServiceLegacyRequest());
    }
}
