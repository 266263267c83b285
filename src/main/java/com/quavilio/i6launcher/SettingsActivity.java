package com.quavilio.i6launcher;

import android.app.Activity;

/**
 * The launcher's settings screen.
 */
public class SettingsActivity extends Activity {
}
