package com.quavilio.i6launcher;

import static com.quavilio.i6launcher.DragTest.back;
import static com.quavilio.i6launcher.DragTest.drag;
import static com.quavilio.i6launcher.DragTest.page;
import static com.quavilio.i6launcher.DragTest.settle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavilio.i6launcher.data.AppInfo;
import com.quavilio.i6launcher.launcher.FolderLayout;
import com.quavilio.i6launcher.launcher.Home;
import com.quavilio.i6launcher.launcher.IconLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Folders: made by dropping an icon on another's centre, filled, opened, renamed, emptied,
 * saved and restored.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {

	static FolderLayout folder(IconLayout icon) {
		return (FolderLayout) icon.iconContainer.getChildAt(0);
	}

	static List<String> inside(IconLayout icon) {
		return Launch.titles(folder(icon).adapter.fragments.get(0).icons);
	}

	static String label(IconLayout icon) {
		return ((TextView) icon.findViewById(R.id.label)).getText().toString();
	}

	static void tap(float x, float y) {
		View root = DragTest.home.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Launch.settle();
	}

	@Test
	public void dropOnCentreMakesAFolderThatFillsOpensAndKeepsItsName() throws Exception {
		DragTest.start(16);
		page(0).icons.get(1).performLongClick();
		settle();
		// AppP leaves the second page empty; opening a folder must not reload the pages under it
		drag(page(1).icons.get(0), DragTest.home.dock, 10, 20);
		drag(page(0).icons.get(2), page(0).icons.get(1), 38, 50);
		IconLayout f = page(0).icons.get(1);
		assertTrue(f.info.type == AppInfo.TYPE_FOLDER && f.info.title.matches("Folder \\d+"));
		assertEquals(asList("AppA", "AppB"), inside(f));
		IconLayout b = folder(f).adapter.fragments.get(0).icons.get(1);
		assertTrue(b.isShown() && !DragTest.badge(b).isShown());
		assertEquals(asList("Calendar", f.info.title, "AppC"), Launch.pages().get(0).subList(0, 3));
		for (int i = 0; i < 8; i++) {
			drag(page(0).icons.get(2), f, 38, 50);
		}
		assertEquals(asList("AppA", "AppB", "AppC", "AppD", "AppE", "AppF", "AppG", "AppH", "AppI"), inside(f));
		assertEquals(asList("Calendar", f.info.title, "AppJ", "AppK"), Launch.pages().get(0).subList(0, 4));

		// open in edit mode: the name editor; the new name stays when back closes it
		f.performClick();
		Launch.settle();
		assertTrue(page(0).iconContainer.getScaleX() > 1);
		((EditText) Home.bigFolderContainer.getChildAt(0)).setText("Games");
		back();
		assertEquals(1, page(0).iconContainer.getScaleX(), 0);
		assertEquals(0, Home.bigFolderContainer.getChildCount());
		assertEquals("Games", label(f));
		assertEquals("AppA", label(folder(f).adapter.fragments.get(0).icons.get(0)));
		back();
		assertFalse(MyApplication.getInstance().editMode);
		assertEquals(1, Launch.pages().size());

		// out of edit mode (on the pages loaded again): the title; a tap outside closes it
		f = page(0).icons.get(1);
		f.performClick();
		Launch.settle();
		assertEquals("Games", ((TextView) Home.bigFolderContainer.getChildAt(0)).getText().toString());
		tap(10, 340);
		assertEquals(0, Home.bigFolderContainer.getChildCount());
		assertFalse(page(0).folderOpen);

		// leaving Home saves the layout; the next start shows the folder again
		DragTest.controller.pause().stop().destroy();
		DragTest.home = Launch.home().get();
		settle();
		IconLayout restored = page(0).icons.get(1);
		assertEquals("Games", label(restored));
		assertEquals(9, inside(restored).size());
	}

	@Test
	public void draggingOutOfAnOpenFolderPlacesTheIconAndAnEmptyFolderGoes() throws Exception {
		DragTest.start(4);
		page(0).icons.get(1).performLongClick();
		settle();
		drag(page(0).icons.get(2), page(0).icons.get(1), 38, 50);
		IconLayout f = page(0).icons.get(1);
		assertEquals(asList("Calendar", f.info.title, "AppC", "AppD"), Launch.pages().get(0));
		for (String title : asList("AppB", "AppA")) {
			f.performClick();
			Launch.settle();
			assertTrue(page(0).folderOpen);
			// below the folder's box the folder closes; the icon lands after the page's last one
			drag(folder(f).adapter.fragments.get(0).icons.get(inside(f).indexOf(title)), null, 160, 365,
					page(0).iconContainer, 280, 200);
			assertFalse(page(0).folderOpen);
		}
		assertEquals(asList("Calendar", "AppC", "AppD", "AppB", "AppA"), Launch.pages().get(0));
		assertEquals(null, f.getParent());
	}
}
