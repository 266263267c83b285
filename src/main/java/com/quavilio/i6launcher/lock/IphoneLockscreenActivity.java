package com.quavilio.i6launcher.lock;

import android.app.Activity;

/**
 * The lock screen shown when the screen turns off.
 */
public class IphoneLockscreenActivity extends Activity {
}
