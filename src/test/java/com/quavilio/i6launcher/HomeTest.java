/*
 * Checks the launcher grid Home builds from the apps installed through Launch. The first test
 * wants titles sorted and split sixteen to a page, with the status bar, the page indicator and a
 * dock all shown. The second taps an app to start it, then long-clicks and taps a system app,
 * which must bring a refusal toast and start nothing.
 */
package com.quavilio.i6launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quavilio.i6launcher.launcher.Home;
import com.quavilio.i6launcher.launcher.IconLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeShowsInstalledAppsSortedSixteenAPageWithStatusBarIndicatorAndDock() {
		// Labels run from 'A' + 17 = "App R" down to 'A' + 1 = "App B", installed last to first,
		// so any sorted order on the pages comes from Home and not from install order.
		for (int i = 17; i >= 1; i--) {
			Launch.install("App " + (char) ('A' + i), "com.example.app" + i, false);
		}
		Home home = Launch.home().get();

		List<List<String>> pages = Launch.pages();
		// The seventeen installed apps and Calendar make eighteen titles: sixteen fill page one
		// and the two left over open page two.
		assertEquals(2, pages.size());
		assertEquals(16, pages.get(0).size());
		assertEquals(Arrays.asList("Calendar", "App B", "App C"), pages.get(0).subList(0, 3));
		assertEquals(Arrays.asList("App Q", "App R"), pages.get(1));
		// Index 0 is Calendar, so the first installed app, App B, is at index 1.
		IconLayout first = MyApplication.getInstance().pagerAdapter.fragments.get(0).icons.get(1);
		assertTrue(first.isShown());
		assertEquals("App B", ((android.widget.TextView) first.findViewById(R.id.label)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.status_bar_ct).getVisibility());
		assertTrue(home.findViewById(R.id.indicator).isShown());
		assertEquals(Arrays.asList("Music"), Launch.titles(home.dock.getApplications()));
	}

	@Test
	public void tapStartsTheAppAndInEditModeASystemAppCannotBeUninstalled() {
		Launch.install("Mail", "com.example.mail", false);
		Launch.install("Phone", "com.android.phone", true);
		Home home = Launch.home().get();
		List<IconLayout> icons = MyApplication.getInstance().pagerAdapter.fragments.get(0).icons;

		// Mail and Phone come after the entry at index 0, at indexes 1 and 2.
		icons.get(1).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals("com.example.mail", started.getComponent().getPackageName());
		assertEquals("com.example.mail.Main", started.getComponent().getClassName());
		// Home must start the app in a task of its own.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// After the long click, tapping the system app must refuse with a toast rather than start
		// anything.
		icons.get(2).performLongClick();
		icons.get(2).performClick();
		assertEquals("Can't uninstall Phone", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
