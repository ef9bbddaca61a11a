package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.api.AbstractResultCallback;
import com.syvitia.sdk.account.friends.api.FriendsApi;
import com.syvitia.sdk.account.friends.api.FriendsConfigImpl;
import com.syvitia.sdk.account.friends.model.Friend;
import com.syvitia.sdk.account.friends.model.IGGFriendRequestAction;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ingroup IGGFriends
 * @brief Main class of IGGFriends feature
 *
 * @li @ref createPager "Create loader for friend list"
 * @li @ref createRequestsLoader "Create loader for friend request list"
 * @li @ref checkFriend "Check friend relation"
 * @li @ref getFriendInfo "Get friend info"
 * @li @ref updateRemark "Update alias for the friend"
 * @li @ref sendFriendRequest "Send a friend request message to the target"
 * @li @ref respondToRequest "Frientd request respond action"
 * @li @ref setBlocked "Set friend be blocked or be unblocked"
 *
 * For usage, please see @ref IGGFRIENDS_GUIDE "Guide".
 *
 *
 */
public class Friends {

    private static final String TAG = "IGGFriends";

    /**
     * The same api object is passed to every loader this instance creates, along with its config.
     */
    private FriendsApi api = new FriendsApi(new FriendsConfigImpl());

    /**
     * Set parameter compatible proxy for default implementation.
     *
     * @param compatProxy compatible proxy.
     */
    public void setCompatProxy(CompatProxy compatProxy) {
        // Replaces the config on the api shared with the loaders.
        api.setConfig(compatProxy);
    }

    /**
     * Create a loader for loading friend list.
     *
     * @param pageSize number of records per page.
     * @return friend list loader.
     */
    public FriendsLoader createPager(int pageSize) {
        return new FriendsLoader(pageSize, api);
    }

    /**
     * Create a loader for loading friend request list.
     *
     * @param pageSize number of records per page.
     * @return friend request list loader.
     */
    public FriendRequestsLoader createRequestsLoader(int pageSize) {
        return new FriendRequestsLoader(pageSize, api);
    }

    /**
     * Check whether the target is friend or not asynchronously.
     *
     * @param friendGuid IGGID of target user.
     * @param callback notify when sending check request finished.
     */
    public void checkFriend(String friendGuid, final ExistCallback callback) {
        api.checkFriend(friendGuid, new AbstractResultCallback() {
            // These four codes are what the shared callback reports for parse, server, network and
            // invalid-parameter failures. Every operation in this class uses its own distinct set.
            @Override
            public String getParseErrorCode() {
                return "310101";
            }

            @Override
            public String getServerErrorCode() {
                return "310102";
            }

            @Override
            public String getNetworkErrorCode() {
                return "310103";
            }

            @Override
            public String getInvalidParamErrorCode() {
                return "310104";
            }


            @Override
            public void onSuccess(JSONObject response) {
                // A missing or null "exist" gives parse error 5000, and a value that can't be read
                // as an int gives 5001. Any nonzero value means friend.
                if (!response.isNull("exist")) {
                    try {
                        if (response.getInt("exist") == 0) {
                            // On failure exist is also false, so callers must check the exception
                            // before trusting it.
                            callback.onResult(IGGException.noneException(), false);
                        } else {
                            callback.onResult(IGGException.noneException(), true);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "", e);
                        callback.onResult(IGGExceptionUtils.instantiatedIGGException(getParseErrorCode(),"20", 5001), false);
                    }
                } else {
                    // 5000 marks the field as absent, unlike 5001 for an unreadable value.
                    callback.onResult(IGGExceptionUtils.instantiatedIGGException(getParseErrorCode(),"20", 5000), false);
                }
            }

            @Override
            public void onError(IGGException exception) {
                callback.onResult(exception, false);
            }

            @Override
            public void onException(IGGException exception) {
                callback.onResult(exception, false);
            }
        });
    }

    /**
     * Get info for the friend asynchronously.
     *
     * @param friendGuid IGGID of target user.
     * @param callback notify when sending request finished.
     */
    public void getFriendInfo(String friendGuid, final ProfileCallback callback) {
        api.getFriendInfo(friendGuid, new AbstractResultCallback() {
            @Override
            public String getParseErrorCode() {
                return "310201";
            }

            @Override
            public String getServerErrorCode() {
                return "310202";
            }

            @Override
            public String getNetworkErrorCode() {
                return "310203";
            }

            @Override
            public String getInvalidParamErrorCode() {
                return "310204";
            }


            @Override
            public void onSuccess(JSONObject response) {
                Friend profile = new Friend();
                if (response.length() == 0) {
                    callback.onResult(IGGExceptionUtils.instantiatedIGGException(getParseErrorCode(),"20", 5000), null);
                    return;
                }
                try {
                    // The whole response object is the profile. If parsing fails the callback gets
                    // null with code 5001.
                    profile.parseFromJsonObject(response);
                    callback.onResult(IGGException.noneException(), profile);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    callback.onResult(IGGExceptionUtils.instantiatedIGGException(getParseErrorCode(),"20", 5001), null);
                }
            }

            @Override
            public void onError(IGGException exception) {
                callback.onResult(exception, null);
            }

            @Override
            public void onException(IGGException exception) {
                callback.onResult(exception, null);
            }
        });
    }

