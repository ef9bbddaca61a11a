/*
 * Plain mutable record of a loader's paging. It does no checks, so any value, including a zero
 * page size, is accepted.
 */
package com.syvitia.sdk.account.friends.model;

/**
 * @ingroup IGGFriends
 * @brief Paging state of a loader: page size, current page (1-based, 0 before the first load),
 * page count and total count.
 */
public class Paging {
    /**
     * Read by FriendsLoader as the divisor of the page count.
     */
    private int pageSize;
    private int current;
    private int pageCount;
    private int totalCount;

    public Paging() {
    }

    /**
     * Field-by-field copy; all fields are ints, so the copy shares nothing with other, and later
     * changes to either stay separate.
     */
    public Paging(Paging other) {
        pageSize = other.pageSize;
        current = other.current;
        pageCount = other.pageCount;
        totalCount = other.totalCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
