/*
 * Stand-in for the Unity engine's player activity, the game's launcher (the engine itself is not
 * rebuilt): it shows an empty frame where the engine would draw the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Lacks Unity's mUnityPlayer field and lifecycle forwarding.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
