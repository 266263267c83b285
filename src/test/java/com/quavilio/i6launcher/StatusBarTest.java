/*
 * Starts Home after a sticky battery broadcast and checks the bar's carrier and battery texts. It
 * then checks that a time tick rewrites the time only while Home is resumed. Last, it turns the
 * switch off in the preferences and expects the bar hidden with no height after the next resume.
 */
package com.quavilio.i6launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.quavilio.i6launcher.launcher.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The status bar shows carrier, time and battery, follows the time ticks while Home runs,
 * and is hidden without height when switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusBarTest {

	@Test
	public void barKeepsTimeWhileRunningAndHidesWhenOff() {
		Application app = RuntimeEnvironment.getApplication();
		// A sticky broadcast is delivered as soon as Home registers for it; level 40 of scale 100
		// gives "40%".
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
		ActivityController<Home> controller = Launch.home();
		Home home = controller.get();
		View bar = home.findViewById(R.id.status_bar_ct);
		TextView time = home.findViewById(R.id.status_time);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(bar.getHeight() > 0);
		// The test phone has no SIM, so the carrier text is "No SIM".
		assertEquals("No SIM", ((TextView) home.findViewById(R.id.status_network)).getText().toString());
		assertEquals("40%", ((TextView) home.findViewById(R.id.status_battery)).getText().toString());

		// Clearing the text first shows that the tick itself wrote the time, in a form such as
		// "9:41" with an optional suffix.
		time.setText("");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Launch.settle();
		assertTrue(time.getText().toString().matches("\\d{1,2}:\\d\\d.*"));
		// After pause the tick must leave the cleared text untouched.
		controller.pause();
		time.setText("");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Launch.settle();
		assertEquals("", time.getText().toString());

		// The preference is written directly and takes effect on the following resume.
		home.getSharedPreferences("gogonea", 0).edit()
				.putBoolean(home.getString(R.string.preferences_launch_status_bar_enabled_key), false).commit();
		controller.resume();
		Launch.settle();
		assertEquals(View.INVISIBLE, bar.getVisibility());
		// The bar must also give up its height, not only turn invisible.
		assertEquals(0, bar.getHeight());
	}
}
