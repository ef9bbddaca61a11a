/*
 * Filters incoming FCM data messages: only those carrying a message id are treated as IGG pushes.
 * Such a push is dropped when the game has taken over push handling or when no launch activity is
 * found. Otherwise the subclass's handler builds the notification from the message text and state,
 * and the outcome is logged.
 */
package com.GALRIVIK.unitylib;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.util.LogUtils;

import java.util.Map;

/**
 * Receives the game's FCM pushes. An IGG push (data keys KEY_MESSAGE_ID, KEY_MESSAGE,
 * KEY_MESSAGE_STATE) goes to the handler of getIGGPushMessageHandler() with the launch activity as
 * target, unless the game handles pushes itself (IGGSDK.setPushMessageCustomHandle). Other pushes
 * are left to the subclass.
 */
public abstract class IGGFCMMessagingService extends FirebaseMessagingService {
    public static final String KEY_MESSAGE_ID = "m_id";
    public static final String KEY_MESSAGE = "msg";
    public static final String KEY_MESSAGE_STATE = "m_state";
    private static final String TAG = "IGGFCMMessagingService";

    protected abstract IGGPushMessageHandler getIGGPushMessageHandler();

    /** The activity a push opens: the app's launch activity, or null when it cannot be found. */
    public abstract Class<?> getLaunchActivity(Context context);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String messageId = data.get(KEY_MESSAGE_ID);
        // A push without the message id key is not an IGG push and is ignored here.
        if (messageId == null) {
            return;
        }
        if (IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(this)) {
            LogUtils.i(TAG, "push " + messageId + " is handled by the game");
            return;
        }
        Class<?> target = getLaunchActivity(getApplicationContext());
        // Without an activity to open, no notification is posted.
        if (target == null) {
            return;
        }
        // Missing text or state keys reach the handler as null; the application context is passed,
        // not the service.
        boolean shown = getIGGPushMessageHandler().generateNotification(getApplicationContext(),
                data.get(KEY_MESSAGE), messageId, data.get(KEY_MESSAGE_STATE), target);
        LogUtils.d(TAG, "push " + messageId + (shown ? " shown" : " not shown"));
    }
}
