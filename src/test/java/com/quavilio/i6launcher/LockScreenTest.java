/*
 * Drives the lock feature through the settings screen and broadcasts. lockSwitch clicks the Lock
 * screen row only when the stored value differs from the wanted one. startedService and screenOff
 * read what the shadow application recorded, and touch sends one event at the middle of the view's
 * height. The first test follows a full cycle: Home starts the watcher, screen off shows the lock
 * screen, a slide unlocks it, then the switch is turned off and the service destroyed. The second
 * test checks the defaults and the boot broadcast.
 */
package com.quavilio.i6launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavilio.i6launcher.lock.IphoneLockscreenActivity;
import com.quavilio.i6launcher.lock.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Date;

/**
 * The lock switch, set on the settings screen, the screen-off watcher, the lock screen and
 * the start after boot.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The row toggles, so clicking only when the stored value is wrong makes repeated calls with
	 * the same value do nothing.
	 */
	private void lockSwitch(boolean on) {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		if (app.getSharedPreferences("gogonea", Context.MODE_PRIVATE)
				.getBoolean(app.getString(R.string.preferences_lock_enabled_key), false) != on) {
			shadowOf(settings.getListView()).clickFirstItemContainingText("Lock screen");
		}
		settings.finish();
	}

	private Intent startedService(Class<?> type) {
		// Each service it passes over is taken off the queue and lost. It returns null once the
		// queue is empty without a match.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		return null;
	}

	private Intent screenOff() {
		// Clearing first makes sure the activity returned was started by this broadcast.
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private static void touch(View view, int action, float x) {
		// The down time of 0 is shared by every event, so each call continues the same gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0));
	}

	@Test
	public void screenOffShowsLockScreenUntilSlid() {
		lockSwitch(true);
		Launch.home();
		// With the lock on, starting Home turns the system keyguard off.
		assertFalse(shadowOf(MyApplication.getInstance().getKeyguardLock()).isEnabled());
		Intent start = startedService(MainService.class);
		assertNotNull(start);
		// started again on each Home create, it still watches with one receiver
		ServiceController<MainService> service = Robolectric.buildService(MainService.class, start)
				.create().startCommand(0, 1).startCommand(0, 2);

		Intent lock = screenOff();
		assertEquals(IphoneLockscreenActivity.class.getName(), lock.getComponent().getClassName());
		// Only one lock screen may start, even though the service got two start commands.
		assertNull(shadowOf(app).getNextStartedActivity());

		IphoneLockscreenActivity screen = Robolectric.buildActivity(IphoneLockscreenActivity.class, lock).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		// At least four characters, the shortest being a time such as "9:05".
		assertTrue(((TextView) screen.findViewById(R.id.lock_time)).getText().length() >= 4);
		assertEquals(DateFormat.format("EEEE, MMMM d", new Date()).toString(),
				((TextView) screen.findViewById(R.id.lock_date)).getText().toString());
		// Back must not close the lock screen.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		View slider = screen.findViewById(R.id.lock_slider);
		// Dragging from x = 1 to the slider's full width, then lifting, unlocks and finishes the
		// screen.
		touch(slider, MotionEvent.ACTION_DOWN, 1);
		touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f);
		touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth());
		touch(slider, MotionEvent.ACTION_UP, slider.getWidth());
		assertTrue(screen.isFinishing());

		// The service still runs here, so no lock screen appearing shows that it checks the switch
		// on each screen off.
		lockSwitch(false);
		assertNull(screenOff());
		// with our lock off the default lock screen is back
		assertTrue(shadowOf(MyApplication.getInstance().getKeyguardLock()).isEnabled());
		// With the switch on again, a destroyed service must no longer react.
		lockSwitch(true);
		service.destroy();
		assertNull(screenOff());
	}

	@Test
	public void onAFreshPhoneTheLockIsOffAndBootStartsTheWatcherOnlyOnceTurnedOn() {
		Launch.home();
		// On a fresh start the lock is off, the system keyguard stays on and no watcher is
		// started.
		assertTrue(shadowOf(MyApplication.getInstance().getKeyguardLock()).isEnabled());
		assertNull(startedService(MainService.class));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(((CheckBoxPreference) settings.findPreference(app.getString(R.string.preferences_lock_enabled_key))).isChecked());
		settings.finish();
		// Boot with the switch off starts nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(startedService(MainService.class));
		lockSwitch(true);
		// The same broadcast, once the switch is on, starts the watcher.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(startedService(MainService.class));
	}
}
