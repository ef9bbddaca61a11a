/*
 * Stand-in for the Unity engine's player (the engine is not rebuilt): a message sent to a game
 * object is written to the log under the tag "UnityPlayer", where the engine would call the
 * object's script method.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
