/*
 * Stand-in for the TrivialDrive in-app billing helper's broadcast receiver
 * (com.android.trivialdrives.util), which is not available here: it tells its listener that the
 * store's purchases changed.
 */
package com.android.trivialdrives.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }
}
