/*
 * Robolectric tests for the parts of Home outside the icon grid: the calendar icon, the music
 * icon, restart after restore, the rate prompt and the update check. Each test first installs a
 * Clock app, then reaches Home through Launch. The tests inspect shared singletons such as
 * AppIconView.instance, IconLayout.musicIcon and MyApplication's settings. The update test
 * replaces the process-wide HTTPS socket factory with one that trusts a freshly generated key. It
 * restores the old factory at the end.
 */
package com.quavilio.i6launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.quavilio.i6launcher.common.RestartService;
import com.quavilio.i6launcher.launcher.AppIconView;
import com.quavilio.i6launcher.launcher.Home;
import com.quavilio.i6launcher.launcher.IconLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The calendar icon, the rate prompt, the update check, the restart and the music icon.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {

	/**
	 * The shadow of this application records the activities and services started and supplies the
	 * system services that the tests inspect.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void installApp() {
		// with no launcher app installed the loader drops the default items
		Launch.install("Clock", "com.example.clock", false);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void calendarIconRedrawnAtEndOfDay() throws Exception {
		// Only the side effects matter here: the icons loaded and the alarm scheduled during
		// start.
		Launch.home();
		IconLayout calendar = MyApplication.getInstance().pagerAdapter.fragments.get(0).icons.get(0);
		// The first icon of the first page must host the one shared calendar view.
		assertSame(AppIconView.instance, calendar.iconContainer.getChildAt(0));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Peeking leaves the alarm scheduled, so it can still be fired below.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The expected time is 23:59:59 today, in local time. Its millisecond field keeps the
		// current value, which is why the comparison below is in whole seconds.
		Calendar due = Calendar.getInstance();
		due.set(Calendar.HOUR_OF_DAY, 23);
		due.set(Calendar.MINUTE, 59);
		due.set(Calendar.SECOND, 59);
		// Dividing by 1000 drops the milliseconds: 86 399 123 ms and 86 399 900 ms both become 86
		// 399.
		assertEquals(due.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
		// The pending intent wraps an intent with this action, and delivering it is what triggers
		// the redraw.
		assertEquals("com.calendar.cucu", shadowOf(alarm.operation).getSavedIntent().getAction());

		Object before = AppIconView.instance.getDrawable();
		// Firing sends the pending intent. Settling then lets the main looper run the receiver.
		alarms.fireAlarm(alarm);
		Launch.settle();
		// A new drawable object shows the icon was redrawn, not merely invalidated.
		assertNotSame(before, AppIconView.instance.getDrawable());
		Bitmap drawn = ((BitmapDrawable) AppIconView.instance.getDrawable()).getBitmap();
		assertEquals(AppIconView.instance.width, drawn.getWidth());
		// the mask clears the corners
		assertEquals(0, drawn.getPixel(0, 0) >>> 24);
		// The unsigned shift gives the alpha byte as 0 to 255. A signed shift would turn an opaque
		// pixel into -1. The centre must be fully opaque while the corner is fully clear.
		assertEquals(255, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2) >>> 24);
		// After firing, the next alarm is the following day's 23:59:59, so the redraw re-arms
		// itself.
		due.add(Calendar.DATE, 1);
		assertEquals(due.getTimeInMillis() / 1000, alarms.getNextScheduledAlarm().triggerAtTime / 1000);
	}

	@Test
	public void musicIconPointsAtInstalledPlayer() {
		// A player activity is registered with a MAIN and APP_MUSIC filter, so the launcher's
		// lookup for a music app finds it.
		ComponentName player = new ComponentName("com.example.tunes", "com.example.tunes.Player");
		Launch.packages().addActivityIfNotPresent(player);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_APP_MUSIC);
		Launch.packages().addIntentFilterForActivity(player, filter);
		Home home = Launch.home().get();
		IconLayout music = home.dock.getApplications().get(0);
		// The first dock icon must be the static music icon.
		assertSame(IconLayout.musicIcon, music);
		// Six seconds of main-looper time let any tasks posted with delays run before the click is
		// tested.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Clearing the list means the next started activity read is the one the click starts.
		shadowOf(app).clearNextStartedActivities();
		music.performClick();
		assertEquals(player, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void restoredHomeRestartsFresh() {
		// A true "restored" flag in the saved state makes this Home act as one recreated by the
		// system.
		Bundle saved = new Bundle();
		saved.putBoolean("restored", true);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		Home restored = Robolectric.buildActivity(Home.class, main).create(saved).get();
		// Such a Home finishes at once instead of showing its pages.
		assertTrue(restored.isFinishing());
		Intent restart;
		// The empty loop body pops other started services until it reaches RestartService's
		// intent.
		while (!(restart = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(RestartService.class.getName())) {
		}
		shadowOf(app).clearNextStartedActivities();
		// The restart intent is replayed into a real service instance, with no flags and start id
		// 1.
		RestartService service = Robolectric.buildService(RestartService.class, restart).create().startCommand(0, 1).get();
		Intent fresh = shadowOf(app).getNextStartedActivity();
		assertEquals(Home.class.getName(), fresh.getComponent().getClassName());
		// NEW_TASK is required when an activity is started from a service context.
		assertTrue((fresh.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(shadowOf(service).isStoppedBySelf());
		// The fresh Home must load normally, with the default Calendar item first on the first
		// page.
		Robolectric.buildActivity(Home.class, fresh).setup();
		Launch.settle();
		assertEquals("Calendar", Launch.pages().get(0).get(0));
	}

	/**
	 * Returns the OK button only while its parent container is visible, and null otherwise. Idling
	 * first applies any UI changes that were posted.
	 */
	private static View ratePrompt(Home home) {
		shadowOf(Looper.getMainLooper()).idle();
		View ok = home.findViewById(R.id.okBtn);
		return ok != null && ((View) ok.getParent()).getVisibility() == View.VISIBLE ? ok : null;
	}

	/**
	 * Each pause and resume pair adds one resume to the count.
	 */
	private static void resume(ActivityController<Home> home, int times) {
		for (int i = 0; i < times; i++) {
			home.pause().resume();
		}
	}

	/**
	 * A down and an up at the same point, with no time between them, act as a click on the view.
	 */
	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * The resume count survives destroying Home. Four resumes, then three more on a new Home, give
	 * no prompt, and the next one shows it. After closing, the prompt returns ten resumes later.
	 * Once rated, it stays away even on a new Home.
	 */
	@Test
	public void ratePromptEveryTenthResumeUntilRated() {
		// no network, so the update check stays off the store
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<Home> home = Launch.home();
		resume(home, 4);
		home.pause().stop().destroy();
		home = Launch.home();
		resume(home, 3);
		assertNull(ratePrompt(home.get()));
		resume(home, 1);
		// The close button is found through the root view because it sits in the same prompt
		// layout as OK.
		tap(ratePrompt(home.get()).getRootView().findViewById(R.id.closeBtn));
		assertNull(ratePrompt(home.get()));
		resume(home, 10);
		shadowOf(app).clearNextStartedActivities();
		// Tapping OK opens the store's web page for the app and ends all later prompts.
		tap(ratePrompt(home.get()));
		assertEquals("https://play.google.com/store/apps/details?id=com.quavilio.i6launcher",
				shadowOf(app).getNextStartedActivity().getDataString());
		assertNull(ratePrompt(home.get()));
		home.pause().stop().destroy();
		home = Launch.home();
		resume(home, 10);
		assertNull(ratePrompt(home.get()));
	}

	/** A server for 127.0.0.1 over TLS, with a key that keytool makes and the app's connections trust. */
	private static HttpsServer tlsServer() throws Exception {
		// The nanoTime suffix gives each run its own keystore file.
		File store = new File(System.getProperty("java.io.tmpdir"), "update-" + System.nanoTime() + ".p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", store.getPath(), "-storepass", "changeit", "-alias", "update", "-keyalg", "RSA",
				"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").inheritIO().start();
		// waitFor blocks until keytool exits, and zero means the keystore was written.
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "changeit".toCharArray());
		}
		// Once the keys are loaded into memory, the file is no longer needed.
		store.delete();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "changeit".toCharArray());
		TrustManagerFactory trusted = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trust is built from the same keystore, so the client accepts exactly the certificate the
		// server presents.
		trusted.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trusted.getTrustManagers(), null);
		// This default applies to every HttpsURLConnection in the process, including the app's
		// update check.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		// Port 0 lets the system pick a free port, which is read back later through getAddress.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		return server;
	}

	/** Runs the update check and waits up to 5 s for a new dialog; answers the latest dialog. */
	private static AlertDialog checkForUpdate(Home home) throws InterruptedException {
		// Polls up to 100 times at 50 ms each, about 5 s. Idling the main looper each time lets a
		// result posted from a background thread show its dialog. On timeout, the unchanged dialog
		// is returned.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog(), dialog;
		home.checkForUpdate();
		for (int i = 0; (dialog = ShadowAlertDialog.getLatestAlertDialog()) == before && i < 100; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return dialog;
	}

	@Test
	public void updateDialogOffersLinkFromNewpackage() throws Exception {
		// The current factory is kept so it can be restored once the server stops.
		SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsServer server = tlsServer();
		String address = "https://127.0.0.1:" + server.getAddress().getPort();
		// A one-element array lets the handler lambda read whichever answer the loop below sets.
		String[] answer = {address + "/i6-2.apk"};
		server.createContext("/", exchange -> {
			byte[] body = answer[0].getBytes();
			// A length of -1 tells the server that no body follows, which is how the empty answer
			// is served.
			exchange.sendResponseHeaders(200, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		Home home = Launch.home().get();
		// The check reads this setting to decide where to fetch the package link from.
		MyApplication.getInstance().getSettings().putString("newpackage", address + "/newpackage");
		// a link, then an empty answer that falls back to the saved link
		for (String served : new String[] {answer[0], ""}) {
			answer[0] = served;
			// Each round must produce a new dialog.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog(), dialog = checkForUpdate(home);
			assertNotSame(before, dialog);
			assertEquals("NEW VERSION", shadowOf(dialog).getTitle());
			shadowOf(app).clearNextStartedActivities();
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// In both rounds, the positive button opens the same package link.
			assertEquals(address + "/i6-2.apk", shadowOf(app).getNextStartedActivity().getDataString());
		}
		// a link to be fetched over plain http is not asked for, and nothing is offered
		MyApplication.getInstance().getSettings().putString("newpackage", address.replace("https:", "http:") + "/newpackage");
		// With a plain-http address, no new dialog may appear within the five-second wait.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(before, checkForUpdate(home));
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
		HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
	}
}
