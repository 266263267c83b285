/*
 * Binds one AppInfo to an inflated icon cell. onFinishInflate takes the wrapper and the delete
 * badge as the first two children, so the child order of the layout matters. bind picks the
 * picture (cached drawable, default drawable, calendar page or folder) and the intent a tap
 * starts, and records the last bound music and calendar icons in static fields. setSize must run
 * before positionDeleteButton, which uses the stored width.
 */
package com.quavilio.i6launcher.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilio.i6launcher.MyApplication;
import com.quavilio.i6launcher.R;
import com.quavilio.i6launcher.common.AnimationManager;
import com.quavilio.i6launcher.data.AppInfo;

/**
 * One cell of a page, a folder or the dock: the inner wrapper holds the icon container (an
 * AppIconView, or a FolderLayout for folders) and the label; the delete badge sits on top.
 */
public class IconLayout extends RelativeLayout {

	/**
	 * The last bound icon whose pattern matches the word "music"; resolveMusicPlayer can point it
	 * at the installed player.
	 */
	public static IconLayout musicIcon;

	public AppInfo info;
	public Intent activityIntent;
	public Object fragment;
	public int row, column, width, height, contentHeight;
	public View innerWrapper;
	public ViewGroup iconContainer;
	private View deleteButton;
	private IconPage iconFragment;

	public IconLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inflated layout must keep the wrapper at child 0 and the badge at child 1.
		innerWrapper = getChildAt(0);
		deleteButton = getChildAt(1);
		iconContainer = (ViewGroup) findViewById(R.id.icon_container);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks the system to uninstall the item's package; nothing on the page changes
				// here.
				getContext().startActivity(new Intent(Intent.ACTION_DELETE,
						Uri.fromParts("package", info.packageName, null)));
			}
		});
	}

	/**
	 * Shows the item: its label, its icon (or the folder with its pages) and the intent a tap
	 * starts.
	 */
	public void bind(AppInfo info) {
		this.info = info;
		((TextView) findViewById(R.id.label)).setText(info.title);
		int iconSize = Home.getScreenConfig().getIconSize();
		// intentPattern must not be null; it is used as a regular expression tested against the
		// word "calendar", so a pattern such as cal.* also marks a calendar icon.
		boolean calendar = "calendar".matches(info.intentPattern);
		if (isFolder()) {
			// The container keeps an icon's size; the folder inside is laid out full size and scaled.
			iconContainer.getLayoutParams().width = iconSize;
			iconContainer.getLayoutParams().height = iconSize;
			iconContainer.addView(new FolderLayout(getContext(), info, iconSize));
		} else {
			AppIconView iconView = new AppIconView(getContext());
			// The cache is keyed by package name; a miss falls back to the default launcher
			// drawable, and a calendar icon always uses its own drawable.
			iconView.drawable = MyApplication.getInstance().getConfigStorage().iconCache.get(info.packageName);
			if (iconView.drawable == null || calendar) {
				iconView.drawable = getResources().getDrawable(calendar
						? R.drawable.ic_calendar : R.drawable.ic_launcher);
			}
			iconView.setImageDrawable(iconView.drawable);
			iconContainer.addView(iconView, new FrameLayout.LayoutParams(iconSize, iconSize));
			if (calendar) {
				AppIconView.instance = iconView;
				iconView.width = iconSize;
				iconView.height = iconSize;
				// loadBitmap only draws the page through the mask and does not show it, hence the
				// second setImageDrawable.
				iconView.loadBitmap(getContext(), iconSize, iconSize,
						BitmapFactory.decodeResource(getResources(), R.drawable.icon_mask));
				iconView.setImageDrawable(iconView.drawable);
			}
		}
		// The intent is chosen in order: the custom ad action, then a stored intent, then one
		// built from package and class; a folder gets none.
		if (info.intentPattern.equals("dynamicad")) {
			activityIntent = new Intent("android.intent.action.SHOW_CUSTOM_AD").putExtra("type", info.className);
		} else if (info.intent != null) {
			activityIntent = info.intent;
		} else if (!isFolder()) {
			// The launch intent is built into info.intent and the icon shares that same object.
			info.initLaunchIntent(new ComponentName(info.packageName, info.className),
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
			activityIntent = info.intent;
		}
		if ("music".matches(info.intentPattern)) {
			musicIcon = this;
		}
		// String resource ids serve as tag keys because they are unique ids within the app.
		setTag(R.string.view_appinfo, this);
		setTag(R.string.view_package, info.packageName);
	}

	/**
	 * Points the icon at the app that handles the music category, if one is installed.
	 */
	public static void resolveMusicPlayer(IconLayout icon) {
		Intent music = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC);
		// resolveActivity gives the best match, or null when no app handles the music category, in
		// which case the icon is left unchanged.
		ResolveInfo player = icon.getContext().getPackageManager().resolveActivity(music, 0);
		if (player != null && player.activityInfo != null) {
			icon.info.packageName = player.activityInfo.packageName;
			icon.info.className = player.activityInfo.name;
			icon.info.initLaunchIntent(new ComponentName(icon.info.packageName, icon.info.className),
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
			icon.activityIntent = icon.info.intent;
			// The package tag is updated too, so lookups by package find the new player.
			icon.setTag(R.string.view_package, icon.info.packageName);
		}
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		// contentHeight is always the icon size, whatever height is passed.
		contentHeight = Home.getScreenConfig().getIconSize();
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
	}

	public IconPage getIconFragment() {
		return iconFragment;
	}

	public void setIconFragment(IconPage page) {
		iconFragment = page;
	}

	public View getInnerWrapper() {
		return innerWrapper;
	}

	public String getPackageName() {
		return info.packageName;
	}

	public boolean isFolder() {
		return info.type == AppInfo.TYPE_FOLDER;
	}

	/**
	 * Starts the edit-mode wobble on the inner wrapper.
	 */
	public void animateWrapper() {
		innerWrapper.startAnimation(AnimationManager.getInstance().start((ViewGroup) innerWrapper));
	}

	/**
	 * Shows the delete badge at the icon's top-left corner, for apps the user installed.
	 */
	public void positionDeleteButton() {
		// Only shortcuts get a badge; other types keep the badge's current visibility.
		if (info.type != AppInfo.TYPE_SHORTCUT) {
			return;
		}
		int iconSize = Home.getScreenConfig().getIconSize();
		// With a width of 270, an icon of 120 and a badge of 60, X is 75 - 20 = 55, so a third of
		// the badge overhangs the icon's left edge.
		deleteButton.setX((width - iconSize) / 2 - deleteButton.getLayoutParams().width / 3);
		deleteButton.setY(innerWrapper.getTop() - deleteButton.getLayoutParams().height / 3);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.bringToFront();
	}

	public void hideDeleteButton() {
		deleteButton.setVisibility(View.GONE);
	}
}
