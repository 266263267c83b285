/*
 * Root of the saved layout: a list of dock pages and a list of home pages. toJson writes "dock"
 * and "pages", the same keys fromJson reads, so output can be parsed back.
 */
package com.quavilio.i6launcher.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle serialization and deserialization of the dock and pages of the launcher
 * 
 */
public class LauncherConfig {
	public ArrayList<AppPage> dock, pages;

	public LauncherConfig() {
		// Capacity 1 does not create an element, so dock.get(0) needs a dock page loaded from
		// JSON.
		dock = new ArrayList<AppPage>(1);
		pages = new ArrayList<AppPage>();
	}

	/**
	 * A null json keeps both lists empty. A missing key empties just that list, through
	 * AppPage.fromJsonKey.
	 */
	public static LauncherConfig fromJson(JSONObject json) {
		LauncherConfig config = new LauncherConfig();
		if (json != null) {
			config.dock = AppPage.fromJsonKey(json, "dock");
			config.pages = AppPage.fromJsonKey(json, "pages");
		}
		return config;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("dock", toJsonArray(dock));
			json.put("pages", toJsonArray(pages));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	private JSONArray toJsonArray(ArrayList<AppPage> list) {
		ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
		for (int i = 0; i < list.size(); i++) {
			jsonList.add(list.get(i).toJson());
		}
		return new JSONArray(jsonList);
	}
}
