/*
 * Stops Home, turns on Lock screen, turns off Status bar and picks blue.png in the wallpaper
 * dialog, then restarts and resumes Home. It checks both the stored values and what Home does with
 * them: a bar with no height and a bitmap window background.
 */
package com.quavilio.i6launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;

import com.quavilio.i6launcher.launcher.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen stores the switches and the wallpaper in the preferences Home
 * reads, and Home applies them when it comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void choicesAreStoredAndAppliedOnResume() {
		ActivityController<Home> controller = Launch.home();
		Home home = controller.get();
		// Home is stopped first so the choices reach it through restart and resume, as when coming
		// back from settings.
		controller.pause().stop();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = settings.getListView();
		// Each click flips its switch: the lock goes from off to on and the status bar from on to
		// off.
		shadowOf(list).clickFirstItemContainingText("Lock screen");
		shadowOf(list).clickFirstItemContainingText("Status bar");
		shadowOf(list).clickFirstItemContainingText("Wallpaper");
		Launch.settle();
		// The Wallpaper row opens a list dialog of image names, and picking one stores that name.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog.getListView()).clickFirstItemContainingText("blue.png");
		Launch.settle();
		settings.finish();
		// Restart then resume is the path on which Home reads the preferences again.
		controller.restart().resume();
		Launch.settle();

		SharedPreferences prefs = home.getSharedPreferences("gogonea", 0);
		assertTrue(prefs.getBoolean(home.getString(R.string.preferences_lock_enabled_key), false));
		assertFalse(prefs.getBoolean(home.getString(R.string.preferences_launch_status_bar_enabled_key), true));
		assertEquals("blue.png", prefs.getString(home.getString(R.string.preferences_launch_wallpaper_key), null));
		// A height of 0 shows the bar was collapsed, not just hidden.
		assertEquals(0, home.findViewById(R.id.status_bar_ct).getHeight());
		assertTrue(shadowOf(home.getWindow()).getBackgroundDrawable() instanceof BitmapDrawable);
	}
}
