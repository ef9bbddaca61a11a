/*
 * Base for the object that turns an IGG push into a notification; the subclass supplies the title,
 * the icon resource and the posting itself.
 */
package com.GALRIVIK.unitylib;

import android.content.Context;

/**
 * Shows the IGG pushes that IGGFCMMessagingService hands it, titled and iconed by the subclass.
 */
public abstract class IGGPushMessageHandler {

    /**
     * The context given at construction; generateNotification also receives its own context on
     * each call.
     */
    protected final Context context;

    public IGGPushMessageHandler(Context context) {
        this.context = context;
    }

    protected abstract String notificationTitle();

    protected abstract int notificationIcon();

    /**
     * Shows one push: its text, its message id and state, and the activity it opens.
     *
     * @return true when a notification was posted
     */
    protected abstract boolean generateNotification(Context context, String message, String messageId, String messageState, Class<?> targetClass);
}
