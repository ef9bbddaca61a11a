package com.GALRIVIK.unitylib;

import android.app.Activity;

/**
 * Base of the activities the game starts for a result. It adds nothing to Activity: subclasses
 * override its lifecycle methods as protected.
 */
public class BaseActivity extends Activity {
}
