/*
 * Keeps the saved page and dock layout in step with the launchable activities currently installed.
 * The constructor makes sure the private config file exists, parses it into a LauncherConfig, then
 * starts a background pass. That pass, updateApps, queries PackageManager and matches each
 * activity to saved entries by package name or intentPattern. Unknown activities go onto the last
 * page or onto new pages, and entries whose package is gone are removed. The outcome of a pass
 * travels in lastAddedApp, lastRemovedApp, lastRemovedFolder and dockChanged to onPostExecute,
 * which applies it to the pager fragments or dock on the UI thread.
 */
package com.quavilio.i6launcher.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;

import com.quavilio.i6launcher.MyApplication;
import com.quavilio.i6launcher.launcher.AppGridFragment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to load app list and icons into the launcher grid
 *
 */
public class AppLoader {

	public static String DEFAULT_CONFIG_FILE = "default_config.json";
	private String defaultConfigJson = "[]";
	/**
	 * Name of the layout file in the app's private storage. ensureConfigFile, loadConfig and
	 * reload all read or create it.
	 */
	public String CONFIG_FILE = "appllicalauncher.json";

	/**
	 * Keyed by package name, so a later activity from the same package overwrites the icon of an
	 * earlier one.
	 */
	public Map<String, Drawable> iconCache = new HashMap<String, Drawable>();
	private LauncherConfig config;
	/**
	 * Set just before the first reload. The next onPostExecute consumes it and asks the launcher
	 * to rebuild all pages instead of applying a single add or remove.
	 */
	private boolean initialized = false;
	/**
	 * Tells onPostExecute that lastRemovedApp came from the dock rather than from a page.
	 */
	boolean dockChanged = false;
	/**
	 * Only the last add and last remove of a pass are kept, so several changes in one pass report
	 * just the final one.
	 */
	AppInfo lastAddedApp = null, lastRemovedApp = null;
	AppInfo lastRemovedFolder = null;

	/**
	 * Order matters: ensureConfigFile must run before loadConfig so readFile finds a file, and
	 * initialized must be true before reload so the first result triggers a full page reload.
	 */
	public AppLoader(String json) {
		defaultConfigJson = json;
		ensureConfigFile();
		loadConfig();
		initialized = true;
		reload(true);
	}

	public LauncherConfig getConfig() {
		return config;
	}

