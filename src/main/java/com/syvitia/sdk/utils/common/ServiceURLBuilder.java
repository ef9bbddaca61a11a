package com.syvitia.sdk.utils.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The URL of one request: a path and the base URLs to try in turn (no trailing slash).
 */
public class ServiceURLBuilder {

    private final IGGRuleType type;
    private final String path;
    private final List<String> baseURLs;

    public ServiceURLBuilder(IGGRuleType type, String path, List<String> baseURLs) {
        this.type = type;
        this.path = path;
        this.baseURLs = new ArrayList<>(baseURLs);
    }

    public String getPath() {
        return path;
    }

    /** A fresh list on each call: callers remove the bases they have tried. */
    public List<String> getBaseURLs() {
        return new ArrayList<>(baseURLs);
    }

    /** Remembers the base URL that answered, so later requests of this rule try it first. */
    public void saveAvailableBaseURL(Context context, String baseURL) {
        ServiceUrlBuilder.sharedInstance().saveAvailableBaseURL(context, type, baseURL);
    }
}
