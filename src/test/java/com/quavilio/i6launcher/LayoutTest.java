/*
 * Runs Home against a saved layout file. startWithLayout writes JSON, with single quotes turned
 * into double quotes, to appllicalauncher.json before Home starts. The tests then check which
 * pages, folders and dock entries appear, what destroy writes back, and how package broadcasts and
 * apps missing at start change them. Entries of type 2 name one app, and type 3 entries hold child
 * pages shown as a folder.
 */
package com.quavilio.i6launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quavilio.i6launcher.launcher.FolderLayout;
import com.quavilio.i6launcher.launcher.Home;
import com.quavilio.i6launcher.launcher.IconLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LayoutTest {

	/**
	 * One page with Gamma at 0 and the folder Work (id 7) at 1, which holds Alpha and Zeta; the
	 * dock holds Beta. Delta is not listed, so an installed Delta must be added by Home.
	 */
	private static final String LAYOUT = "{'pages':[{'position':0,'apps':["
			+ "{'title':'Gamma','type':2,'intent':'null','packagename':'com.example.gamma','classname':'com.example.gamma.Main','positioninpage':0,'id':-1},"
			+ "{'title':'Work','type':3,'intent':'none','packagename':'Work0.5','classname':'none','positioninpage':1,'id':7,'children':[{'position':0,'apps':["
			+ "{'title':'Alpha','type':2,'intent':'null','packagename':'com.example.alpha','classname':'com.example.alpha.Main','positioninpage':0,'id':-1},"
			+ "{'title':'Zeta','type':2,'intent':'null','packagename':'com.example.zeta','classname':'com.example.zeta.Main','positioninpage':1,'id':-1}]}]}]}],"
			+ "'dock':[{'position':0,'apps':[{'title':'Beta','type':2,'intent':'null','packagename':'com.example.beta','classname':'com.example.beta.Main','positioninpage':0,'id':-1}]}]}";

	/** Gamma and Eta side by side on the page, Alpha and Zeta in the folder, Beta and Theta in the dock. */
	private static String away(String folder) {
		// The folder, titled by the argument, sits at position 2 and also holds Iota; Delta is at
		// position 3 and Kappa is third in the dock.
		return "{'pages':[{'position':0,'apps':[" + app("Gamma", 0) + "," + app("Eta", 1) + ",{'title':'" + folder
				+ "','type':3,'intent':'none','packagename':'Work0.5','classname':'none','positioninpage':2,'id':7,'children':[{'position':0,'apps':["
				+ app("Alpha", 0) + "," + app("Zeta", 1) + "," + app("Iota", 2) + "]}]}," + app("Delta", 3) + "]}],"
				+ "'dock':[{'position':0,'apps':[" + app("Beta", 0) + "," + app("Theta", 1) + "," + app("Kappa", 2) + "]}]}";
	}

	/**
	 * Builds one app entry whose package is "com.example." plus the lower-cased title and whose
	 * class adds ".Main", for example "Eta" gives com.example.eta, which matches what install
	 * registers for the same label.
	 */
	private static String app(String title, int position) {
		String pkg = "com.example." + title.toLowerCase();
		return "{'title':'" + title + "','type':2,'intent':'null','packagename':'" + pkg + "','classname':'" + pkg
				+ ".Main','positioninpage':" + position + ",'id':-1}";
	}

	private static void install(String... labels) {
		for (String label : labels) {
			Launch.install(label, "com.example." + label.toLowerCase(), false);
		}
	}

	private static Home startWithLayout(String layout) throws Exception {
		// The file has to exist before Launch.home, because Home reads it while starting.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("appllicalauncher.json", Context.MODE_PRIVATE)) {
			out.write(layout.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		}
		return Launch.home().get();
	}

	private static FolderLayout folder(IconLayout icon) {
		// The folder view is the first child of the icon's container.
		return (FolderLayout) icon.iconContainer.getChildAt(0);
	}

	private static void packageBroadcast(String action, String label) {
		// The data URI names the package as install builds it, and settle lets the receiver finish
		// before anything is checked.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:com.example." + label.toLowerCase())));
		Launch.settle();
	}

	@Test
	public void leavingHomeSavesPagesFoldersAndDockAndTheNextStartShowsThem() throws Exception {
		install("Alpha", "Beta", "Gamma", "Zeta", "Delta");
		startWithLayout(LAYOUT);
		ActivityController<Home> controller = Launch.controller;
		// Delta is installed but not in the file, so it follows the saved entries on the last
		// page.
		assertEquals(Arrays.asList(Arrays.asList("Gamma", "Work", "Delta")), Launch.pages());

		// Destroy writes the layout back: index 2 must be Delta, so the app added at start is
		// saved too.
		controller.pause().stop().destroy();
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(
				RuntimeEnvironment.getApplication().getFileStreamPath("appllicalauncher.json").toPath()), StandardCharsets.UTF_8));
		assertEquals("Delta", saved.getJSONArray("pages").getJSONObject(0).getJSONArray("apps").getJSONObject(2).getString("title"));
		assertEquals("Beta", saved.getJSONArray("dock").getJSONObject(0).getJSONArray("apps").getJSONObject(0).getString("title"));

		// This second start reads only the file just written.
		Home home = Launch.home().get();
		assertEquals(Arrays.asList(Arrays.asList("Gamma", "Work", "Delta")), Launch.pages());
		IconLayout work = MyApplication.getInstance().pagerAdapter.fragments.get(0).icons.get(1);
		assertEquals(Arrays.asList("Alpha", "Zeta"), Launch.titles(folder(work).adapter.fragments.get(0).icons));
		assertEquals(Arrays.asList("Beta"), Launch.titles(home.dock.getApplications()));
	}

	@Test
	public void installedAppsAppearOnTheLastPageAndRemovedOnesDisappear() throws Exception {
		install("Alpha", "Beta", "Gamma", "Zeta");
		Home home = startWithLayout(LAYOUT);

		// An app added after start goes to the end of the last page.
		install("Delta");
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "Delta");
		assertEquals(Arrays.asList(Arrays.asList("Gamma", "Work", "Delta")), Launch.pages());

		// Uninstalling Gamma moves Work to index 0.
		Launch.uninstall("com.example.gamma");
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "Gamma");
		assertEquals(Arrays.asList(Arrays.asList("Work", "Delta")), Launch.pages());

		// A removed child leaves the folder but the folder stays while it still holds Alpha.
		Launch.uninstall("com.example.zeta");
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "Zeta");
		IconLayout work = MyApplication.getInstance().pagerAdapter.fragments.get(0).icons.get(0);
		assertEquals(Arrays.asList("Alpha"), Launch.titles(folder(work).adapter.fragments.get(0).icons));

		// With its last child gone, the folder leaves the page as well.
		Launch.uninstall("com.example.alpha");
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "Alpha");
		assertEquals(Arrays.asList(Arrays.asList("Delta")), Launch.pages());

		// Removing the only dock app leaves the dock empty.
		Launch.uninstall("com.example.beta");
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "Beta");
		assertTrue(home.dock.getApplications().isEmpty());
	}

	@Test
	public void appsRemovedWhileAwayAreGoneAtTheNextStart() throws Exception {
		// Only Iota, Delta and Kappa are installed, so every other entry in the file names a
		// missing app.
		install("Iota", "Delta", "Kappa");
		// a name of three-byte letters, long enough to cross the 1024-byte steps the file is read in
		String name = "Work " + new String(new char[1100]).replace('\0', '\u20ac');
		// 1100 signs of three bytes make 3300 bytes, so the name must cross at least three step
		// boundaries and still come back whole.
		Home home = startWithLayout(away(name));
		assertEquals(Arrays.asList(Arrays.asList(name, "Delta")), Launch.pages());
		IconLayout work = MyApplication.getInstance().pagerAdapter.fragments.get(0).icons.get(0);
		// Of the folder's three children only the installed Iota stays, which keeps the folder on
		// the page.
		assertEquals(Arrays.asList("Iota"), Launch.titles(folder(work).adapter.fragments.get(0).icons));
		assertEquals(Arrays.asList("Kappa"), Launch.titles(home.dock.getApplications()));
	}

	@Test
	public void anAppInstalledWhenTheLastPageIsFullOpensANewPageThatIsKept() throws Exception {
		// Two-digit numbers keep sorting by title the same as sorting by number.
		for (int i = 1; i <= 47; i++) {
			Launch.install(String.format("App %02d", i), "com.example.app" + i, false);
		}
		ActivityController<Home> controller = Launch.home();
		// The 47 apps and one more entry fill 48 = 3 × 16 slots, so the last page has no room
		// left.
		assertEquals(Arrays.asList(16, 16, 16), Arrays.asList(Launch.pages().get(0).size(), Launch.pages().get(1).size(), Launch.pages().get(2).size()));

		install("Zulu");
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "Zulu");
		// Zulu cannot fit on page three, so the adapter grows to four pages.
		assertEquals(4, Home.pager.getAdapter().getCount());
		Home.pager.setCurrentItem(3);
		Launch.settle();
		assertEquals(Arrays.asList("Zulu"), Launch.pages().get(3));

		// The saved file must keep the fourth page, and the next start must show it again.
		controller.pause().stop().destroy();
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(
				RuntimeEnvironment.getApplication().getFileStreamPath("appllicalauncher.json").toPath()), StandardCharsets.UTF_8));
		assertEquals("Zulu", saved.getJSONArray("pages").getJSONObject(3).getJSONArray("apps").getJSONObject(0).getString("title"));
		Launch.home();
		assertEquals(Arrays.asList("Zulu"), Launch.pages().get(3));
	}
}
