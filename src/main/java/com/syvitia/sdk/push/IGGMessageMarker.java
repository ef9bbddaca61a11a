/*
 * Records per-message push states: onMessage stores the first state seen for a message id, and
 * onMessageUpdateState overwrites it with any later one. Both take the id and state from intent
 * extras and open the storage anew on every call through the SDK's application.
 */
package com.syvitia.sdk.push;

import android.content.Intent;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

/**
 * Marks the IGG push messages the app got, by the intent extras "messageId" and "messageState":
 * the state of each message id is kept in the "igg_push_marks" storage.
 */
public class IGGMessageMarker {
    public static final String STORAGE = "igg_push_marks";
    private static final String TAG = "IGGMessageMarker";

    /** Marks the message as received with its state; a message marked before keeps its state. */
    public static void onMessage(Intent intent) {
        LocalStorage marks = marks();
        String messageId = intent.getStringExtra("messageId");
        // A repeated delivery therefore never overwrites a state already set by
        // onMessageUpdateState.
        if (!marks.keyExists(messageId)) {
            marks.writeString(messageId, intent.getStringExtra("messageState"));
            LogUtils.d(TAG, "received " + messageId);
        }
    }

    /** Sets the state of the message to the intent's messageState. */
    public static void onMessageUpdateState(Intent intent) {
        String messageId = intent.getStringExtra("messageId");
        // No existence check here: an update is written even for an id that onMessage never saw.
        marks().writeString(messageId, intent.getStringExtra("messageState"));
        LogUtils.d(TAG, "state of " + messageId + ": " + intent.getStringExtra("messageState"));
    }

    private static LocalStorage marks() {
        return new LocalStorage(IGGSDK.sharedInstance().getApplication(), STORAGE);
    }
}
