package com.quavilio.i6launcher;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.quavilio.i6launcher.data.LauncherConfig;
import com.quavilio.i6launcher.launcher.AppGridFragment;
import com.quavilio.i6launcher.launcher.Home;
import com.quavilio.i6launcher.launcher.IconLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;

import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Edit mode and moving icons. Drag events enter where Android delivers them, at
 * the window's view root, which hands them to the views under the finger.
 */
@RunWith(RobolectricTestRunner.class)
public class DragTest {

	static ActivityController<Home> controller;
	static Home home;

	/** Installs AppA (a system app), AppB, ... and starts Home with their icons loaded. */
	static void start(int apps) throws Exception {
		for (int i = 0; i < apps; i++) {
			Launch.install("App" + (char) ('A' + i), "com.example.app" + i, i == 0);
		}
		controller = Launch.home();
		home = controller.get();
		settle();
	}

	/** Waits for the icon tasks on the serial executor and lets the main looper run. */
	static void settle() throws Exception {
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(60, TimeUnit.SECONDS);
			Launch.settle();
		}
	}

	static AppGridFragment page(int index) {
		return MyApplication.getInstance().pagerAdapter.fragments.get(index);
	}

	static View badge(IconLayout icon) {
		return icon.getChildAt(1);
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void back() throws Exception {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** One drag event at x, y of the view (of the window when view is null). */
	static void send(int action, Object view, Object x, Object y) {
		int[] at = new int[2];
		if (view != null) {
			((View) view).getLocationInWindow(at);
		}
		home.getWindow().getDecorView().getViewRootImpl().dispatchDragEvent(DragEventBuilder.newBuilder()
				.setAction(action).setX(at[0] + (int) x).setY(at[1] + (int) y).setLocalState(home.getDraggedIcon()).build());
		idle(300);
	}

	/**
	 * Holds the icon 250 ms and moves the finger (its touch listener starts the drag), passes the
	 * stops (view, x, y; over a page's edge strip the pager turns, scrolling as frames are drawn)
	 * and drops the icon on the last one.
	 */
	static void drag(View icon, Object... stops) throws Exception {
		long t = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle(250);
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_MOVE, 12, 12, 0));
		send(DragEvent.ACTION_DRAG_STARTED, null, 0, 0);
		View root = home.getWindow().getDecorView();
		int i = 0;
		for (; i < stops.length; i += 3) {
			send(DragEvent.ACTION_DRAG_LOCATION, stops[i], stops[i + 1], stops[i + 2]);
			Launch.settle();
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		send(DragEvent.ACTION_DROP, stops[i - 3], stops[i - 2], stops[i - 1]);
		send(DragEvent.ACTION_DRAG_ENDED, null, 0, 0);
		settle();
	}

	@Test
	public void longPressStartsEditModeAndBackEndsIt() throws Exception {
		start(16);
		IconLayout a = page(0).icons.get(1), b = page(0).icons.get(2);
		b.performLongClick();
		settle();
		assertTrue(MyApplication.getInstance().editMode);
		assertEquals(asList(16, 1, 0), asList(page(0).icons.size(), page(1).icons.size(), page(2).icons.size()));
		assertNotNull(b.getInnerWrapper().getAnimation());
		assertNotNull(home.dock.getApplications().get(0).getInnerWrapper().getAnimation());
		assertTrue(badge(b).isShown() && !badge(a).isShown());

		back();
		assertFalse(MyApplication.getInstance().editMode);
		assertNull(b.getInnerWrapper().getAnimation());
		assertFalse(badge(b).isShown());
		assertEquals(2, Launch.pages().size());

		// AppP, alone on the second page, goes into the dock; back drops the empty page and saves
		b.performLongClick();
		settle();
		drag(page(1).icons.get(0), home.dock, 10, 20);
		back();
		assertEquals(1, Launch.pages().size());
		assertEquals(asList("AppP", "Music"), Launch.titles(home.dock.getApplications()));
		LauncherConfig saved = LauncherConfig.fromJson(new JSONObject(new String(Files.readAllBytes(
				home.getFileStreamPath("appllicalauncher.json").toPath()))));
		assertEquals(asList(1, 16), asList(saved.pages.size(), saved.pages.get(0).apps.size()));
		assertEquals("AppP", saved.dock.get(0).apps.get(0).title);
	}

	@Test
	public void dragsReorderMoveAndOverflowIcons() throws Exception {
		start(17);
		page(0).icons.get(0).performLongClick();
		settle();
		// on the right edge of AppE, AppB goes after it
		IconLayout b = page(0).icons.get(2), e = page(0).icons.get(5);
		drag(b, e, e.getWidth() - 2, 30);
		assertEquals(asList("AppA", "AppC", "AppD", "AppE", "AppB", "AppF"), Launch.pages().get(0).subList(1, 7));
		assertEquals(5, b.info.positionInPage);
		assertEquals(asList(e.getX() + e.getWidth(), e.getY()), asList(b.getX(), b.getY()));

		// from the second page, hovering on its left strip below the last row, onto the left edge
		// of AppC: the first page reaches 17 icons and pushes its last one onward
		Home.pager.setCurrentItem(1, false);
		IconLayout c = page(0).icons.get(2);
		drag(page(1).icons.get(0), page(1).leftSpacer, 12, 336, c, 2, 30);
		assertEquals(0, Home.pager.getCurrentItem());
		assertEquals(asList("AppA", "AppP", "AppC"), Launch.pages().get(0).subList(1, 4));
		assertEquals(asList("AppO", "AppQ"), Launch.pages().get(1));
		IconLayout o = page(1).icons.get(0), q = page(1).icons.get(1);
		assertEquals(asList(1, 0), asList(o.info.pageIndex, o.info.positionInPage));
		assertEquals(asList(o.getX() + o.getWidth(), o.getY()), asList(q.getX(), q.getY()));

		// AppA over the right strip to the second page, dropped past its last icon
		drag(page(0).icons.get(1), page(0).rightSpacer, 12, 336, page(1).iconContainer, 200, 200);
		assertEquals(asList("AppO", "AppQ", "AppA"), Launch.pages().get(1));
		// AppO past the last icon of its own page
		drag(o, page(1).iconContainer, 200, 200);
		assertEquals(asList("AppQ", "AppA", "AppO"), Launch.pages().get(1));
		assertEquals(2, o.info.positionInPage);

		// into the dock and back
		drag(q, home.dock, 10, 20);
		assertEquals(asList("AppQ", "Music"), Launch.titles(home.dock.getApplications()));
		assertEquals(home.dock.getWidth() / 4f, q.getX(), 0);
		assertEquals(asList("AppA", "AppO"), Launch.pages().get(1));
		drag(q, page(1).iconContainer, 200, 200);
		assertEquals(asList("Music"), Launch.titles(home.dock.getApplications()));
		assertEquals(asList("AppA", "AppO", "AppQ"), Launch.pages().get(1));
	}
}
