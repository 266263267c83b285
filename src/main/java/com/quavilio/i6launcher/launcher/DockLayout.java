/*
 * Shows the dock as one row whose list order is the left-to-right order and the source of every
 * icon's positionInPage. reset rebuilds the row from the first dock page of the launcher config.
 * addIcon and removeIcon edit the list, then always recentre the whole row through shiftIcons,
 * which rewrites X, Y and positionInPage for every icon. Drags and folder opening are handed to
 * the grid page currently shown in Home.pager, and closing goes to the page that owns the open
 * folder's icon, so the dock itself never holds a folder.
 */
package com.quavilio.i6launcher.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.quavilio.i6launcher.MyApplication;
import com.quavilio.i6launcher.R;
import com.quavilio.i6launcher.data.AppInfo;
import com.quavilio.i6launcher.launcher.listeners.IconClickListener;
import com.quavilio.i6launcher.launcher.listeners.IconDragHandler;
import com.quavilio.i6launcher.launcher.listeners.IconDragListener;
import com.quavilio.i6launcher.launcher.listeners.IconLongClickListener;
import com.quavilio.i6launcher.launcher.listeners.IconTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The dock below the pages: one row of icons, centred, a quarter of the screen width each. It
 * takes drops like a page but holds no folders.
 */
public class DockLayout extends RelativeLayout implements IconPage {

	/**
	 * Only the icons this dock manages; other child views are never touched by reset or
	 * shiftIcons.
	 */
	private final ArrayList<IconLayout> icons = new ArrayList<IconLayout>();

	public DockLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTag(this);
		setClipChildren(false);
		setOnDragListener(new IconDragHandler());
	}

	/**
	 * Rebuilds the dock from the dock page of the layout.
	 */
	public void reset() {
		// Only the views in the list are removed, so any other child of the layout stays.
		for (IconLayout icon : icons) {
			removeView(icon);
		}
		icons.clear();
		// Only the first dock page is read; an empty app list leaves an empty dock.
		for (AppInfo info : MyApplication.getInstance().getLauncherConfig().dock.get(0).apps) {
			IconLayout icon = (IconLayout) LayoutInflater.from(getContext()).inflate(R.layout.applicationnew, this, false);
			icon.setSize(getFragmentWidth() / 4, getFragmentHeight());
			icon.bind(info);
			icon.setOnClickListener(new IconClickListener(null));
			icon.setOnLongClickListener(new IconLongClickListener(this));
			icon.setOnTouchListener(new IconTouchListener());
			icon.setOnDragListener(new IconDragListener());
			// Index -1 appends, so icons keep the order of the stored dock page.
			addIcon(icon, -1, true, true);
		}
	}

	/**
	 * Takes away the icon of an app that was uninstalled.
	 */
	public void removeApp(AppInfo removed) {
		// Iterates over a copy because removeIcon changes the list; every icon of the package
		// goes, not only the first one.
		for (IconLayout icon : new ArrayList<IconLayout>(icons)) {
			if (icon.info.packageName.equals(removed.packageName)) {
				removeIcon(icon, true, true);
			}
		}
	}

	public void onEditModeStarted(IconLayout pressedIcon) {
		for (IconLayout icon : icons) {
			icon.animateWrapper();
			icon.positionDeleteButton();
		}
	}

	public void onEditModeEnded() {
		for (IconLayout icon : icons) {
			icon.hideDeleteButton();
		}
	}

	public void setCanDragIcons(boolean canDrag) {
		for (IconLayout icon : icons) {
			// Clearing the touch listener and long click turns dragging off; turning it back on
			// attaches a fresh touch listener to each icon.
			icon.setOnTouchListener(canDrag ? new IconTouchListener() : null);
			icon.setLongClickable(canDrag);
		}
	}

	@Override
	public void addIcon(IconLayout icon, int index, Boolean update, boolean addToPage) {
		// Any index outside 0 to size, including -1, appends: index 7 with 3 icons inserts at 3.
		icons.add(index < 0 || index > icons.size() ? icons.size() : index, icon);
		if (addToPage) {
			icon.setIconFragment(this);
			addView(icon);
			icon.setSize(getFragmentWidth() / 4, getFragmentHeight());
		}
		// The arguments of shiftIcons are ignored there, so the whole row is recentred.
		shiftIcons(0, icons.size() - 1);
	}

	@Override
	public void removeIcon(IconLayout icon, Boolean update, boolean removeFromPage) {
		icons.remove(icon);
		if (removeFromPage) {
			removeView(icon);
			icon.setIconFragment(null);
			icon.setOnDragListener(null);
		}
		// the row is centred again whatever the caller asks: not every caller shifts the dock after
		shiftIcons(0, icons.size() - 1);
	}

	/**
	 * Centres the row again: n icons start at (4 - n) / 2 quarters of the width.
	 */
	@Override
	public void shiftIcons(int oldIndex, int newIndex) {
		// With a width of 1080 the slot is 270; three icons start at (1080 - 810) / 2 = 135,
		// giving X of 135, 405 and 675, while four icons start at 0.
		int slot = getFragmentWidth() / 4;
		for (int i = 0; i < icons.size(); i++) {
			icons.get(i).info.positionInPage = i;
			icons.get(i).setX((getFragmentWidth() - icons.size() * slot) / 2 + slot * i);
			icons.get(i).setY(0);
		}
	}

	@Override
	public int getIconPosition(IconLayout icon) {
		return icons.indexOf(icon);
	}

	/**
	 * Dragging and opening work as on the page that is showing.
	 */
	@Override
	public void beginDrag(IconLayout icon) {
		// getPage adds empty pages up to the index if they do not exist yet, so this always finds
		// a page.
		MyApplication.getInstance().pagerAdapter.getPage(Home.pager.getCurrentItem()).beginDrag(icon);
	}

	@Override
	public void openFolder(IconLayout icon) {
		MyApplication.getInstance().pagerAdapter.getPage(Home.pager.getCurrentItem()).openFolder(icon);
	}

	/**
	 * Closes the folder that is open on a page.
	 */
	@Override
	public void closeFolder(boolean dismiss) {
		IconLayout openIcon = MyApplication.getInstance().launcher.openFolderIcon;
		// Nothing is done when no folder is open or its icon is not on any page.
		if (openIcon != null && openIcon.getIconFragment() != null) {
			openIcon.getIconFragment().closeFolder(dismiss);
		}
	}

	@Override
	public IconLayout makeFolder(ArrayList<IconLayout> icons) {
		// Returning null means a drop onto the dock never creates a folder.
		return null;
	}

	@Override
	public List<IconLayout> getApplications() {
		return icons;
	}

	@Override
	public int getFragmentIndex() {
		return 0;
	}

	@Override
	public int getFragmentWidth() {
		return Home.getScreenConfig().getScreenWidth();
	}

	@Override
	public int getFragmentHeight() {
		// The dimension is in pixels, truncated to a whole number.
		return (int) getResources().getDimension(R.dimen.dock_height);
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public boolean isFolderPage() {
		return false;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean allowsFolders() {
		return false;
	}

	@Override
	public boolean isInFocus() {
		return true;
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public boolean isDock() {
		return true;
	}
}
