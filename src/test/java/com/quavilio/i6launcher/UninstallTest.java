/*
 * Checks the two uninstall paths: the first entry of an icon's context menu, and the badge tapped
 * after a long press. After each path it reads the next activity started from DragTest.home and
 * checks that it is a delete request for the expected package.
 */
package com.quavilio.i6launcher;

import static com.quavilio.i6launcher.DragTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.quavilio.i6launcher.launcher.IconLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Uninstall: the icon's context menu and its delete badge in edit mode ask the system to
 * remove that app.
 */
@RunWith(RobolectricTestRunner.class)
public class UninstallTest {

	/**
	 * Consumes the next started intent, so consecutive calls check the requests in the order they
	 * were made. The data must be exactly package:<name>, as in package:com.example.app2.
	 */
	static void assertDelete(String pkg) {
		Intent intent = shadowOf(DragTest.home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals("package:" + pkg, intent.getDataString());
	}

	@Test
	public void contextMenuAndDeleteBadgeAskToUninstall() throws Exception {
		DragTest.start(3);
		IconLayout c = page(0).icons.get(3);
		// showContextMenu gives true only when a menu was shown, so the latest dialog fetched next
		// is this icon's menu.
		assertTrue(c.showContextMenu());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Uninstall", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		assertDelete("com.example.app2");

		IconLayout b = page(0).icons.get(2);
		b.performLongClick();
		DragTest.settle();
		DragTest.badge(b).performClick();
		assertDelete("com.example.app1");
	}
}