	/**
	 * An empty file or text that is not a JSON object leaves json null, and
	 * LauncherConfig.fromJson then gives empty dock and page lists. A default of "[]" is an array,
	 * so it ends the same way. The method always returns true.
	 */
	public Boolean loadConfig() {
		JSONObject json = null;
		try {
			String conf = readFile(CONFIG_FILE);
			json = new JSONObject(conf);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		config = LauncherConfig.fromJson(json);
		return true;
	}

	/**
	 * Opens and closes the file only to test whether it exists. Writing the default JSON happens
	 * only on FileNotFoundException, so an existing file is never overwritten.
	 */
	public void ensureConfigFile() {
		MyApplication application = MyApplication.getInstance();
		try {
			application.openFileInput(CONFIG_FILE).close();
		} catch (FileNotFoundException e) {
			writeFile(CONFIG_FILE, defaultConfigJson);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists launcher activities sorted by display label and skips this launcher's own package.
	 * Each activity becomes TYPE_SYSTEM when FLAG_SYSTEM is set and TYPE_SHORTCUT otherwise. As a
	 * side effect, each icon is stored in iconCache.
	 */
	protected ArrayList<AppInfo> queryInstalledApps() {
		final PackageManager pm = MyApplication.getInstance().getPackageManager();
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> activityList = pm.queryIntentActivities(mainIntent, 0);
		if (activityList == null) {
			apps = new ArrayList<AppInfo>();
		} else {
			Collections.sort(activityList, new ResolveInfo.DisplayNameComparator(pm));
			for (int i = 0; i < activityList.size(); i++) {
				ResolveInfo activity = activityList.get(i);
				if (activity.activityInfo.applicationInfo.packageName.equals(MyApplication.getInstance()
						.getApplicationContext().getPackageName())) {
					continue;
				}
				AppInfo item = new AppInfo();
				item.title = activity.loadLabel(pm).toString();
				item.packageName = activity.activityInfo.applicationInfo.packageName;
				item.className = activity.activityInfo.name;
				item.type = isSystemApp(activity.activityInfo.applicationInfo) ? AppInfo.TYPE_SYSTEM
						: AppInfo.TYPE_SHORTCUT;
				item.iconPath = null;
				item.id = -1;

				Drawable icon = activity.activityInfo.loadIcon(pm);
				iconCache.put(item.packageName, icon);
				item.initLaunchIntent(new ComponentName(
						activity.activityInfo.applicationInfo.packageName,
						activity.activityInfo.name), Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);

				apps.add(item);
			}
		}
		return apps;
	}

	/**
	 * The file is re-read only when the current config has no pages. With load true the pass runs
	 * in LoadAppsTask. With load false updateApps runs on the calling thread, and no UI update
	 * follows.
	 */
	public void reload(boolean load) {
		if (config == null || config.pages == null || config.pages.size() == 0) {

			JSONObject json = null;
			try {
				String conf = readFile(CONFIG_FILE);
				json = new JSONObject(conf);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			config = LauncherConfig.fromJson(json);
		}
		if (load) {
			LoadAppsTask task = new LoadAppsTask(MyApplication.getInstance()
					.getApplicationContext());
			task.execute();
		} else {
			updateApps(false);
		}
	}

	private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
		public LoadAppsTask(Context context) {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Cleared before each pass so onPostExecute sees only this pass's changes.
			lastAddedApp = null;
			lastRemovedApp = null;
			lastRemovedFolder = null;
			updateApps(true);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The first completed pass rebuilds every page. If the launcher activity is not yet
			// set, it checks again 150 ms later on the main looper.
			if (initialized) {
				initialized = false;
				if (MyApplication.getInstance().launcher != null) {
					MyApplication.getInstance().launcher.reloadPages();
				} else {
					// the activity is not ready yet, try again shortly
					Handler mHandler = new Handler();
					Runnable mUpdate = new Runnable() {
						public void run() {
							if (MyApplication.getInstance().launcher != null) {
								MyApplication.getInstance().launcher.reloadPages();
							} else {
								// If the launcher is still missing, the whole load restarts,
								// including the package query. This repeats until the launcher
								// exists.
								initialized = true;
								reload(true);
							}
						}
					};
					mHandler.postDelayed(mUpdate, 150);
				}
			} else {
				if (lastAddedApp != null) {
					// Adds the icon to the last fragment if it holds 15 or fewer apps. Otherwise
					// it asks the adapter for the page at index equal to the fragment count, one
					// past the last. For example, with 3 fragments and 16 apps in the last one, it
					// calls getPage(3).
					AppGridFragment fragment
							= MyApplication.getInstance().pagerAdapter.fragments.get(MyApplication.getInstance().pagerAdapter.fragments.size() - 1).getApplications().size() <= 15
							? MyApplication.getInstance().pagerAdapter.fragments.get(MyApplication.getInstance().pagerAdapter.fragments.size() - 1)
							: MyApplication.getInstance().pagerAdapter.getPage(MyApplication.getInstance().pagerAdapter.fragments.size());
					fragment.addAppIcon(lastAddedApp);
				}
				if (lastRemovedApp != null) {
					// A non-null lastRemovedFolder means the removal happened inside a folder, so
					// the folder's page relocates the app within that folder. Otherwise
					// dockChanged picks between the dock and the app's page.
					if (lastRemovedFolder == null) {
						if (!dockChanged) {
							MyApplication.getInstance().pagerAdapter
									.getPage(lastRemovedApp.pageIndex)
									.relocateApp(lastRemovedApp, null);
						} else {
							MyApplication.getInstance().launcher.dock.removeApp(lastRemovedApp);
						}

					} else {
						MyApplication.getInstance().pagerAdapter
								.getPage(lastRemovedFolder.pageIndex)
								.relocateApp(lastRemovedApp, lastRemovedFolder);
					}
				}
			}
		}
	}

	/**
	 * Three phases: find installed apps absent from the layout and place them, prune page and
	 * folder entries, then prune the dock. It expects at least one page and one dock page, because
	 * pages.get(size - 1) and dock.get(0) are read without checks.
	 */
	private void updateApps(boolean loadImages) {
		ArrayList<AppInfo> apps = queryInstalledApps();

		int freeCell = 0, pageIndex = 0;
		ArrayList<AppInfo> newApps = new ArrayList<AppInfo>();

		// New apps continue from the last page's current app count, used as the next free
		// position.
		freeCell = config.pages.get(config.pages.size() - 1).apps.size();

		pageIndex = config.pages.size() - 1;
		// if user installed app is not found in json config, set it to the last added page
		// If last page is reached, add new page and put it there.
		if (config.pages.size() == 2) {
			freeCell = 17;
		}
		// determine new apps (apps installed by user and not included in json)
		for (int i = 0; i < apps.size(); i++) {
			AppInfo app = apps.get(i);
			ComponentName component = app.intent.getComponent();
			String componentName = "";
			if (component != null) {
				componentName = component.getClassName();
			}
			Boolean appFound = false;
			// Loop Pages to check if package is present
			for (int k = 0; k < config.pages.size(); k++) {
				AppPage page = config.pages.get(k);
				// loop app in page'apps to check
				for (int j = 0; j < page.apps.size(); j++) {
					if (page.apps.get(j).packageName.equals(app.packageName)) {
						appFound = true;
						break;
					} else if (componentName.matches(page.apps.get(j).intentPattern)) {
						page.apps.get(j).packageName = app.packageName;
						page.apps.get(j).className = app.className;
						appFound = true;
						break;
					} else if (page.apps.get(j).children != null
							&& page.apps.get(j).children.size() > 0) {
						// this app is folder
						for (int k2 = 0; k2 < page.apps.get(j).children.size(); k2++) {
							AppPage page2 = page.apps.get(j).children.get(k2);
							for (int j2 = 0; j2 < page2.apps.size(); j2++) {
								if (page2.apps.get(j2).packageName.equals(app.packageName)) {
									appFound = true;
									break;
								} else if (componentName.matches(page2.apps.get(j2).intentPattern)) {
									page2.apps.get(j2).packageName = app.packageName;
									page2.apps.get(j2).className = app.className;
									appFound = true;
									break;
								}
							}
						}
					}
				}
			}
			// loop and check for apps in dock
			for (int j = 0; j < config.dock.get(0).apps.size(); j++) {
				if (config.dock.get(0).apps.get(j).packageName.equals(app.packageName)) {
					appFound = true;
					break;
				} else if (componentName.matches(config.dock.get(0).apps.get(j).intentPattern)) {
					config.dock.get(0).apps.get(j).packageName = app.packageName;
					config.dock.get(0).apps.get(j).className = app.className;
					appFound = true;
					break;
				}

			}
			if (!appFound) {
				// create new item
				newApps.add(app);
			}
		}

		// insert newly created apps into the last available page
		// or into new one if last page is full
		for (int i = 0; i < newApps.size(); i++) {
			// Placement example: the last page holds 14 apps and three are new. They get positions
			// 14 and 15, then a new page opens at pageIndex + 1 with the third app at position 0
			// and freeCell 1.
			if (freeCell >= 16) {
				pageIndex++;
				AppPage page = new AppPage();
				page.position = pageIndex;
				config.pages.add(page);
				AppInfo app = newApps.get(i);
				app.pageIndex = pageIndex;
				app.positionInPage = 0;
				page.apps.add(app);
				freeCell = 1;
			} else {
				AppInfo app = newApps.get(i);
				app.pageIndex = pageIndex;
				app.positionInPage = freeCell;
				config.pages.get(config.pages.size() - 1).apps.add(app);
				freeCell++;
			}
			// Ends as the last new app of the pass, which is the only one onPostExecute adds.
			lastAddedApp = newApps.get(i);
		}
		dockChanged = false;
		// remove apps that are no longer installed from the pages
		for (int k = 0; k < config.pages.size(); k++) {
			AppPage page = config.pages.get(k);
			// remove old apps from pages
			for (int j = 0; j < page.apps.size(); j++) {
				boolean keep = false;
				for (int i = 0; i < apps.size(); i++) {
					// TYPE_NORMAL and TYPE_FOLDER entries are kept regardless, and other types
					// only if some installed app has the same package. The decision is made inside
					// the loop over apps, so an empty query marks every entry for removal, folders
					// included.
					if (page.apps.get(j).type == AppInfo.TYPE_NORMAL || page.apps.get(j).type == AppInfo.TYPE_FOLDER) {
						keep = true;
					}
					if (page.apps.get(j).packageName.equals(apps.get(i).packageName)) {
						keep = true;
					}
				}
				if (!keep) {
					// The post-decrement makes the element that shifts into slot j be checked
					// next.
					lastRemovedApp = page.apps.remove(j--);
				}
			}
		}

		// check if package in folder is still in apps
		for (int k = 0; k < config.pages.size(); k++) {
			AppPage page = config.pages.get(k);
			for (int j = 0; j < page.apps.size(); j++) {
				// Folder children are kept unconditionally only when TYPE_NORMAL.
				// lastRemovedFolder ends as the folder of the last child removed.
				if (page.apps.get(j).type == AppInfo.TYPE_FOLDER) {
					for (int k2 = 0; k2 < page.apps.get(j).children.size(); k2++) {
						for (int j2 = 0; j2 < page.apps.get(j).children.get(k2).apps.size(); j2++) {
							boolean keep = false;
							for (int i = 0; i < apps.size(); i++) {
								if (page.apps.get(j).children.get(k2).apps.get(j2).type == AppInfo.TYPE_NORMAL) {
									keep = true;
								}
								if (page.apps.get(j).children.get(k2).apps.get(j2).packageName
										.equals(apps.get(i).packageName)) {
									keep = true;
								}
							}
							if (!keep) {
								lastRemovedApp = page.apps.get(j).children.get(k2).apps.remove(j2--);
								lastRemovedFolder = page.apps.get(j);
							}
						}
					}
				}
			}
		}

		AppPage page = config.dock.get(0);
		for (int j = 0; j < page.apps.size(); j++) {
			boolean keep = false;
			for (int i = 0; i < apps.size(); i++) {
				if (page.apps.get(j).type == AppInfo.TYPE_NORMAL || page.apps.get(j).type == AppInfo.TYPE_FOLDER) {
					keep = true;
				}
				if (page.apps.get(j).packageName.equals(apps.get(i).packageName)) {
					keep = true;
				}
			}
			// A dock removal sets dockChanged, which makes onPostExecute remove the app from the
			// dock view.
			if (!keep) {
				dockChanged = true;
				lastRemovedApp = page.apps.remove(j--);
			}
		}
	}

	private boolean isSystemApp(ApplicationInfo info) {
		return ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	/**
	 * MODE_PRIVATE replaces any existing content. Text is encoded with the platform default
	 * charset, and errors are only printed.
	 */
	public void writeFile(String filename, String content) {
		try {
			FileOutputStream fOut = MyApplication.getInstance().openFileOutput(filename,
					Context.MODE_PRIVATE);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					fOut);
			outputStreamWriter.write(content);
			outputStreamWriter.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the file in 1024-character chunks, decoded as writeFile encodes it. On any error it
	 * returns what was read so far, or an empty string.
	 */
	private String readFile(String filename) {
		StringBuffer fileContent = new StringBuffer("");
		try (InputStreamReader fIn = new InputStreamReader(
				MyApplication.getInstance().openFileInput(filename))) {

			char[] buffer = new char[1024];
			int size = 0;
			while ((size = fIn.read(buffer)) != -1) {
				fileContent.append(buffer, 0, size);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileContent == null ? "nofileyet" : fileContent.toString();
	}

}
