/*
 * Ties together a layout with one ad entry, ad rows served from files and Home. The service Home
 * starts pins the row for the country and starts the ad screen. open builds that screen from the
 * intent and settles it before checks. The test covers the ad icon, the yes and no buttons, and a
 * later start after the served rows are gone.
 */
package com.quavilio.i6launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavilio.i6launcher.launcher.AppIconView;
import com.quavilio.i6launcher.launcher.IconLayout;
import com.quavilio.i6launcher.launcher.ParseAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The ad screen shows the pinned ad and opens its link or closes; ad icons show "loading...".
 */
@RunWith(RobolectricTestRunner.class)
public class ParseAdsTest {

	/**
	 * settle lets the screen load the pinned row before its views are read.
	 */
	static ParseAdsActivity open(Intent intent) {
		ParseAdsActivity screen = Robolectric.buildActivity(ParseAdsActivity.class, intent).setup().get();
		Launch.settle();
		return screen;
	}

	@Test
	public void showsThePinnedAdAndAdIcons() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The page holds one entry of type 0 with intent dynamicad, and the dock is empty.
		ParseServiceTest.write(new File(app.getFilesDir(), "appllicalauncher.json"), ("{\"pages\":[{\"position\":0,\"apps\":["
				+ "{\"title\":\"Ad\",\"type\":0,\"intent\":\"dynamicad\",\"packagename\":\"ad0\",\"classname\":\"random\",\"positioninpage\":0,\"id\":1}"
				+ "]}],\"dock\":[{\"position\":0,\"apps\":[]}]}").getBytes("UTF-8"));
		// Arguments come in pairs of id and country: fr1 for "fr" and all1 as the fallback.
		ParseServiceTest.serve("fr1", "fr", "all1", "all");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("fr");

		Launch.install("Notes", "com.example.notes", false);
		Launch.home();
		int iconSize = (int) app.getResources().getDimension(R.dimen.launcher_app_icon_width);
		List<IconLayout> icons = MyApplication.getInstance().pagerAdapter.fragments.get(0).icons;
		// The ad entry keeps its saved place ahead of the installed Notes.
		assertEquals(Arrays.asList("Ad", "Notes"), Launch.titles(icons));
		// The ad icon shows "loading..." instead of its title.
		assertEquals("loading...", ((TextView) icons.get(0).findViewById(R.id.label)).getText().toString());
		AppIconView view = (AppIconView) icons.get(0).iconContainer.getChildAt(0);
		// The ad icon's bitmap is scaled to the launcher icon width.
		assertEquals(iconSize, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

		// The first service started is the one Home started; it must stop itself when done.
		assertTrue(ParseServiceTest.run(shadowOf(app).getNextStartedService()));
		Intent ad = shadowOf(app).getNextStartedActivity();
		ParseAdsActivity screen = open(ad);
		// The served gif is 1 x 1, so width 1 proves the screen shows the pinned row's image.
		assertEquals(1, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ad_gif)).getDrawable()).getBitmap().getWidth());
		// The button texts and the link come from row fr1, as serve wrote them.
		assertEquals("No fr1", ((Button) screen.findViewById(R.id.btn_no)).getText().toString());
		screen.findViewById(R.id.btn_yes).performClick();
		Intent link = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://127.0.0.1/fr1", link.getDataString());
		assertTrue(screen.isFinishing());

		// Reopened with the same intent, the screen stays up until a button is pressed, and No
		// starts nothing.
		screen = open(ad);
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.btn_no).performClick();
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// The next start opens the ad screen itself; with nothing served any more, nothing stays
		// pinned and the screen closes at once.
		new File(app.getFilesDir(), "parse/AppAds.json").delete();
		// This start sees an empty served table, yet the ad screen is still started once.
		Launch.home();
		assertTrue(ParseServiceTest.run(shadowOf(app).getNextStartedService()));
		assertEquals(ParseAdsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(open(ad).isFinishing());
	}
}
