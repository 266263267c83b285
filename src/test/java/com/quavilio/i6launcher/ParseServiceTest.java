package com.quavilio.i6launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.quavilio.i6launcher.common.ParseService;
import com.quavilio.i6launcher.launcher.ParseAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * ParseService, started by Home, pins the AppAds rows of the phone's country (else "all"), opens
 * the ad screen once and unpins what it no longer serves.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseServiceTest {

	/** A 1 x 1 gif. */
	static final String GIF = "R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==";

	/** Writes the server table parse/AppAds.json with one row per id (its country codes, texts and a gif). */
	static void serve(String... rows) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "parse");
		dir.mkdirs();
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < rows.length; i += 2) {
			String id = rows[i];
			json.append(i > 0 ? "," : "").append("{\"objectId\":\"").append(id).append("\",\"country_code\":\"")
					.append(rows[i + 1]).append("\",\"btn_yes\":\"Yes ").append(id).append("\",\"btn_no\":\"No ")
					.append(id).append("\",\"link\":\"http://127.0.0.1/").append(id)
					.append("\",\"gif\":{\"__type\":\"File\",\"name\":\"").append(id).append(".gif\"}}");
			write(new File(dir, id + ".gif"), Base64.decode(GIF, Base64.DEFAULT));
		}
		write(new File(dir, "AppAds.json"), json.append("]").toString().getBytes("UTF-8"));
	}

	static void write(File file, byte[] data) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	/** Runs the service from the intent Home started it with; answers whether it stopped itself. */
	static boolean run(Intent intent) {
		ServiceController<ParseService> service = Robolectric.buildService(ParseService.class, intent).create()
				.startCommand(0, 1);
		Launch.settle();
		return shadowOf(service.get()).isStoppedBySelf();
	}

	static List<String> pinned() {
		final List<String> ids = new ArrayList<String>();
		ParseQuery.<ParseObject>getQuery("AppAds").fromLocalDatastore().findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> ads, ParseException e) {
				for (ParseObject ad : ads) {
					ids.add(ad.getString("btn_yes").substring(4));
				}
			}
		});
		Launch.settle();
		return ids;
	}

	/**
	 * The geocoder backend. ShadowGeocoder.setFromLocation answers only the Geocoder it was set on,
	 * and the service makes its own, so this one answers every Geocoder.
	 */
	@Implements(Geocoder.class)
	public static class Backend {
		static List<Address> found = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return found;
		}
	}

	@Test
	@Config(shadows = Backend.class)
	public void pinsTheAdsOfTheCountryElseAll() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		serve("ro1", "ro,md", "ro2", "ro", "us1", "us", "all1", "all");
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(phone).setNetworkCountryIso("RO");

		Launch.home();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ParseService.class.getName(), start.getComponent().getClassName());
		assertTrue(run(start));
		assertEquals(Arrays.asList("ro1", "ro2"), pinned());
		Intent ads = shadowOf(app).getNextStartedActivity();
		assertEquals(ParseAdsActivity.class.getName(), ads.getComponent().getClassName());
		assertTrue(app.getSharedPreferences("gogonea", 0).getBoolean("cacheExists", false));

		// No rows for this country: the "all" rows replace the others, and the ad screen opens no more.
		shadowOf(phone).setNetworkCountryIso("de");
		assertTrue(run(start));
		assertEquals(Arrays.asList("all1"), pinned());
		assertEquals("all", app.getSharedPreferences("gogonea", 0).getString("countryCode", null));
		assertNull(shadowOf(app).getNextStartedActivity());

		// No phone network: the country comes from the last known location through the Geocoder.
		shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.7);
		here.setLongitude(-74.0);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address address = new Address(Locale.US);
		address.setCountryCode("US");
		Backend.found = Arrays.asList(address);
		assertTrue(run(start));
		assertEquals(Arrays.asList("us1"), pinned());

		// No location provider on at all: the stored country is queried.
		for (String provider : locations.getAllProviders()) {
			shadowOf(locations).setProviderEnabled(provider, false);
		}
		app.getSharedPreferences("gogonea", 0).edit().putString("countryCode", "ro").commit();
		assertTrue(run(start));
		assertEquals(Arrays.asList("ro1", "ro2"), pinned());
	}
}
