/*
 * Serializes one page of cells as an object with "position" and "apps", where apps are delegated
 * to AppInfo. Folders reuse this type for their inner pages, and LauncherConfig uses it for both
 * dock and home pages.
 */
package com.quavilio.i6launcher.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to house the information in a page with icons/widgets/folders
 * for serialization and deserialization
 * 
 */
public class AppPage {
	public int position;
	public ArrayList<AppInfo> apps;

	public AppPage() {
		position = 0;
		apps = new ArrayList<AppInfo>();
	}

	/**
	 * On a JSONException the returned object may hold only "position".
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("position", position);
			ArrayList<JSONObject> appsArr = new ArrayList<JSONObject>();
			for (int i = 0; i < apps.size(); i++) {
				appsArr.add(apps.get(i).toJson());
			}
			json.put("apps", new JSONArray(appsArr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * A missing or non-array key gives an empty list instead of an exception.
	 */
	public static ArrayList<AppPage> fromJsonKey(JSONObject json, String key) {
		ArrayList<AppPage> pages;
		try {
			pages = fromJsonArray(json.getJSONArray(key));
		} catch (JSONException e) {
			pages = new ArrayList<AppPage>();
			e.printStackTrace();
		}
		return pages;
	}

	public static ArrayList<AppPage> fromJsonArray(JSONArray array) {
		ArrayList<AppPage> list = new ArrayList<AppPage>();
		if (array != null) {
			// One try wraps the whole loop, so the first page lacking "position" or "apps" ends
			// parsing. For example, if the third page is bad, the two before it are returned.
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					AppPage page = new AppPage();
					page.position = json.getInt("position");
					page.apps = AppInfo
							.fromJsonArray(json.getJSONArray("apps"));
					list.add(page);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
