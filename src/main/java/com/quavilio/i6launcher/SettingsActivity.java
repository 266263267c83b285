/*
 * Builds the settings screen in code rather than from an XML resource: two check boxes and a
 * wallpaper list, added to one preference screen in that order. Any other reader of these values
 * must open the same named preferences file, because every key here is stored there and not in the
 * app's default preferences.
 */
package com.quavilio.i6launcher;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher's settings screen: the lock screen and status bar switches and the wallpaper
 * ("custom", "transparent" or a picture from assets/wallpapers), stored in the "gogonea"
 * preferences that Home and the lock receivers read.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before the preferences are created and added, so that they read and
		// write the named file rather than the default one.
		getPreferenceManager().setSharedPreferencesName("gogonea");
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

		CheckBoxPreference lock = new CheckBoxPreference(this);
		lock.setKey(getString(R.string.preferences_lock_enabled_key));
		lock.setTitle(R.string.preferences_lock_enabled_title);
		// A default only applies while the key has no stored value; a saved choice is kept.
		lock.setDefaultValue(false);
		screen.addPreference(lock);

		CheckBoxPreference statusBar = new CheckBoxPreference(this);
		statusBar.setKey(getString(R.string.preferences_launch_status_bar_enabled_key));
		statusBar.setTitle(R.string.preferences_launch_status_bar_enabled_title);
		statusBar.setDefaultValue(true);
		screen.addPreference(statusBar);

		// The two fixed choices always come first, then each file name found under
		// assets/wallpapers; if listing the folder fails, only the two fixed choices remain.
		List<String> wallpapers = new ArrayList<String>(Arrays.asList("custom", "transparent"));
		try {
			wallpapers.addAll(Arrays.asList(getAssets().list("wallpapers")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		String[] values = wallpapers.toArray(new String[0]);
		ListPreference wallpaper = new ListPreference(this);
		wallpaper.setKey(getString(R.string.preferences_launch_wallpaper_key));
		wallpaper.setTitle(R.string.preferences_launch_wallpaper_title);
		wallpaper.setDialogTitle(R.string.preferences_launch_wallpaper_title);
		// Entries and values are the same array, so the text the user picks is exactly the string
		// stored, for example a wallpaper's file name.
		wallpaper.setEntries(values);
		wallpaper.setEntryValues(values);
		wallpaper.setDefaultValue(getString(R.string.preferences_launch_wallpaper_default));
		// The "%s" summary is filled with the selected entry, so the screen shows the current
		// wallpaper without extra code.
		wallpaper.setSummary("%s");
		screen.addPreference(wallpaper);

		setPreferenceScreen(screen);
	}
}
