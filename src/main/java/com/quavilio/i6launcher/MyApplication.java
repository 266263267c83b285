package com.quavilio.i6launcher;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quavilio.i6launcher.common.FolderPagerAdapter;
import com.quavilio.i6launcher.data.AppLoader;
import com.quavilio.i6launcher.data.LauncherConfig;
import com.quavilio.i6launcher.launcher.Home;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Holds the launcher's shared state: the running Home, its pager adapter, edit mode, the app
 * settings (the application's meta-data) and the AppLoader with the layout.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public Home launcher;
	public FolderPagerAdapter pagerAdapter;
	public boolean editMode = false;
	public boolean dragDisabled = false;
	public int startPage = 0;

	private Bundle settings;
	private AppLoader configStorage;
	private KeyguardManager.KeyguardLock keyguardLock;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Reads the default layout from the assets and starts loading the installed apps; a saved
	 * layout file takes precedence over the default.
	 */
	public void init() {
		String json = "{}";
		try {
			InputStream in = getAssets().open(AppLoader.DEFAULT_CONFIG_FILE);
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			json = scanner.hasNext() ? scanner.next() : json;
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		configStorage = new AppLoader(json);
	}

	public Bundle getSettings() {
		if (settings == null) {
			settings = new Bundle();
			try {
				ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
				if (info.metaData != null) {
					settings.putAll(info.metaData);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return settings;
	}

	public KeyguardManager.KeyguardLock getKeyguardLock() {
		if (keyguardLock == null) {
			keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE))
					.newKeyguardLock("launcher");
		}
		return keyguardLock;
	}

	public AppLoader getConfigStorage() {
		return configStorage;
	}

	public LauncherConfig getLauncherConfig() {
		return configStorage.getConfig();
	}
}
