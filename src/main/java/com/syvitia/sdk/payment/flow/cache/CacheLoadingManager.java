/*
 * Keeps one process-wide pair of item lists, in-app and subscription, that callers store once
 * loaded and read back later; getInstance creates the single instance lazily under the class lock.
 * Setters ignore null or empty lists, so getters still return null until a non-empty list has been
 * stored.
 */
package com.syvitia.sdk.payment.flow.cache;

import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CacheLoadingManager {

    private static final String TAG = "CacheLoadingManager";

    private static CacheLoadingManager instance = null;

    public synchronized static CacheLoadingManager getInstance() {
        if (instance == null) {
            instance = new CacheLoadingManager();
        }
        return instance;
    }

    private CacheLoadingManager() {
    }

    /**
     * Holds the list reference exactly as passed to the setter; null until a non-empty list
     * arrives.
     */
    private List<IGGGameItem> inAppItems;
    private List<IGGGameItem> subsItems;

    public List<IGGGameItem> getInAppItems() {
        if (null == inAppItems  || inAppItems.size() == 0) {
            LogUtils.i(TAG, "load gameInAppItems warning:list of item is null");
        }
        return inAppItems;
    }

    public List<IGGGameItem> getSubsItems() {
        if (null == subsItems  || subsItems.size() == 0) {
            LogUtils.i(TAG, "load gameSubsItems warning:list of item is null");
        }
        return subsItems;
    }

    /**
     * Subscriptions come first, then in-app items: 2 subscriptions and 3 in-app items give 5
     * entries with the subscriptions at index 0 and 1. Never returns null, and changing the result
     * leaves the stored lists alone.
     */
    public List<IGGGameItem> getAllItems() {
        List<IGGGameItem> gameItems = new ArrayList<>();

        if (null != subsItems  && subsItems.size() > 0) {
            gameItems.addAll(subsItems);
        }

        if (null != inAppItems  && inAppItems.size() > 0) {
            gameItems.addAll(inAppItems);
        }

        return gameItems;
    }

    /**
     * A null or empty argument keeps the previous list rather than clearing it, so this method
     * cannot reset the cache to empty.
     */
    public void setInAppItems(List<IGGGameItem> inAppItems) {
        if (null == inAppItems  || inAppItems.size() == 0) {
            LogUtils.i(TAG, "save gameInAppItems warning:list of item is null");
        } else {
            this.inAppItems = inAppItems;
        }
    }

    public void setSubsItems(List<IGGGameItem> subsItems) {
        if (null == subsItems  || subsItems.size() == 0) {
            LogUtils.i(TAG, "save gameSubsItems warning:list of item is null");
        } else {
            this.subsItems = subsItems;
        }
    }
}
