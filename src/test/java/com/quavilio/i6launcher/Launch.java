/*
 * Shared helpers for the launcher tests. install and uninstall add or drop a launcher activity
 * whose class is the package name plus ".Main" in Robolectric's package manager. home builds Home
 * from a HOME intent and keeps its controller in a static field. settle drains the main looper,
 * and titles and pages read the labels the pager shows. Tests install apps before calling home or
 * before sending a package broadcast, and they read pages only after settle has run.
 */
package com.quavilio.i6launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.quavilio.i6launcher.launcher.AppGridFragment;
import com.quavilio.i6launcher.launcher.Home;
import com.quavilio.i6launcher.launcher.IconLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the tests: installs launcher apps and starts Home as Android does.
 */
public class Launch {

	public static ShadowPackageManager packages() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	/**
	 * Calling this again with the same package reuses the activity already there and rewrites its
	 * label, icon and flags.
	 */
	public static void install(String label, String pkg, boolean system) {
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		ActivityInfo activity = packages().addActivityIfNotPresent(component);
		// The label goes on both the activity and its application, so Home gets the same title
		// whichever of the two it reads.
		activity.nonLocalizedLabel = label;
		activity.applicationInfo.nonLocalizedLabel = label;
		activity.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
		if (system) {
			activity.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		}
		// The MAIN action with the LAUNCHER category is what makes the activity turn up as a
		// launchable app.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages().addIntentFilterForActivity(component, filter);
	}

	/**
	 * Only the package manager changes here; Home learns of it only when the caller sends
	 * ACTION_PACKAGE_REMOVED.
	 */
	public static void uninstall(String pkg) {
		packages().removeActivity(new ComponentName(pkg, pkg + ".Main"));
		packages().removePackage(pkg);
	}

	/**
	 * Each call to home overwrites this, so it always holds the last Home started, which tests
	 * pause, stop and destroy through it.
	 */
	public static ActivityController<Home> controller;

	/**
	 * Starts Home; its background tasks run in turn as they are started, so that every test sees
	 * them finish in the same order.
	 */
	public static ActivityController<Home> home() {
		// This must be set before setup, so loaders started in onCreate already run their
		// background work on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// setup takes the activity through create, start, resume and becoming visible.
		controller = Robolectric.buildActivity(Home.class, intent).setup();
		settle();
		return controller;
	}

	/**
	 * Lets the loaders, layout passes and delayed tasks run.
	 */
	public static void settle() {
		// Forty rounds of 100 ms move the looper clock 4 s ahead. The 5 ms sleeps give other
		// threads time to post their results. An interrupt ends the loop early and leaves the
		// rounds after it unrun.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Returns the titles in view order; layout tests compare them with whole expected lists.
	 */
	public static List<String> titles(List<IconLayout> icons) {
		List<String> titles = new ArrayList<String>();
		for (IconLayout icon : icons) {
			titles.add(icon.info.title);
		}
		return titles;
	}

	/**
	 * Returns one list per fragment, in adapter order, so index 0 is the first page.
	 */
	public static List<List<String>> pages() {
		List<List<String>> pages = new ArrayList<List<String>>();
		for (AppGridFragment page : MyApplication.getInstance().pagerAdapter.fragments) {
			pages.add(titles(page.icons));
		}
		return pages;
	}
}
