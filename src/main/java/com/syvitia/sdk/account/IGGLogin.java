/*
 * Lazily created singleton that relays session-expiry reports from the session code to one
 * listener the game registers.
 */
package com.syvitia.sdk.account;

import com.syvitia.util.LogUtils;

/**
 * Login-level notifications. The session reports here when the server has declared its access
 * key expired (code 910); the game registers a listener to send the player back to login.
 */
public class IGGLogin {

    private static final String TAG = "IGGLogin";

    public interface IGGSessionExpiredListener {
        void onSessionExpired(IGGSession session);
    }

    private static IGGLogin instance;

    private IGGSessionExpiredListener sessionExpiredListener;

    /**
     * synchronized so that concurrent first calls share one instance.
     */
    public static synchronized IGGLogin sharedInstance() {
        if (instance == null) {
            instance = new IGGLogin();
        }
        return instance;
    }

    public void setSessionExpiredListener(IGGSessionExpiredListener listener) {
        // Only one listener is kept: a new call replaces the previous one, and null stops
        // delivery.
        this.sessionExpiredListener = listener;
    }

    /**
     * @param session the stored session, already backdated so that it counts as expired
     */
    public void notifySessionExpired(IGGSession session) {
        // A null session is logged with an empty IGGId and is still passed to the listener.
        LogUtils.w(TAG, "session expired, IGGId: " + (session == null ? "" : session.getIGGId()));
        if (sessionExpiredListener != null) {
            sessionExpiredListener.onSessionExpired(session);
        }
    }
}
