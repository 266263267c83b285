/*
 * Holds one grid cell (an app, shortcut, widget or folder) and converts it to and from JSON. A
 * folder keeps its contents as a list of AppPage children, and toJson and fromJson recurse through
 * AppPage to handle them. The launch Intent is built separately by initLaunchIntent and is never
 * serialized.
 */
package com.quavilio.i6launcher.data;

import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * File to house contents of a grid cell which can be an
 * application, a shortcut, a widget or a folder
 * 
 */
public class AppInfo {
	public static int TYPE_NORMAL = 0, TYPE_SYSTEM = 1, TYPE_SHORTCUT = 2,
			TYPE_FOLDER = 3, TYPE_WIDGET = 4;

	/*********** Stored attributes of the app ************/
	public int type, id, pageIndex, positionInPage;
	/**
	 * intentPattern is used as a regular expression that AppLoader matches against installed
	 * activity class names. Its default is the literal string "null".
	 */
	public String intentPattern, title, packageName, className, iconPath;
	/**
	 * Only fromJson sets this field, to whether type equals TYPE_SHORTCUT. Objects built any other
	 * way leave it null.
	 */
	public Boolean isShortcut;
	public Intent intent;
	public ArrayList<AppPage> children;

	/**
	 * Defaults mark an entry that is not yet stored: id -1, package and class "none", and an empty
	 * (not null) children list.
	 */
	public AppInfo() {
		title = "";
		type = TYPE_NORMAL;
		intentPattern = "null";
		packageName = "none";
		className = "none";
		pageIndex = 0;
		iconPath = null;
		positionInPage = 0;
		id = -1;
		children = new ArrayList<AppPage>();
	}

	/**
	 * Builds an explicit MAIN/LAUNCHER intent for the given component. setFlags replaces any
	 * earlier flags rather than adding to them.
	 */
	public final void initLaunchIntent(ComponentName componentName, int launchFlags) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.setComponent(componentName);
		intent.setFlags(launchFlags);
	}

	/**
	 * On a JSONException this returns an empty object rather than a partial one. A null iconPath
	 * is put as null, which org.json treats as removing the key, so "icon" is simply absent.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("type", type);
			json.put("intent", intentPattern);
			json.put("packagename", packageName);
			json.put("classname", className);
			json.put("icon", iconPath);
			json.put("positioninpage", positionInPage);
			json.put("id", id);
			if (children != null) {
				json.put("children", childrenToJson(children));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			json = new JSONObject();
		}
		return json;
	}

	/**
	 * Keys are read in order, and a missing required key aborts the rest. Fields read earlier keep
	 * their values and later ones keep the constructor defaults. For example, with no "id" key the
	 * result has id -1, isShortcut null and an empty children list. A missing "icon" yields null
	 * through optString.
	 */
	public static AppInfo fromJson(JSONObject json) {
		AppInfo info = new AppInfo();
		try {
			info.title = json.getString("title");
			info.intentPattern = json.getString("intent");
			info.type = json.getInt("type");
			info.packageName = json.getString("packagename");
			info.className = json.getString("classname");
			info.iconPath = json.optString("icon", null);
			info.positionInPage = json.getInt("positioninpage");
			info.id = json.getInt("id");
			info.isShortcut = (info.type == TYPE_SHORTCUT);
			if (json.has("children")) {
				info.children = AppPage.fromJsonArray(json
						.getJSONArray("children"));
			} else {
				info.children = new ArrayList<AppPage>();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * A null array gives an empty list. An element that is not an object is skipped, so the result
	 * can be shorter than the array.
	 */
	public static ArrayList<AppInfo> fromJsonArray(JSONArray array) {
		ArrayList<AppInfo> items = new ArrayList<AppInfo>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				try {
					AppInfo item = AppInfo.fromJson(array.getJSONObject(i));
					items.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return items;
	}

	/*********** Children are pages inside the folder *********/
	private JSONArray childrenToJson(ArrayList<AppPage> input) {
		ArrayList<JSONObject> childrenList = new ArrayList<JSONObject>();
		for (int i = 0; i < input.size(); i++) {
			childrenList.add(input.get(i).toJson());
		}
		return new JSONArray(childrenList);
	}
}
