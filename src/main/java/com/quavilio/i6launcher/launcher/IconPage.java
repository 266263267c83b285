package com.quavilio.i6launcher.launcher;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * A surface that holds icons and takes part in drags: a grid page, a folder page or the dock.
 */
public interface IconPage {

	void addIcon(IconLayout icon, int index, Boolean update, boolean addToPage);

	void removeIcon(IconLayout icon, Boolean update, boolean removeFromPage);

	void shiftIcons(int oldIndex, int newIndex);

	int getIconPosition(IconLayout icon);

	void beginDrag(IconLayout icon);

	void openFolder(IconLayout icon);

	void closeFolder(boolean dismiss);

	IconLayout makeFolder(ArrayList<IconLayout> icons);

	List<IconLayout> getApplications();

	int getFragmentIndex();

	int getFragmentWidth();

	int getFragmentHeight();

	int getColumnCount();

	Resources getResources();

	boolean isFolderPage();

	boolean isActive();

	boolean allowsFolders();

	boolean isInFocus();

	boolean isLocked();

	boolean isDock();
}
