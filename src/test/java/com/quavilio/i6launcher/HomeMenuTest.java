/*
 * Robolectric tests of how Home responds to an upward swipe and to its options menu. The swipe
 * helper sends down, two moves and up, carrying the finger 320 px up in 60 ms. The menu helper
 * fires a menu item by id. Both helpers return the next activity Home started, or null. The test
 * switches edit mode, drag mode and settings values between calls.
 */
package com.quavilio.i6launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Window;

import com.quavilio.i6launcher.launcher.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The swipe up that opens the settings screen (not while editing, while a folder holds the pager
 * or in the 400 ms after it closes) and the options menu's items.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

	/**
	 * Set by the test before either helper is used.
	 */
	private Home home;

	private Intent choose(int id) {
		// Acts as if the item with this id were picked from the options panel.
		home.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * The finger goes from y 400 to y 80 at x 160, with each move well past any touch slop.
	 */
	private Intent swipe() {
		home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 400, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 160, 240, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(0, 55, MotionEvent.ACTION_MOVE, 160, 80, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 160, 80, 0));
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void menuItemsAndSwipeUp() throws Exception {
		home = Launch.home().get();
		assertEquals(SettingsActivity.class.getName(), swipe().getComponent().getClassName());
		// a long swipe starts it once, and a later start goes to the screen already open
		assertNull(shadowOf(home).getNextStartedActivity());
		// Single-top launch means a second start reuses the open settings screen rather than
		// stacking another one.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, home.getPackageManager()
				.getActivityInfo(new ComponentName(home, SettingsActivity.class), 0).launchMode);
		// Edit mode blocks the swipe.
		MyApplication.getInstance().editMode = true;
		assertNull(swipe());
		MyApplication.getInstance().editMode = false;
		// So does drag mode.
		home.enterDragMode();
		assertNull(swipe());
		home.exitDragMode();
		// At 300 ms after drag mode ends, the 400 ms hold-off still blocks the swipe.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertNull(swipe());
		// A further 100 ms brings the total to 400 ms, and the swipe works again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(SettingsActivity.class.getName(), swipe().getComponent().getClassName());

		// These settings supply the link and address used by menu items 5 and 7.
		MyApplication.getInstance().getSettings().putString("more_apps_uri", "market://search?q=pub:Q");
		MyApplication.getInstance().getSettings().putString("support_email", "help@q.org");
		assertEquals(SettingsActivity.class.getName(), choose(3).getComponent().getClassName());
		assertEquals(Settings.ACTION_SETTINGS, choose(4).getAction());
		assertEquals("market://search?q=pub:Q", choose(5).getDataString());
		assertEquals("market://details?id=com.quavilio.i6launcher", choose(6).getDataString());
		Intent mail = choose(7);
		assertEquals("mailto", mail.getData().getScheme());
		// The subject is appended after the address, inside the scheme-specific part.
		assertEquals("help@q.org?subject=Feedback i6 Launcher", mail.getData().getSchemeSpecificPart());

		// no store app: the rate item falls back to the web page
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checks on, the market intent has no handler. The browser's https filter
		// gives the web fallback somewhere to resolve.
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		Launch.packages().addActivityIfNotPresent(browser);
		Launch.packages().addIntentFilterForActivity(browser, web);
		assertEquals("https://play.google.com/store/apps/details?id=com.quavilio.i6launcher",
				choose(6).getDataString());
	}
}
