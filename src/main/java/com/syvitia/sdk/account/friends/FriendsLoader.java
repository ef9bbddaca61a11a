/*
 * Pages through the friend list by asking FriendsApi for one page at a time and keeping a single
 * Paging record that each successful reply updates. Previous and next compute their target from
 * the current page, clamped against the page count learned so far. Every outcome reaches the
 * caller through ListCallback. Paging changes only after a whole page has parsed, so a failed
 * request leaves the position where it was.
 */
package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.api.AbstractResultCallback;
import com.syvitia.sdk.account.friends.api.FriendsApi;
import com.syvitia.sdk.account.friends.model.Friend;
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
 * @brief Pager for loading the friend list; it pages like {@link FriendRequestsLoader}.
 *
 * @see Friends#createPager(int)
 */
public class FriendsLoader {

    private static final String TAG = "IGGFriendsLoader";

    private FriendsApi api;
    /**
     * Starts with current page and page count at 0, and clamp relies on these until the first
     * reply.
     */
    private Paging paging = new Paging();

    /**
     * pageSize divides the total count, so it must not be zero.
     */
    FriendsLoader(int pageSize, FriendsApi api) {
        paging.setPageSize(pageSize);
        this.api = api;
    }

    public void loadPage(int page, ListCallback callback) {
        // The page is sent as given, without clamping.
        fetchPage(page, callback);
    }

    /** Clamped to 1..pageCount, the upper bound applied last. */
    public void loadPreviousPage(ListCallback callback) {
        fetchPage(clamp(paging.getCurrent() - 1), callback);
    }

    /** On the last page this fetches that same page again. */
    public void loadNextPage(ListCallback callback) {
        fetchPage(clamp(paging.getCurrent() + 1), callback);
    }

    /**
     * Until a reply has stored a page count, that count is 0, so the result is 0. From a fresh
     * loader, next gives 0+1=1, then 1>0 lowers it to 0.
     */
    private int clamp(int page) {
        if (page <= 0) {
            page = 1;
        }
        if (page > paging.getPageCount()) {
            page = paging.getPageCount();
        }
        return page;
    }

    private void fetchPage(final int page, final ListCallback callback) {
        api.getFriends(page, paging.getPageSize(), new AbstractResultCallback() {
            @Override
            public String getParseErrorCode() {
                return "310801";
            }

            @Override
            public String getServerErrorCode() {
                return "310802";
            }

            @Override
            public String getNetworkErrorCode() {
                return "310803";
            }

            @Override
            public String getInvalidParamErrorCode() {
                return "310804";
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A missing or null listData is reported with detail 5000, kept apart from 5001,
                // which is used for entries that fail to parse.
                if (response.isNull("listData")) {
                    callback.onResult(IGGExceptionUtils.instantiatedIGGException(getParseErrorCode(), "20", 5000), paging, null);
                    return;
                }
                try {
                    List<Friend> friends = new ArrayList<Friend>();
                    JSONArray listData = response.getJSONArray("listData");
                    for (int i = 0; i < listData.length(); i++) {
                        Friend friend = new Friend();
                        // One entry without a guid throws, so the whole page fails and no partial
                        // list is returned.
                        friend.parseFromJsonObject(listData.getJSONObject(i));
                        friends.add(friend);
                    }

                    // Page 0 or below is sent but never recorded as current.
                    if (page > 0) {
                        paging.setCurrent(page);
                    }
                    int totalCount = response.optInt("totalCount");
                    paging.setTotalCount(totalCount);
                    // Ceiling division: totalCount 45 with pageSize 20 gives (45+19)/20 = 3 pages.
                    int pageCount = (totalCount + paging.getPageSize() - 1) / paging.getPageSize();
                    // A total of 0 gives 0 pages, which is not stored, so the previous page count
                    // stays.
                    if (pageCount > 0) {
                        paging.setPageCount(pageCount);
                    }
                    callback.onResult(IGGException.noneException(), new Paging(paging), friends);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    callback.onResult(IGGExceptionUtils.instantiatedIGGException(getParseErrorCode(), "20", 5001), paging, null);
                }
            }

            @Override
            public void onError(IGGException exception) {
                // Failure callbacks pass the loader's own Paging object, so changes the caller
                // makes to it affect later paging.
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
         * @param exception IGGException.noneException() on success.
         * @param paging paging info (a copy on success).
         * @param friends the page's friends; null on failure.
         */
        void onResult(IGGException exception, Paging paging, List<Friend> friends);
    }
}
