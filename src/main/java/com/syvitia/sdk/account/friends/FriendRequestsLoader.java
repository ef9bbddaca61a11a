/*
 * Pages through friend requests via FriendsApi, keeping one Paging object with the page size,
 * current page, total count and page count across calls. Each load picks a page number, fetches it
 * and parses every listData entry into a FriendRequest. Only after the whole list parses does it
 * update the shared paging from the requested page and totalCount. Results and errors reach the
 * caller through ListCallback. Next and previous page numbers come from the paging state left by
 * the last successful load.
 */
package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.api.AbstractResultCallback;
import com.syvitia.sdk.account.friends.api.FriendsApi;
import com.syvitia.sdk.account.friends.model.FriendRequest;
import com.syvitia.sdk.account.friends.model.Paging;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ingroup IGGFriends
 * @brief Pager for loading friend request list.
 *
 * @see Friends#createRequestsLoader(int)
 *
 *
 */
public class FriendRequestsLoader {

    private static final String TAG = "IGGFriendRequestsLoader";

    private FriendsApi api;
    private Paging paging = new Paging();

    /**
     * Only the page size is set here; the other paging fields keep whatever Paging starts with
     * until a load succeeds.
     */
    FriendRequestsLoader(int pageSize, FriendsApi api) {
        paging.setPageSize(pageSize);
        this.api = api;
    }


    /**
     * The page number goes to the API as given, without the clamping that the next and previous
     * methods apply.
     */
    public void loadPage(final int page, final ListCallback callback) {
        fetchPage(page, paging.getPageSize(), callback);
    }

    public void loadPreviousPage(final ListCallback callback) {
        int previousPage = paging.getCurrent() - 1;

        // The lower bound is applied before the upper one, so when pageCount is below 1 the upper
        // clamp wins and that value is requested. For example, current 1 gives 0, which is raised
        // to 1.
        if (previousPage <= 0) {
            previousPage = 1;
        }
        if (previousPage > paging.getPageCount()) {
            previousPage = paging.getPageCount();
        }

        fetchPage(previousPage, paging.getPageSize(), callback);
    }

    public void loadNextPage(final ListCallback callback) {
        int nextPage = paging.getCurrent() + 1;

        if (nextPage <= 0) {
            nextPage = 1;
        }
        // With current 3 and pageCount 3, next is 4, which is clamped back to 3, so the last page
        // is fetched again instead of going past the end.
        if (nextPage > paging.getPageCount()) {
            nextPage = paging.getPageCount();
        }

        fetchPage(nextPage, paging.getPageSize(), callback);
    }

    private void fetchPage(final int page, int pageSize, final ListCallback callback) {
        api.getFriendRequests(page, pageSize, new AbstractResultCallback() {
            @Override
            public String getParseErrorCode() {
                return "310701";
            }

            @Override
            public String getServerErrorCode() {
                return "310702";
            }

            @Override
            public String getNetworkErrorCode() {
                return "310703";
            }

            @Override
            public String getInvalidParamErrorCode() {
                return "310704";
            }


            @Override
            public void onSuccess(JSONObject response) {
                // A missing or null listData is reported as a parse error with no list, and paging
                // is left unchanged.
                if (response.isNull("listData")) {
                    callback.onResult(IGGExceptionUtils.instantiatedIGGException(getParseErrorCode(),"20", 5000), paging, null);
                    return;
                }

                try {
                    List<FriendRequest> friendRequests = new ArrayList<FriendRequest>();
                    JSONArray listData = response.getJSONArray("listData");
                    for (int i = 0; i < listData.length(); i++) {
                        JSONObject jsonObject = listData.getJSONObject(i);

                        FriendRequest request = new FriendRequest();
                        request.parseFromJsonObject(jsonObject);

                        friendRequests.add(request);
                    }

                    // Paging is updated only after every entry has parsed, so a bad entry jumps to
                    // the catch and leaves the earlier state intact.
                    if (page > 0) {
                        paging.setCurrent(page);
                    }

                    int totalCount = response.optInt("totalCount");
                    paging.setTotalCount(totalCount);
                    // This is ceiling division: totalCount 25 with page size 10 gives 2, and the
                    // remainder raises it to 3. A totalCount of 0, or a missing one, which optInt
                    // reads as 0, leaves the earlier page count.
                    int pageCount = totalCount / paging.getPageSize();
                    if (totalCount % paging.getPageSize() != 0) {
                        pageCount++;
                    }
                    if (pageCount > 0) {
                        paging.setPageCount(pageCount);
                    }

                    // Success hands over a new Paging built from the shared one, while the error
                    // paths pass the shared instance itself.
                    Paging pagingClone = new Paging(paging);
                    callback.onResult(IGGException.noneException(), pagingClone, friendRequests);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    callback.onResult(IGGExceptionUtils.instantiatedIGGException(getParseErrorCode(),"20", 5001), paging, null);
                }
            }

            @Override
            public void onError(IGGException exception) {
                callback.onResult(exception, paging, null);
            }

            @Override
            public void onException(IGGException exception) {
                callback.onResult(exception, paging, null);
            }
        });
    }


    public interface ListCallback {

        /**
         * Called when sending load request finished.
         *
         * @param exception error object; IGGException.noneException() means response is successful.
         * @param paging paging info.
         * @param friendRequests friend request list.
         */
        void onResult(IGGException exception, Paging paging, List<FriendRequest> friendRequests);
    }
}