    /**
     * Update remark for the friend asynchronously.
     *
     * @param friendGuid IGGID of target user.
     * @param remark alias for the friend.
     * @param callback notify when sending request finished.
     */
    public void updateRemark(String friendGuid, String remark, final SimpleCompletionCallback callback) {
        // The response body is ignored. Any successful response counts as done.
        api.updateFriendInfo(friendGuid, remark, new AbstractResultCallback() {
            @Override
            public String getParseErrorCode() {
                return "310301";
            }

            @Override
            public String getServerErrorCode() {
                return "310302";
            }

            @Override
            public String getNetworkErrorCode() {
                return "310303";
            }

            @Override
            public String getInvalidParamErrorCode() {
                return "310304";
            }


            @Override
            public void onSuccess(JSONObject response) {
                // Only the exception tells success from failure. No data is returned.
                callback.onComplete(IGGException.noneException());
            }

            @Override
            public void onError(IGGException exception) {
                callback.onComplete(exception);
            }

            @Override
            public void onException(IGGException exception) {
                callback.onComplete(exception);
            }
        });
    }

    /**
     * Send a friend request message to the target asynchronously.
     *
     * @param friendGuid IGGID of target user.
     * @param label tag of friend request.
     * @param message message for the friend request.
     * @param callback notify when sending request finished.
     */
    public void sendFriendRequest(String friendGuid, String label, String message, final CompletionCallback callback) {
        // The api takes the message before the label, the reverse of this method's parameter
        // order.
        api.createFriendRequest(friendGuid, message, label, new AbstractResultCallback() {
            @Override
            public String getParseErrorCode() {
                return "310401";
            }

            @Override
            public String getServerErrorCode() {
                return "310402";
            }

            @Override
            public String getNetworkErrorCode() {
                return "310403";
            }

            @Override
            public String getInvalidParamErrorCode() {
                return "310404";
            }


            @Override
            public void onSuccess(JSONObject response) {
                // The response content is not read.
                callback.onComplete(IGGException.noneException());
            }

            @Override
            public void onError(IGGException exception) {
                callback.onComplete(exception);
            }

            @Override
            public void onException(IGGException exception) {
                callback.onComplete(exception);
            }
        });
    }

    /**
     * Respond to the friend request asynchronously.
     *
     * @param friendGuid IGGID of target user.
     * @param action action to be responded with.
     * @param message notice message for this action.
     * @param callback notify when sending request finished.
     */
    public void respondToRequest(String friendGuid, IGGFriendRequestAction action, String message, final ActionCompletionCallback callback) {
        // The enum is sent as the value from getAction(), not by its name.
        api.dealFriendRequest(friendGuid, action.getAction(), message, new AbstractResultCallback() {
            @Override
            public String getParseErrorCode() {
                return "310501";
            }

            @Override
            public String getServerErrorCode() {
                return "310502";
            }

            @Override
            public String getNetworkErrorCode() {
                return "310503";
            }

            @Override
            public String getInvalidParamErrorCode() {
                return "310504";
            }


            @Override
            public void onSuccess(JSONObject response) {
                callback.onComplete(IGGException.noneException());
            }

            @Override
            public void onError(IGGException exception) {
                callback.onComplete(exception);
            }

            @Override
            public void onException(IGGException exception) {
                callback.onComplete(exception);
            }
        });
    }

    /**
     * Set whether the friend should be blocked or not.
     *
     * @param friendGuid IGGID of target user.
     * @param blocked set true means blocked, and set false means unblocked.
     * @param callback notify when sending request finished.
     */
    public void setBlocked(String friendGuid, boolean blocked, final FlagCompletionCallback callback) {
        // Blocking goes through the delete call with a flag: 1 blocks, 0 unblocks.
        api.deleteFriend(friendGuid, blocked ? 1 : 0, new AbstractResultCallback() {
            @Override
            public String getParseErrorCode() {
                return "310601";
            }

            @Override
            public String getServerErrorCode() {
                return "310602";
            }

            @Override
            public String getNetworkErrorCode() {
                return "310603";
            }

            @Override
            public String getInvalidParamErrorCode() {
                return "310604";
            }


            @Override
            public void onSuccess(JSONObject response) {
                // The response content is not read. Success is reported as soon as the server
                // accepts the call.
                callback.onComplete(IGGException.noneException());
            }

            @Override
            public void onError(IGGException exception) {
                callback.onComplete(exception);
            }

            @Override
            public void onException(IGGException exception) {
                callback.onComplete(exception);
            }
        });
    }


    /**
     * The four completion interfaces share one signature but are separate types, each tied to one
     * operation. An object typed as one cannot be passed where another is expected.
     */
    public interface CompletionCallback {

        /**
         * Called when request finished.
         *
         * @param exception error object; IGGException.noneException() means response is successful.
         */
        void onComplete(IGGException exception);
    }

    public interface FlagCompletionCallback {

        /**
         * Called when request finished.
         *
         * @param exception error object; IGGException.noneException() means response is successful.
         */
        void onComplete(IGGException exception);
    }

    public interface ActionCompletionCallback {

        /**
         * Called when request finished.
         *
         * @param exception error object; IGGException.noneException() means response is successful.
         */
        void onComplete(IGGException exception);
    }

    public interface SimpleCompletionCallback {

        /**
         * Called when request finished.
         *
         * @param exception error object; IGGException.noneException() means response is successful.
         */
        void onComplete(IGGException exception);
    }

    /**
     * exist is false on every failure path.
     */
    public interface ExistCallback {

        /**
         * Called when sending check request finished.
         *
         * @param exception error object; IGGException.noneException() means response is successful.
         * @param exist whether the target is friend or not.
         */
        void onResult(IGGException exception, boolean exist);
    }

    /**
     * friend is null on every failure path, including an unparseable profile.
     */
    public interface ProfileCallback {

        /**
         * Called when request finished.
         *
         * @param exception error object; IGGException.noneException() means response is successful.
         * @param friend profile of the friend.
         */
        void onResult(IGGException exception, Friend friend);
    }
}
