/*
 * Keeps app-level timestamps in a local store named "app_profile". The creation time is written
 * once, by the first initialize call on a device. The last login time is rewritten by each
 * updateLastLoginTime call. Both are stored as "yyyy-MM-dd HH:mm:ss" strings in the US locale, and
 * the getters parse them back into Date. setFieldWithEvents is the shared write path: it checks
 * whether the key already exists and tells a listener whether the write created or replaced it,
 * which is how a first login is detected and announced.
 */
package com.syvitia.sdk.utils.common;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IGGAppProfile {

    private static final String TAG = "IGGAppProfile";

    /**
     * Created on the first sharedInstance call and returned by every later call.
     */
    private static IGGAppProfile instance;
    private LocalStorage storage;

    public static IGGAppProfile sharedInstance() {
        if (instance == null) {
            instance = new IGGAppProfile();
        }
        return instance;
    }

    /**
     * Set only by recordFirstStart: true when that call wrote the creation time, false when one
     * was already stored. It stays false until initialize runs.
     */
    private boolean initializedJustNow;

    public IGGAppProfile() {
        // The application is read from IGGSDK at construction, so the store is bound to whatever
        // application IGGSDK holds at that moment.
        this.storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "app_profile");
    }

    public void initialize() {
        recordFirstStart();
        LogUtils.i(TAG, "Finish initializing");
    }

    public Date getLastLoginTime() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // A ParseException is logged and the method falls through to return null.
            return sdf.parse(storage.readString("last_logined_time"));
        } catch (ParseException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    public Date getCreateAtTime() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return sdf.parse(storage.readString("created_at"));
        } catch (ParseException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    public void updateLastLoginTime() {
        LogUtils.i(TAG, "The last start time is updated");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The first ever write of this key triggers onCreated, which posts FIRST_LOGIN. Every
        // later write goes to onUpdated, which does nothing here.
        setFieldWithEvents("last_logined_time", sdf.format(new Date()), new ProfileListener() {
            @Override public void onCreated(String value) {
                IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("FIRST_LOGIN", IGGAppProfile.this));
            }
            @Override public void onUpdated(String oldValue, String newValue) {
            }
        });
    }

    public boolean isInitializedJustNow() {
        return initializedJustNow;
    }

    private void recordFirstStart() {
        // Whether the key exists, not its value, decides first start. FIRST_START_UP is posted
        // only on the call that writes the key.
        if (storage.keyExists("created_at")) {
            initializedJustNow = false;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String createdAt = sdf.format(new Date());
            storage.writeString("created_at", createdAt);
            initializedJustNow = true;
            IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("FIRST_START_UP", this));
        }
    }

    public void setFieldWithEvents(String key, String value, ProfileListener listener) {
        // The old value is read before the overwrite so the listener can receive both. The
        // listener is invoked on either branch, so it must not be null.
        if (storage.keyExists(key)) {
            String oldValue = storage.readString(key);
            storage.writeString(key, value);
            listener.onUpdated(oldValue, value);
        } else {
            storage.writeString(key, value);
            listener.onCreated(value);
        }
    }

    private interface ProfileListener {
        void onCreated(String value);
        void onUpdated(String oldValue, String newValue);
    }
}
