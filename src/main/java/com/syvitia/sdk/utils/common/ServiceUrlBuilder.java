package com.syvitia.sdk.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvitia.sdk.IGGSDK;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the per-request {@link ServiceURLBuilder}s. The base URL that last answered for a rule is
 * remembered (also across starts) and tried first.
 */
public class ServiceUrlBuilder {

    private static final String PREFERENCES = "service_url_file";
    private static ServiceUrlBuilder instance;

    private final Map<IGGRuleType, String> available = new ConcurrentHashMap<>();

    public static synchronized ServiceUrlBuilder sharedInstance() {
        if (instance == null) {
            instance = new ServiceUrlBuilder();
        }
        return instance;
    }

    /** Loads the remembered base URLs of the application. */
    public void init() {
        available.clear();
        Context context = IGGSDK.sharedInstance().getApplication();
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        for (IGGRuleType type : IGGRuleType.values()) {
            String saved = preferences.getString(type.name(), null);
            if (saved != null) {
                available.put(type, saved);
            }
        }
    }

    public ServiceURLBuilder createURLBuilder(Context context, IGGRuleType type, String path) {
        LinkedHashSet<String> bases = new LinkedHashSet<>();
        for (String host : type.hosts) {
            bases.add(IGGURLHelper.toServer(IGGURLHelper.getHttpHead() + host));
        }
        String saved = available.get(type);
        List<String> ordered = new ArrayList<>();
        if (saved != null && bases.remove(saved)) {
            ordered.add(saved);
        }
        ordered.addAll(bases);
        return new ServiceURLBuilder(type, path, ordered);
    }

    void saveAvailableBaseURL(Context context, IGGRuleType type, String baseURL) {
        available.put(type, baseURL);
        if (context != null) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(type.name(), baseURL).apply();
        }
    }
}
