/*
 * Activity with no behaviour of its own.
 */
package com.quavilio.i6launcher.common;

import android.app.Activity;

public class FakeHome extends Activity {
	
}
